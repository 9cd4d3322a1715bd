/*
 * Flash behaviour options, each paired with an integer setting value.
 */
package app.camera.settings;

public enum FlashMode implements SettingValue {
    OFF(0),
    ON(1),
    AUTO(2),
    TORCH(3);

    public int value;

    FlashMode(int value) {
        this.value = value;
    }
}
