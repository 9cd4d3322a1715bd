/*
 * Receives OkHttp's asynchronous result for one FCM send and hands the response body to the main
 * thread, where ResultRunnable acts on it. Transport failures and empty bodies end the attempt
 * with no retry.
 */
package app.notify;

import android.os.Handler;

import com.alravio.withu.application.WITHU;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SendCallback implements Callback {

    public Handler mainHandler;

    public final PartnerNotifier partnerNotifier;
    public final String message;

    public SendCallback(PartnerNotifier notifier, String message) {
        this.partnerNotifier = notifier;
        this.message = message;
        // The handler is tied to the application's main looper, so ResultRunnable runs on the main
        // thread rather than the OkHttp thread.
        this.mainHandler = new Handler(WITHU.getInstance().getMainLooper());
    }

    // Request failure; nothing is done.
    @Override
    public void onFailure(Call call, IOException e) {
    }

    // Response received; the body is handled on the main thread.
    @Override
    public void onResponse(Call call, Response response) {
        boolean success = false;
        String body = null;
        try {
            // The HTTP status is captured before the body is read, because ResultRunnable acts
            // only on successful statuses.
            success = response.isSuccessful();
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // Reading the body consumes it and can throw IOException, which is caught below,
                // so no result is posted.
                body = responseBody.string();
                // Posting happens only when a body exists, so a response without one triggers
                // neither a retry nor a receipt.
                mainHandler.post(new ResultRunnable(this, success, body));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
