/*
 * Output image format choices, each carrying an integer setting value.
 */
package app.camera.settings;

public enum ImageFormat implements SettingValue {
    JPEG(0),
    DNG(1);

    public int value;

    ImageFormat(int value) {
        this.value = value;
    }

}
