/*
 * Serves two callbacks for the main screen. The billing purchase-history listener reports the
 * newest purchase to updateSubscription. The activity-result callback either continues startup or
 * goes back.
 */
package app.ui.listeners;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.alravio.withu.ui.activities.MainActivity;

import java.util.List;

import org.json.JSONException;

public class MainBillingCallback implements ActivityResultCallback, PurchaseHistoryResponseListener {
    public final MainActivity activity;

    public MainBillingCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List purchases) {
        // Response code 0 is the billing library's OK code. An error code, or a null or empty
        // list, reports null instead.
        if (billingResult.getResponseCode() == 0 && purchases != null && !purchases.isEmpty()) {
            long maxTime = 0;
            Purchase sub = null;
            for (Object purchase : purchases) {
                PurchaseHistoryRecord tempRecord = (PurchaseHistoryRecord) purchase;
                // Keeps the record with the greatest purchase time, converted to a Purchase; for
                // times 100, 300 and 200, the record at 300 wins. If that record's JSON cannot be
                // parsed, sub keeps the earlier candidate, and later records older than the failed
                // one are still skipped.
                if (tempRecord != null && tempRecord.getPurchaseTime() > maxTime) {
                    maxTime = tempRecord.getPurchaseTime();
                    try {
                        sub = new Purchase(tempRecord.getOriginalJson(), tempRecord.getSignature());
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }
            activity.updateSubscription(sub);
        } else {
            activity.updateSubscription(null);
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        // Any result code other than RESULT_OK leaves the screen.
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.checkStartupTasks();
        } else {
            activity.onBackPressed();
        }
    }
}
