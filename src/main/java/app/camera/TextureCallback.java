/*
 * Maps TextureView surface-texture events one-to-one onto the owning TextureViewPreview's
 * available, size-changed and destroyed handlers; per-frame updates are ignored.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class TextureCallback implements TextureView.SurfaceTextureListener {

  public final TextureViewPreview owner;

  public TextureCallback(TextureViewPreview owner) {
    this.owner = owner;
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
    owner.onSurfaceAvailable(width, height);
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    owner.onSurfaceSizeChanged(width, height);
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
    owner.onSurfaceDestroyed();
    // Returning true lets the TextureView release the SurfaceTexture itself after this call.
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture texture) {

  }
}
