/*
 * Creates a GlideModule by reflection, calling the named class's no-argument constructor, and
 * turns each lookup or construction failure into an unchecked exception.
 */
package app.glide;

import com.bumptech.glide.module.GlideModule;
import java.lang.reflect.InvocationTargetException;

/**
 * Loads GlideModule implementations by class name.
 */
@Deprecated
public final class GlideModuleLoader {
  public static GlideModule loadModule(String className) {
    Class<?> clazz;
    try {
      clazz = Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A class that cannot be found is reported as an illegal argument, with the not-found
      // exception kept as the cause.
      throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
    }

    Object module;
    try {
      module = clazz.getDeclaredConstructor().newInstance();
    } catch (InstantiationException e) {
      // throwModuleError always throws, so the return null after each call is never reached; it
      // only lets Java accept that module is assigned below.
      throwModuleError(clazz, e);
      return null;
    } catch (IllegalAccessException e) {
      throwModuleError(clazz, e);
      return null;
    } catch (NoSuchMethodException e) {
      throwModuleError(clazz, e);
      return null;
    } catch (InvocationTargetException e) {
      throwModuleError(clazz, e);
      return null;
    }

    // A class that can be built but is not a GlideModule fails here with a clear message rather
    // than at the cast.
    if (!(module instanceof GlideModule)) {
      throw new RuntimeException("Expected instanceof GlideModule, but found: " + module);
    }

    return (GlideModule) module;
  }

  public static void throwModuleError(Class<?> clazz, Exception e) {
    throw new RuntimeException("Unable to instantiate GlideModule implementation for " + clazz, e);
  }
}
