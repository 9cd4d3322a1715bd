package app.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A camera preview: makes its view inside the given parent and tells its callback when the drawing
 * surface comes, changes size or goes, so the camera can be attached to it.
 */
public abstract class PreviewBase {

    public interface SurfaceCallback {
        void onSurfaceAvailable();

        void onSurfaceChanged();

        void onSurfaceDestroyed();
    }

    /** The view createView made; the preview draws into it. */
    public final View view;
    public SurfaceCallback callback;
    public int surfaceWidth;
    public int surfaceHeight;

    public PreviewBase(Context context, ViewGroup parent) {
        view = createView(context, parent);
    }

    public abstract View createView(Context context, ViewGroup parent);

    /** The view to show (it may wrap the one createView returned). */
    public abstract View getView();

    /** The surface the camera draws to, of getSurfaceClass(). */
    public abstract Object getSurface();

    public abstract Class<?> getSurfaceClass();

    public void setSurfaceCallback(SurfaceCallback callback) {
        this.callback = callback;
        if (hasSurface() && callback != null) callback.onSurfaceAvailable();
    }

    public boolean hasSurface() {
        return surfaceWidth > 0 && surfaceHeight > 0;
    }

    public void onSurfaceAvailable(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (callback != null) callback.onSurfaceAvailable();
    }

    public void onSurfaceSizeChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (callback != null) callback.onSurfaceChanged();
    }

    public void onSurfaceDestroyed() {
        surfaceWidth = 0;
        surfaceHeight = 0;
        if (callback != null) callback.onSurfaceDestroyed();
    }
}
