/*
 * Supplies a SurfaceView-based preview. createView inflates a layout, inserts it into the parent
 * and registers a CameraSurfaceCallback that drives the owner's onSurfaceAvailable,
 * onSurfaceSizeChanged and onSurfaceDestroyed. getSurface casts the inherited view field to
 * SurfaceView, so it relies on that field holding the SurfaceView that createView returns.
 */
package app.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.alravio.withu.R;

import logging.Logger2;

/**
 * Implements PreviewBase using {@link SurfaceView}.
 */
public class SurfaceViewPreview extends PreviewBase {

  public static final Logger2 log = new Logger2(SurfaceViewPreview.class.getSimpleName());

  public View container;

  /**
   * Shared with CameraSurfaceCallback: true from the first surfaceChanged until surfaceDestroyed.
   */
  public boolean dispatched;

  @SuppressWarnings("WeakerAccess")
  public SurfaceViewPreview(Context context, ViewGroup parent) {
    super(context, parent);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class<SurfaceHolder> getSurfaceClass() {
    return SurfaceHolder.class;
  }

  @Override
  public Object getSurface() {
    return ((SurfaceView) view).getHolder();
  }

  @Override
  public View createView(Context context, ViewGroup parent) {
    View container = LayoutInflater.from(context).inflate(R.layout.cameraview_surface_view,
        parent, false);
    // Index 0 places the container beneath the parent's other children in drawing order.
    parent.addView(container, 0);
    SurfaceView surfaceView = container.findViewById(R.id.surface_view);
    SurfaceHolder holder = surfaceView.getHolder();
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    holder.addCallback(new CameraSurfaceCallback(this));
    this.container = container;
    // Returns the inner SurfaceView, while getView exposes the surrounding container.
    return surfaceView;
  }


  @Override
  public View getView() {
    return container;
  }
}
