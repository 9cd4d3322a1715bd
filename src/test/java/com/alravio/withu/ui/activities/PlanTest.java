/*
 * Drives the plan screen under Robolectric for a signed-in user whose record is stored through
 * DataStore, and checks that without a working billing connection nothing gets paid for. The setup
 * creates the account, saves a matching User and then builds the activity. Each test reads the
 * subscription flag back from the store by email after acting on the screen.
 */
package com.alravio.withu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.store.DataStore;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    /**
     * Built fresh by the setup before each test, after the user record already exists.
     */
    private PlanActivity plan;

    @Before
    public void openPlanScreen() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret-123");
        // Runs queued main-looper work so the sign-up has finished before the current user's uid
        // is read below.
        shadowOf(Looper.getMainLooper()).idle();
        User ana = new User();
        ana.setEmail("ana@example.com");
        ana.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        new DataStore().saveUser(ana);
        // The User is saved before the activity is built, so the record already exists when the
        // screen starts.
        plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes through a new DataStore by email, so it reports what was stored and not the activity's
     * own copy of the user.
     */
    private boolean anaIsSubscribed() {
        return new DataStore().getUserByEmail("ana@example.com").isSubscribed();
    }

    @Test
    public void withoutPlayStoreThePlansStayUnpaid() {
        assertFalse(plan.isFinishing());
        assertNotNull(plan.getBillingClient());
        // The billing client exists but is never ready here. No product details load, so the plan
        // card stays hidden and the price text stays empty.
        assertFalse(plan.getBillingClient().isReady());
        assertNull(plan.getOneMonthDetails());
        assertEquals(View.GONE, plan.findViewById(R.id.card_plan).getVisibility());
        assertEquals("", ((TextView) plan.findViewById(R.id.tv_1_mon_price)).getText().toString());

        // Clicking a plan with no product details must neither start another screen nor subscribe
        // the user.
        plan.findViewById(R.id.cv_one_month_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(plan).getNextStartedActivity());
        assertFalse(anaIsSubscribed());
    }

    @Test
    public void aPendingPurchaseDoesNotMakeTheUserPro() throws Exception {
        assertNotNull(plan.getMeUser());
        // The purchase is delivered with an OK response code. The assertions expect it to leave
        // the user unsubscribed and the card hidden.
        Purchase pending = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"withu_pro_plan_1_month\","
                + "\"purchaseTime\":1600000000000,\"purchaseState\":4,\"purchaseToken\":\"token-1\"}", "signature");
        plan.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(pending));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(anaIsSubscribed());
        assertEquals(View.GONE, plan.findViewById(R.id.card_plan).getVisibility());
    }
}
