/*
 * Shows the subscription plans, lets a signed-in user buy one through Play Billing, and records
 * the result locally and in Firestore. onCreate wires the plan cards and bottom sheet to onClick,
 * fills the current-plan card from the stored user, and starts a billing connection.
 * applySkuDetails takes product details one at a time, stores them in the three details fields and
 * shows prices and savings. A card click passes the matching stored details to launchPurchaseFlow,
 * and Play reports back through onPurchasesUpdated, which hands the newest completed purchase to
 * handlePurchase. basePrice is shared state: the six-month and yearly savings are computed against
 * whatever monthly price it holds when their details arrive.
 */
package com.alravio.withu.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.alravio.withu.model.User
import com.alravio.withu.modules.customviews.CustomAppCompatButton
import com.alravio.withu.modules.customviews.CustomTextView
import app.store.DataStore
import app.emoticon.MediaFiles
import app.ui.listeners.DispatchSuccessListener
import app.ui.listeners.PlanBillingSetupListener
import app.ui.listeners.PlanHeaderOffsetListener
import app.ui.listeners.PlanSheetButtonCallback
import dates.DateUtils2
import helpers.IdGenerator
import network.NetworkMonitor
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Calendar
import java.util.HashMap

/**
 * Acts as its own click listener and purchase listener, so every registered view click and every
 * billing result is routed back into this instance.
 */
class PlanActivity : BaseActivity(), View.OnClickListener, PurchasesUpdatedListener {

    /**
     * The signed-in user loaded from the DataStore in onCreate; handlePurchase edits and saves
     * this object, and does nothing while it is null.
     */
    var meUser: User? = null
    var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback? = null
    /**
     * Built only in onCreate for a signed-in user with a valid email; otherwise it stays null.
     */
    var billingClient: BillingClient? = null
    /**
     * These three details fields are filled only by applySkuDetails and stay null until their
     * product's details arrive.
     */
    var oneMonthDetails: SkuDetails? = null
    var sixMonthDetails: SkuDetails? = null
    var oneYearDetails: SkuDetails? = null
    val context: AppCompatActivity = this
    lateinit var userRepository: DataStore
    /**
     * Monthly price in micros used as the baseline for the savings figures; applySkuDetails
     * replaces it with the real one-month priceAmountMicros, and until then this default is used.
     */
    var basePrice: BigDecimal = BigDecimal.valueOf(120000000)

    /**
     * The plan cards pass whichever details are stored at click time, so a card clicked before its
     * details arrive passes null and nothing is launched.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cv_one_month_container -> launchPurchaseFlow(oneMonthDetails)
            R.id.cv_six_month_container -> launchPurchaseFlow(sixMonthDetails)
            R.id.cv_one_year_container -> launchPurchaseFlow(oneYearDetails)
            R.id.btn_plans -> bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
            R.id.img_close_plans -> bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            R.id.tv_sell_ads_title, R.id.tv_know_more -> {
                startActivity(Intent(context, WhyDontSellAdsActivity::class.java))
                IdGenerator.onActivityLaunched(context)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan)

        findViewById<CardView>(R.id.cv_one_month_container)!!.setOnClickListener(this)
        findViewById<CardView>(R.id.cv_six_month_container)!!.setOnClickListener(this)
        findViewById<CardView>(R.id.cv_one_year_container)!!.setOnClickListener(this)

        findViewById<CustomTextView>(R.id.tv_sell_ads_title)!!.setOnClickListener(this)
        findViewById<CustomTextView>(R.id.tv_know_more)!!.setOnClickListener(this)

        findViewById<CustomAppCompatButton>(R.id.btn_plans)!!.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.img_close_plans)!!.setOnClickListener(this)

        // The callback is built with this activity, which is why onDestroy removes it again.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<LinearLayoutCompat>(R.id.bottomSheet))
        bottomSheetCallback = PlanSheetButtonCallback(this)
        bottomSheetBehavior!!.addBottomSheetCallback(bottomSheetCallback!!)

        currentUser = FirebaseAuth.getInstance().currentUser
        userRepository = DataStore.getInstance()!!

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<LinearLayoutCompat>(R.id.toolbar_data_container)!!.visibility = View.INVISIBLE

        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar)
        appBarLayout.setExpanded(true)
        appBarLayout.addOnOffsetChangedListener(PlanHeaderOffsetListener(this))

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val firebaseUser = currentUser
        if (firebaseUser != null && MediaFiles.isValidString(firebaseUser.email)) {
            // meUser is the object handlePurchase later edits; dbUser below is a second lookup
            // used only to fill the current-plan card.
            meUser = userRepository.getUserByEmail(currentUser!!.email)

            // enablePendingPurchases lets Play report purchases that are not yet paid;
            // onPurchasesUpdated skips those by requiring the PURCHASED state.
            billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build()

            val dbUser = userRepository.getUserByEmail(currentUser!!.email)
            // The card is shown only for a subscribed user with a valid plan id; a plan id outside
            // the three known ones shows the card but leaves tv_current_plan with its layout text.
            if (dbUser != null && dbUser.isSubscribed && MediaFiles.isValidString(dbUser.selectedPlan)) {
                findViewById<CardView>(R.id.card_plan)!!.visibility = View.VISIBLE
                findViewById<CustomTextView>(R.id.tv_last_renewed)!!.text = DateUtils2.formatDate(dbUser.lastRenewed)
                findViewById<CustomTextView>(R.id.tv_renew_on_date)!!.text =
                    DateUtils2.formatDate(dbUser.expiredOn)
                if (dbUser.isAutoRenewing) {
                    findViewById<CustomTextView>(R.id.tv_renewal_status)!!.text = getString(R.string.yes)
                } else {
                    findViewById<CustomTextView>(R.id.tv_renewal_status)!!.text = getString(R.string.no)
                }
                findViewById<CustomTextView>(R.id.tv_price)!!.text = dbUser.price
                when (dbUser.selectedPlan) {
                    "withu_pro_plan_1_month" -> findViewById<CustomTextView>(R.id.tv_current_plan)!!.text = getString(R.string._1_month)
                    "withu_pro_plan_6_months" -> findViewById<CustomTextView>(R.id.tv_current_plan)!!.text = getString(R.string._6_months)
                    "withu_pro_plan_1_year" -> findViewById<CustomTextView>(R.id.tv_current_plan)!!.text = getString(R.string._1_year)
                }
            } else {
                findViewById<CardView>(R.id.card_plan)!!.visibility = View.GONE
            }

            // Without a connection only a toast appears: the billing client is built but not
            // connected here.
            if (NetworkMonitor.getInstance().isConnected()) {
                billingClient!!.startConnection(PlanBillingSetupListener(this))
            } else {
                Toast.makeText(context, getString(R.string.check_internet), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Removing the callback before super.onDestroy stops the bottom sheet from calling into a
     * destroyed activity; bottomSheetCallback is non-null only once onCreate has reached its
     * setup.
     */
    override fun onDestroy() {
        if (bottomSheetCallback != null) {
            bottomSheetBehavior!!.removeBottomSheetCallback(bottomSheetCallback!!)
        }
        super.onDestroy()
    }

    /**
     * Products are told apart by case-insensitive SKU; a null argument, an invalid SKU or an
     * unknown SKU changes nothing. The one-month details must be applied before the other two for
     * their savings to use the real monthly price.
     */
    fun applySkuDetails(skuDetails: SkuDetails?) {
        try {
            if (skuDetails != null && MediaFiles.isValidString(skuDetails.sku)) {
                val sku = skuDetails.sku
                val price = skuDetails.price
                val priceAmountMicros = BigDecimal.valueOf(skuDetails.priceAmountMicros)

                if (sku.equals("withu_pro_plan_1_month", ignoreCase = true)) {
                    oneMonthDetails = skuDetails
                    findViewById<CustomTextView>(R.id.tv_1_mon_price)!!.text = price
                    basePrice = priceAmountMicros

                } else if (sku.equals("withu_pro_plan_6_months", ignoreCase = true)) {
                    sixMonthDetails = skuDetails
                    findViewById<CustomTextView>(R.id.tv_6_mon_price)!!.text = price

                    // A zero or negative price hides the savings line instead of showing a
                    // computed figure.
                    if (priceAmountMicros.toLong() > 0) {
                        findViewById<CustomTextView>(R.id.tv_6_mon_discount)!!.visibility = View.VISIBLE

                        // Saving in percent compared to paying the monthly price for the whole period
                        val basePriceFor6Months = basePrice.multiply(BigDecimal.valueOf(6))
                        val priceDiff = basePriceFor6Months.subtract(priceAmountMicros)
                        // Scale 10 keeps the ratio precise before it becomes a percent, then
                        // ROUND_DOWN truncates to one decimal: basePrice 120000000 and a six-month
                        // price of 600000000 give 120000000 / 720000000 = 0.1666666667, times 100
                        // is 16.66666667, truncated to 16.6. A price above six monthly prices
                        // gives a negative figure, and a zero basePrice makes divide throw, which
                        // the empty catch swallows.
                        val discountValue = priceDiff.divide(basePriceFor6Months, 10, RoundingMode.HALF_UP)
                            .multiply(BigDecimal.valueOf(100)).setScale(1, BigDecimal.ROUND_DOWN)

                        // Up to one fraction digit, none when it is zero, and no grouping, so 16.0
                        // prints as 16 and 1234.5 as 1234.5; the decimal separator follows the
                        // default locale.
                        val df = DecimalFormat()
                        df.maximumFractionDigits = 1
                        df.minimumFractionDigits = 0
                        df.isGroupingUsed = false

                        val finalDiscountValue = df.format(discountValue)
                        val savedMoney = String.format(getString(R.string.save_val), finalDiscountValue)
                        findViewById<CustomTextView>(R.id.tv_6_mon_discount)!!.text = savedMoney
                        findViewById<CustomTextView>(R.id.tv_6_mon_discount)!!.invalidate()

                    } else {
                        findViewById<CustomTextView>(R.id.tv_6_mon_discount)!!.visibility = View.GONE
                    }
                } else if (sku.equals("withu_pro_plan_1_year", ignoreCase = true)) {
                    oneYearDetails = skuDetails
                    findViewById<CustomTextView>(R.id.tv_1_year_price)!!.text = price

                    if (priceAmountMicros.toLong() > 0) {
                        findViewById<CustomTextView>(R.id.tv_1_year_discount)!!.visibility = View.VISIBLE

                        // Same calculation over twelve monthly prices: basePrice 120000000 and a
                        // yearly price of 1080000000 give 360000000 / 1440000000 = 0.25, times 100
                        // is 25.0, shown as 25.
                        val basePriceFor6Months = basePrice.multiply(BigDecimal.valueOf(12))
                        val priceDiff = basePriceFor6Months.subtract(priceAmountMicros)
                        val discountValue = priceDiff.divide(basePriceFor6Months, 10, RoundingMode.HALF_UP)
                            .multiply(BigDecimal.valueOf(100)).setScale(1, BigDecimal.ROUND_DOWN)

                        val df = DecimalFormat()
                        df.maximumFractionDigits = 1
                        df.minimumFractionDigits = 0
                        df.isGroupingUsed = false

                        val finalDiscountValue = df.format(discountValue)
                        val savedMoney = String.format(getString(R.string.save_val), finalDiscountValue)
                        findViewById<CustomTextView>(R.id.tv_1_year_discount)!!.text = savedMoney
                        findViewById<CustomTextView>(R.id.tv_1_year_discount)!!.invalidate()

                    } else {
                        findViewById<CustomTextView>(R.id.tv_1_year_discount)!!.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Only OK results that carry a list are handled; cancellations and errors are ignored.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            // Only the most recent purchase is applied
            var latestPurchaseTime = 0L
            var latestPurchase: Purchase? = null
            // Entries not yet PURCHASED, such as pending ones, are skipped; because the comparison
            // is strict, of two purchases with the same time the earlier one in the list wins. If
            // none qualifies, latestPurchase stays null and handlePurchase does nothing.
            for (purchase in list) {
                if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    purchase.purchaseTime > latestPurchaseTime) {
                    latestPurchaseTime = purchase.purchaseTime
                    latestPurchase = purchase
                }
            }
            handlePurchase(latestPurchase)
        }
    }

    /**
     * A null argument launches nothing; the outcome of a launched flow arrives later in
     * onPurchasesUpdated.
     */
    fun launchPurchaseFlow(selectedSkuDetails: SkuDetails?) {
        if (selectedSkuDetails != null) {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(selectedSkuDetails)
                .build()
            billingClient!!.launchBillingFlow(context, billingFlowParams)
        }
    }

    fun handlePurchase(purchase: Purchase?) {
        val app = WITHU.instance
        val firestore = FirebaseFirestore.getInstance()
        val collectionRef = firestore.collection("users")
        val firebaseUser = FirebaseAuth.getInstance().currentUser

        // Works only when Firebase has a signed-in user, meUser was loaded and the purchase is
        // completed.
        if (firebaseUser != null && meUser != null && purchase != null &&
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            meUser!!.lastRenewed = purchase.purchaseTime
            // Only the first SKU of the purchase is read; it chooses both the price view and the
            // plan length below.
            meUser!!.selectedPlan = purchase.skus[0]
            meUser!!.isAutoRenewing = purchase.isAutoRenewing
            // Expiry is purchaseTime plus the plan length using Calendar arithmetic, so a
            // one-month plan bought on the 31st ends on the last day of a shorter following month.
            val cal = Calendar.getInstance()
            cal.timeInMillis = purchase.purchaseTime

            when (meUser!!.selectedPlan) {
                "withu_pro_plan_1_month" -> {
                    // The stored price is the text currently shown in the price view, so it
                    // depends on applySkuDetails having filled that view; trim strips spaces and
                    // control characters.
                    meUser!!.price = findViewById<CustomTextView>(R.id.tv_1_mon_price)!!.text.toString().trim { it <= ' ' }
                    cal.add(Calendar.MONTH, 1)
                }
                "withu_pro_plan_1_year" -> {
                    meUser!!.price = findViewById<CustomTextView>(R.id.tv_1_year_price)!!.text.toString().trim { it <= ' ' }
                    cal.add(Calendar.YEAR, 1)
                }
                "withu_pro_plan_6_months" -> {
                    meUser!!.price = findViewById<CustomTextView>(R.id.tv_6_mon_price)!!.text.toString().trim { it <= ' ' }
                    cal.add(Calendar.MONTH, 6)
                }
                else -> {}
            }
            // The history also keeps plans that have ended: those are not restored.
            if (cal.timeInMillis <= System.currentTimeMillis()) return

            meUser!!.isSubscribed = true
            meUser!!.expiredOn = cal.timeInMillis
            meUser!!.purchaseToken = purchase.purchaseToken
            // The user is saved locally before the acknowledgement and the Firestore write, so the
            // local record exists even if either later step fails.
            userRepository.saveUser(meUser!!)
            // Play refunds a purchase that is not acknowledged within three days.
            if (!purchase.isAcknowledged) {
                // The acknowledgement result goes to an empty listener and is not checked.
                billingClient?.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { }
            }

            // The keys are Firestore field names of the user document; the values mirror what was
            // just saved locally.
            val fUpgradeUserData: MutableMap<String, Any> = HashMap()
            fUpgradeUserData["purchase_token"] = meUser!!.purchaseToken
            fUpgradeUserData["last_purchased_plan"] = meUser!!.selectedPlan
            fUpgradeUserData["last_renewed_time"] = meUser!!.lastRenewed
            fUpgradeUserData["expired_on"] = meUser!!.expiredOn
            fUpgradeUserData["price"] = meUser!!.price
            fUpgradeUserData["is_subscribed"] = true
            fUpgradeUserData["is_renewable"] = meUser!!.isAutoRenewing
            // update changes only the listed fields and fails if the user document does not exist;
            // DispatchSuccessListener is attached for success only, so a failure is not reported
            // here.
            collectionRef.document(firebaseUser.uid)
                .update(fUpgradeUserData).addOnSuccessListener(DispatchSuccessListener(firebaseUser, 0))
        }
    }

    companion object {
        const val DEFAULT_ZERO = 0
    }
}
