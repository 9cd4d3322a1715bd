/*
 * Back or front camera, each carrying an integer setting value.
 */
package app.camera.settings;

/**
 * Support constants for the camera facing.
 */
public enum CameraFacing implements SettingValue {

    BACK(0), FRONT(1);

    public int value;

    CameraFacing(int value) {
        this.value = value;
    }

    /**
     * Matches on value, not ordinal; an unknown value such as 7 falls back to BACK.
     */
    public static CameraFacing fromValue(int value) {
        for (CameraFacing cameraFacing : values()) {
            if (cameraFacing.value == value) {
                return cameraFacing;
            }
        }
        return CameraFacing.BACK;
    }
}
