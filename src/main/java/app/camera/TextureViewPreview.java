/*
 * Puts a TextureView filling the parent behind its other children and gives the camera that view's
 * SurfaceTexture. The base constructor calls createView, which adds the view and registers a
 * TextureCallback. The view it returns becomes the base class's view field, which getView and
 * getSurface then read.
 */
package app.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implements PreviewBase using {@link TextureView}; the camera draws into its SurfaceTexture.
 */
public class TextureViewPreview extends PreviewBase {

    /**
     * createView runs inside super(), before this constructor's body, so it must not rely on
     * fields declared in this class.
     */
    public TextureViewPreview(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        TextureView textureView = new TextureView(context);
        // Index 0 places the preview below the parent's other children.
        parent.addView(textureView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(new TextureCallback(this));
        return textureView;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Object getSurface() {
        // TextureView returns null here until its texture is available.
        return ((TextureView) view).getSurfaceTexture();
    }

    @Override
    public Class<SurfaceTexture> getSurfaceClass() {
        return SurfaceTexture.class;
    }
}
