/*
 * Forwards SurfaceHolder lifecycle events to the owning SurfaceViewPreview, using the owner's
 * dispatched flag as shared state to tell a first surface from a resize. surfaceCreated is
 * ignored; availability is reported from surfaceChanged, which carries the size.
 */
package app.camera;

import android.view.SurfaceHolder;

public class CameraSurfaceCallback implements SurfaceHolder.Callback {

    public final SurfaceViewPreview owner;

    public CameraSurfaceCallback(SurfaceViewPreview owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Do nothing
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        SurfaceViewPreview.log.log(1, "callback:", "surfaceChanged", "w:", width, "h:", height,
                "dispatched:", owner.dispatched);
        if (!owner.dispatched) {
            owner.onSurfaceAvailable(width, height);
            // Set only after the call returns, so onSurfaceAvailable still sees the flag as false.
            owner.dispatched = true;
        } else {
            owner.onSurfaceSizeChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SurfaceViewPreview.log.log(1, "callback:", "surfaceDestroyed");
        owner.onSurfaceDestroyed();
        // Cleared so the next surfaceChanged, for a recreated surface, is reported as available
        // again rather than as a size change.
        owner.dispatched = false;
    }
}
