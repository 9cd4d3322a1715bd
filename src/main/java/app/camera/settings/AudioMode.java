/*
 * Audio recording choices, each tied to an integer setting value.
 */
package app.camera.settings;

public enum AudioMode implements SettingValue {
    OFF(0),
    ON(1),
    MONO(2),
    STEREO(3);

    public int value;

    AudioMode(int value) {
        this.value = value;
    }
}
