/*
 * Handles only the destruction of a GLSurfaceView's surface. It notifies the GlRenderer directly
 * on the calling thread, queues the callbacks' onSurfaceDestroyed onto the view's GL thread
 * through queueEvent, and clears the renderer's dispatched flag; creation and size changes are
 * ignored.
 */
package app.camera;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public class GlSurfaceCallback implements SurfaceHolder.Callback {

  public final GlRenderer renderer;
  public final GLSurfaceView view;
  public final GlRenderer.RenderCallbacks callbacks;

  public GlSurfaceCallback(
      GlRenderer renderer, GLSurfaceView view, GlRenderer.RenderCallbacks callbacks) {
    this.renderer = renderer;
    this.view = view;
    this.callbacks = callbacks;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    renderer.onSurfaceDestroyed();
    view.queueEvent(new Runnable() {
      @Override
      public void run() {
        // releases the renderer's surface texture and drawer on the GL thread
        callbacks.onSurfaceDestroyed();
      }
    });
    // Cleared right away on the calling thread, not after the queued runnable has run.
    renderer.dispatched = false;
  }
}
