/*
 * Video encoder choices, each mapped to an integer setting value.
 */
package app.camera.settings;

public enum VideoEncoder implements SettingValue {
    DEVICE_DEFAULT(0),
    H_263(1),
    H_264(2);

    public int value;

    VideoEncoder(int value) {
        this.value = value;
    }
}
