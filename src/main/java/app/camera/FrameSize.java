package app.camera;

/**
 * A width and height in pixels (of a picture, a preview or a video); equal sizes are equal keys.
 */
public class FrameSize {

    public final int width;
    public final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FrameSize)) return false;
        FrameSize size = (FrameSize) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
