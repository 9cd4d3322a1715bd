package app.glide;

import android.content.Context;

import com.alravio.withu.modules.glide.WithUGlideModule;

/**
 * Base class for the app's Glide modules.
 */
public abstract class BaseGlideModule extends GlideModuleParent implements ComponentRegistrar {
  @Override
  public void registerComponents(Context context, com.bumptech.glide.d_2 glide) {
    // Default empty impl.
  }

  /**
   * True for every subclass except WithUGlideModule; subclasses inherit the empty
   * registerComponents.
   */
  public boolean isNotWithUModule() {
    return !(this instanceof WithUGlideModule);
  }
}
