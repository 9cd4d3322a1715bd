/*
 * Preview surface kinds, each carrying an integer setting value.
 */
package app.camera.settings;

public enum PreviewType implements SettingValue {

    SURFACE(0),
    TEXTURE(1),
    GL_SURFACE(2);

    public int value;

    PreviewType(int value) {
        this.value = value;
    }

}
