/*
 * OkHttp callback for a MapLocateActivity request. On a response it reads the body text and posts
 * a PlusCodeSaveTask to the main thread, carrying the success flag, that text and the tag. On a
 * failure, or on any exception while reading, it calls updateAddressAndNotification instead.
 */
package app.ui.listeners

import android.os.Handler
import com.alravio.withu.application.WITHU
import com.alravio.withu.ui.activities.MapLocateActivity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MapLocateResponseCallback internal constructor(private val activity: MapLocateActivity, private val tag: String) :
    Callback {
    /**
     * Bound to the application's main looper, so posted tasks run on the UI thread.
     */
    private var handler: Handler

    init {
        handler = Handler(WITHU.getContext().mainLooper)
    }

    override fun onFailure(call: Call, e: IOException) {
        activity.updateAddressAndNotification()
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val successful = response.isSuccessful
            val s = response.body()
            // With a null body nothing is posted and no fallback runs.
            if (s != null) {
                val data = s.string()
                handler.post(
                    PlusCodeSaveTask(
                        successful,
                        data,
                        tag,
                        activity
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.updateAddressAndNotification()
        }
    }
}
