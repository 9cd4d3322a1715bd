// Stands in for the bundled camera library's OpenGL preview renderer as GlSurfaceCallback uses it:
// it is told when the surface goes away and keeps whether the surface was handed on. No GL
// rendering is rebuilt here (the camera screen uses the SurfaceView and TextureView previews).
package app.camera;

public class GlRenderer {
    public boolean dispatched;

    /** Nothing is drawn here, so there is nothing to let go of. */
    public void onSurfaceDestroyed() {
    }

    public interface RenderCallbacks {
        void onSurfaceDestroyed();
    }
}
