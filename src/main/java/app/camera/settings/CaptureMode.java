/*
 * Picture or video capture, each mapped to an integer setting value.
 */
package app.camera.settings;

public enum CaptureMode implements SettingValue {
    PICTURE(0), VIDEO(1);

    public int value;

    CaptureMode(int value) {
        this.value = value;
    }
}
