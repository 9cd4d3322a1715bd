/*
 * Two-state switch setting, with off stored as 0 and on as 1.
 */
package app.camera.settings;

public enum OnOffState implements SettingValue {
    OFF(0),
    ON(1);

    public int value;

    OnOffState(int value) {
        this.value = value;
    }

}
