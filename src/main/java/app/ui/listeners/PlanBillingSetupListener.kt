/*
 * Billing connection listener for PlanActivity. Once setup reports OK, it asks the billing client
 * for subscription purchase history and for details of three subscription SKUs, and routes both
 * replies through dispatchers bound to the activity. Any other response code, and a disconnect, do
 * nothing.
 */
package app.ui.listeners

import app.handlers.ActivityCallbackDispatcher
import app.handlers.CallbackDispatcher
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams
import com.alravio.withu.ui.activities.PlanActivity

class PlanBillingSetupListener(private val activity: PlanActivity)
    : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready.
            activity.billingClient!!.queryPurchaseHistoryAsync(
                BillingClient.SkuType.SUBS,
                ActivityCallbackDispatcher(activity, 12)
            )

            // A list of SKUs.
            val skuList: MutableList<String> = ArrayList()
            // These ids must match the subscription product ids known to billing, or no details
            // come back for them.
            skuList.add("withu_pro_plan_1_year")
            skuList.add("withu_pro_plan_6_months")
            skuList.add("withu_pro_plan_1_month")
            // Both queries are asynchronous, so their callbacks may arrive in either order.
            activity.billingClient!!.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skuList).setType(
                    BillingClient.SkuType.SUBS
                ).build(),
                CallbackDispatcher(activity, 19)::showSkuDetails
            )
        }
    }

    override fun onBillingServiceDisconnected() {

    }
}
