/*
 * Reads an FCM send response on the main thread. A response reporting zero successes and one
 * failure counts as a failed attempt and triggers the notifier's retry. Any other successful
 * response marks the content named by the message's "key" as delivered through DataStore. A
 * response with a non-success HTTP status is ignored.
 */
package app.notify;

import com.alravio.withu.model.Content;

import java.util.Map;

import org.json.JSONObject;

import app.emoticon.JsonUtils;
import app.emoticon.MediaFiles;

public class ResultRunnable implements Runnable {

    public final SendCallback sendCallback;
    public final boolean success;
    public final String responseBody;

    public ResultRunnable(SendCallback sendCallback, boolean success, String responseBody) {
        this.sendCallback = sendCallback;
        this.success = success;
        this.responseBody = responseBody;
    }

    @Override
    public void run() {
        if (success) {
            SendCallback callback = sendCallback;
            PartnerNotifier client = callback.partnerNotifier;
            String body = responseBody;
            String message = callback.message;
            try {
                JSONObject resultMap = new JSONObject(body);
                // optInt returns 0 when a field is missing, so a body with neither count falls
                // into the delivery-receipt branch.
                int successCount = resultMap.optInt("success");
                int failureCount = resultMap.optInt("failure");
                // Only the exact pair success 0, failure 1 retries; for example
                // {"success":0,"failure":2} does not retry and still goes on to the receipt
                // lookup.
                if (successCount == 0 && failureCount == 1) {
                    client.retryCount = client.retryCount + 1;
                    client.retryForUsers(message);
                } else {
                    // The receipt needs a valid "key" in the message and stored content for that
                    // key; if either is missing, nothing happens.
                    Map<String, Object> map = JsonUtils.toMap(message);
                    if (map != null) {
                        String key = (String) map.get("key");
                        if (MediaFiles.isValidString(key)) {
                            Content _content = client.repository.getContentByKey(key);
                            if (_content != null) {
                                client.repository.sendDeliveryReceipt(_content);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A body that is not JSON is printed and dropped, with no retry and no receipt.
                e.printStackTrace();
            }
        }
    }

}
