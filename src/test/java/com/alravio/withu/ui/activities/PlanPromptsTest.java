/*
 * Tests buying and restoring the Pro plan on PlanActivity, and the upsell and rating prompts on
 * MainActivity. Play, a BillingClient subclass, answers every call at once on the calling thread
 * with OK, so each purchase, history query and acknowledgement completes within the call and can
 * be asserted straight after it. Before each test a user is signed up, saved in the local store
 * and given a Firestore user document. Subscription changes can then be read back from both
 * places: the local user through ana() and the server flag through subscribedOnServer(). Plans are
 * opened through openPlans, which gives the screen its billing client before the connection
 * starts.
 */
package com.alravio.withu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;


import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialog.ProPlanDialog;
import app.dialog.RatingDialog;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.ui.listeners.MainBillingCallback;
import app.ui.listeners.PlanBillingSetupListener;

/** The Pro plan bought and restored on the plan screen, and the prompts the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class PlanPromptsTest {

    /**
     * The one-month and six-month product ids the plan screen asks Play about and the purchases
     * are built with.
     */
    private static final String ONE_MONTH = "withu_pro_plan_1_month", SIX_MONTHS = "withu_pro_plan_6_months";
    /**
     * One day in milliseconds, used to place purchase and expiry times relative to now.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * The signed-up user's Firebase uid, set in signIn and used to address that user's Firestore
     * document.
     */
    private String uid;

    /**
     * Google Play's billing service as the test sets it up: it sells the plans asked for, holds the
     * user's purchase history and keeps the purchase tokens it is asked to acknowledge.
     */
    static final class Play extends BillingClient {
        /**
         * Handed back as is by queryPurchaseHistoryAsync, so records added between two openPlans
         * calls are seen by the second call.
         */
        final List<PurchaseHistoryRecord> history = new ArrayList<>();
        /**
         * Tokens in the order acknowledgePurchase received them.
         */
        final List<String> acknowledged = new ArrayList<>();
        /**
         * Set once launchBillingFlow is called, which is how the test sees that a click on a plan
         * started a purchase.
         */
        boolean flowLaunched;

        static BillingResult result(int code) {
            return BillingResult.newBuilder().setResponseCode(code).build();
        }

        /**
         * Replies with OK inside the call, so the setup listener has run before startConnection
         * returns.
         */
        @Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(result(BillingResponseCode.OK)); }
        @Override public boolean isReady() { return true; }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public void endConnection() { }
        /**
         * Builds one SkuDetails per requested product id, each priced €1.99 (1990000 micros, EUR);
         * the JSON parse can throw, and that is turned into an AssertionError so a bad string
         * fails the test.
         */
        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            List<SkuDetails> details = new ArrayList<>();
            try {
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"€1.99\","
                            + "\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\"}"));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
        }
        /**
         * Only records the launch; the test delivers the purchase result by calling
         * onPurchasesUpdated directly.
         */
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            flowLaunched = true;
            return result(BillingResponseCode.OK);
        }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
            listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), history);
        }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            acknowledged.add(params.getPurchaseToken());
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        }
        @Override public BillingResult isFeatureSupported(String feature) { return result(BillingResponseCode.OK); }
        /**
         * The plan flows tested here are not expected to make this call or the three below; any
         * such call throws and fails the test.
         */
        @Override public Purchase.PurchasesResult queryPurchases(String type) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { throw new UnsupportedOperationException(); }
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { throw new UnsupportedOperationException(); }
        @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { throw new UnsupportedOperationException(); }
    }

    /**
     * Builds the purchase JSON that Purchase and PurchaseHistoryRecord parse: purchaseState 0,
     * auto-renewing, with the token reused in the order id; acknowledged decides whether the app
     * still has to acknowledge the purchase.
     */
    private static String purchaseJson(String sku, long time, String token, boolean acknowledged) {
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + time
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"autoRenewing\":true,\"acknowledged\":" + acknowledged + "}";
    }

    @Before
    public void signIn() {
        // WorkManager is started before sign-up so any work the app enqueues runs within the test.
        app.chat.SignedInCouple.startWorkManager();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret-123");
        // Completes the sign-up so that getCurrentUser() does not return null.
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        User ana = new User();
        ana.setEmail("ana@example.com");
        ana.setUid(uid);
        // Saved locally as well as on the server, because ana() reads the local copy and
        // subscribedOnServer() reads the document.
        new DataStore().saveUser(ana);
        FirebaseFirestore.getInstance().collection("users").document(uid).set(Collections.singletonMap("email", "ana@example.com"));
        AppPrefs.putStringPref("mineEmail", "ana@example.com");
        AppPrefs.putBooleanPref("email_check_shown", true);
        // Runs the Firestore write so the user document exists before a test reads or updates it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the user fresh from the store on each call, so it reflects whatever the screens have
     * saved since.
     */
    private static User ana() {
        return DataStore.getInstance().getUserByEmail("ana@example.com");
    }

    private Object subscribedOnServer() {
        DocumentReference doc = FirebaseFirestore.getInstance().collection("users").document(uid);
        // Idling completes the read task before getResult() is called; the method returns null if
        // the field was never written.
        Task<DocumentSnapshot> read = doc.get();
        idle();
        return read.getResult().get("is_subscribed");
    }

    /** Opens the plan screen talking to this Play. */
    private static PlanActivity openPlans(Play play) {
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        // The client is set before the connection starts, so the setup listener's follow-up
        // queries reach this Play.
        plan.setBillingClient(play);
        // The listener is what queries prices and history; Play answers at once, so a single idle
        // finishes all of it.
        play.startConnection(new PlanBillingSetupListener(plan));
        idle();
        return plan;
    }

    @Test
    public void aBoughtPlanMakesTheUserProAndIsAcknowledged() throws Exception {
        Play play = new Play();
        PlanActivity plan = openPlans(play);
        assertEquals("€1.99", ((TextView) plan.findViewById(R.id.tv_1_mon_price)).getText().toString());

        plan.findViewById(R.id.cv_one_month_container).performClick();
        assertTrue(play.flowLaunched);
        // A cancelled flow with no purchases leaves the user on the free plan.
        plan.onPurchasesUpdated(Play.result(BillingClient.BillingResponseCode.USER_CANCELED), null); // backed out
        assertFalse(ana().isSubscribed());

        long now = System.currentTimeMillis();
        plan.onPurchasesUpdated(Play.result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase(purchaseJson(ONE_MONTH, now, "token-1", false), "sig")));
        idle();
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(now);
        // The expected expiry is the purchase time plus one calendar month as Calendar counts it;
        // for example, a purchase on 31 January ends on the last day of February.
        end.add(Calendar.MONTH, 1);
        assertTrue(ana().isSubscribed());
        assertEquals(end.getTimeInMillis(), ana().getExpiredOn());
        assertEquals("€1.99", ana().getPrice());
        assertEquals(true, subscribedOnServer());
        // The purchase arrived unacknowledged, so its token must be acknowledged exactly once.
        assertEquals(Collections.singletonList("token-1"), play.acknowledged);
    }

    @Test
    public void onlyAPlanStillRunningIsRestoredFromTheHistory() throws Exception {
        // 40 days back: a one-month plan bought then has ended, since no month is longer than 31
        // days.
        long bought = System.currentTimeMillis() - 40 * DAY;
        Play play = new Play();
        play.history.add(new PurchaseHistoryRecord(purchaseJson(ONE_MONTH, bought, "token-1", true), "sig"));
        openPlans(play);
        assertFalse(ana().isSubscribed());

        // A six-month plan bought 39 days ago is still running, so this second opening, which sees
        // both records, restores it.
        play.history.add(new PurchaseHistoryRecord(purchaseJson(SIX_MONTHS, bought + DAY, "token-2", true), "sig"));
        openPlans(play);
        assertTrue(ana().isSubscribed());
        assertEquals(SIX_MONTHS, ana().getSelectedPlan());

        // On the main screen, a plan that has ended with nothing in the history is switched off,
        // on the user document too.
        User ended = ana();
        // Moves the restored plan's end to yesterday so the main screen's check sees a plan that
        // has ended.
        ended.setExpiredOn(System.currentTimeMillis() - DAY);
        DataStore.getInstance().saveUser(ended);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Answers the main screen's check with OK and an empty history, leaving nothing that could
        // renew the plan.
        new MainBillingCallback(main).onPurchaseHistoryResponse(Play.result(BillingClient.BillingResponseCode.OK), new ArrayList<>());
        idle();
        assertFalse(ana().isSubscribed());
        assertEquals(false, subscribedOnServer());
    }

    @Test
    public void theProUpsellIsShownOnceToAFreeUser() {
        // A free user's first main screen opens the Pro upsell.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell instanceof ProPlanDialog);
        upsell.findViewById(R.id.btn_plans).performClick();
        assertEquals(PlanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second main screen must not leave a Pro upsell as the latest dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProPlanDialog);
    }

    @Test
    public void theRatingPromptWaitsAfterLaterAndStopsAfterNever() {
        // Marks the Pro prompt as done, so the main screen offers the rating prompt instead.
        AppPrefs.putBooleanPref("pro_plan_completed", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog);
        rating.findViewById(R.id.bt_later).performClick();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Still the same dialog object, so no new prompt was shown after Later.
        assertSame(rating, ShadowDialog.getLatestDialog());

        // With this value in place, the next main screen shows the rating prompt again.
        AppPrefs.putLongPref("pref_rating_later", System.currentTimeMillis() - 1); // four days on
        Robolectric.buildActivity(MainActivity.class).setup();
        rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog);
        // After Cancel, the next main screen shows no new prompt, as the assertSame below checks.
        rating.findViewById(R.id.bt_cancel).performClick();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(rating, ShadowDialog.getLatestDialog());
    }
}
