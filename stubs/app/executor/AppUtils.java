/*
 * Stands in for PRDownloader's ExecutorSupplier (com.downloader.core.ExecutorSupplier), under the
 * name the app's copy of PRDownloader's core (app.executor) uses. Its forDownloadTasks(),
 * forBackgroundTasks() and forMainThreadTasks() were inlined into reads of DefaultExecutors'
 * fields (backgroundPool, diskExecutor, mainExecutor), so only the type is left.
 */
package app.executor;

public interface AppUtils {
}
