/*
 * Normalizes an error that has nowhere else to go, prints it, and hands it straight to the current
 * thread's uncaught-exception handler; passThrough returns its argument unchanged.
 */
package app.rx.errors;

import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.MissingBackpressureException;
import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException;
import io.reactivex.rxjava3.exceptions.UndeliverableException;

import s9.RxSource;

public final class RxErrorHandler {
   public static <T> RxSource<T> passThrough(RxSource<T> source) {
      return source;
   }

   public static void reportError(Throwable error) {
      if (error == null) {
         error = ExceptionHelper.createNullPointerException("onError called with a null Throwable.");
      } else if (!(error instanceof OnErrorNotImplementedException) && !(error instanceof MissingBackpressureException) && !(error instanceof IllegalStateException) && !(error instanceof NullPointerException) && !(error instanceof IllegalArgumentException) && !(error instanceof CompositeException)) {
         error = new UndeliverableException(error);
      }

      error.printStackTrace();
      Thread thread = Thread.currentThread();
      // The handler is called directly, so what follows depends entirely on the handler installed
      // on this thread.
      thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
   }
}
