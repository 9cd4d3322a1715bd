package app.glide;

import android.content.Context;

import com.alravio.withu.modules.glide.WithUGlideModule;

/**
 * Base class for the app's Glide modules.
 */
public abstract class BaseGlideModule extends com.bumptech.glide.module.AppGlideModule {
  @Override
  public void applyOptions(Context context, com.bumptech.glide.GlideBuilder glide) {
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
