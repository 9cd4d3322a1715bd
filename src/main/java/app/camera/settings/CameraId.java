/*
 * Two camera identifiers, each carrying an integer setting value.
 */
package app.camera.settings;

public enum CameraId implements SettingValue {

    CAMERA1(0),
    CAMERA2(1);

    public int value;

    CameraId(int value) {
        this.value = value;
    }

}
