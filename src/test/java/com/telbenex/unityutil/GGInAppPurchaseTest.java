package com.telbenex.unityutil;

import static com.telbenex.unityutil.SupportMenuTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GGInAppPurchaseTest {
    private static final String PAID = "{\"productId\":\"coins\",\"purchaseToken\":\"tok1\",\"purchaseState\":0}";
    private Activity activity;
    private GGInAppPurchase iap;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UnityPlayerContainer.getActivity returns this static field, so it must be set before the
        // container is used.
        UnityPlayer.currentActivity = activity;
        // The catalogue is a static list that lives for the whole JVM, so it is emptied first;
        // otherwise products added by earlier tests would pile up.
        BillingClient.catalogue.clear();
        BillingClient.catalogue.add(new SkuDetails(
                "{\"productId\":\"coins\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":990000}"));
        BillingClient.catalogue.add(new SkuDetails("{\"productId\":\"noads\",\"price\":\"$2.99\"}"));
        iap = GGInAppPurchase.instance();
        iap.onCreate(activity, new UnityPlayerContainer());
        // As productListMarksConsumables shows, ids in the fourth argument count as consumable and
        // ids in the fifth do not.
        iap.startSetup2("key", "app", "", "coins", "noads", false);
    }

    @After
    public void tearDown() {
        // The instance is a singleton that outlives each test, so its billing connection is ended
        // here.
        iap.onDestroy();
    }

    @Test
    public void setupConnectsThenQueriesProducts() {
        assertTrue(iap.isSetupStarted());
        // Exactly these two messages, in this order: the setup result comes before the inventory
        // query result.
        assertEquals(Arrays.asList("GGInAppPurchase setupFinished Success",
                "GGInAppPurchase queryInventoryFinished Success"), logs("Unity"));
        assertTrue(iap.isSetupFinished());
        assertTrue(iap.isInventoryAvailable());
    }

    @Test
    public void productListMarksConsumables() {
        assertTrue(iap.isConsumable("coins"));
        assertFalse(iap.isConsumable("noads"));
        // The new lists replace the old ones rather than adding to them, so coins stops being
        // consumable.
        iap.updateProductList("gems", "coins");
        assertTrue(iap.isConsumable("gems"));
        assertFalse(iap.isConsumable("coins"));
        assertFalse(iap.isConsumable("unknown"));
    }

    @Test
    public void pricesOfListedProducts() {
        // Called only to drain the main looper, so setup has finished before the prices are read.
        logs("Unity");
        assertEquals("$0.99", iap.getFormatedPrice("coins"));
        assertEquals("USD", iap.getPriceCurrencyCode("coins"));
        // The micros come back as the long's decimal text, so 990000 gives "990000".
        assertEquals("990000", iap.getPriceAmountMicros("coins"));
        // An id with no details gives an empty string, not null, from each of the three getters.
        assertEquals("", iap.getFormatedPrice("unknown"));
        assertEquals("", iap.getPriceCurrencyCode("unknown"));
        assertEquals("", iap.getPriceAmountMicros("unknown"));
    }

    @Test
    public void purchaseFlowTakesNoPayment() {
        logs("Unity");
        iap.startPurchaseFlow("coins");
        assertEquals("GGInAppPurchase purchaseCanceled ", logs("Unity").get(2));
    }

    @Test
    public void purchaseUpdatesByResultCode() throws Exception {
        logs("Unity");
        Purchase paid = new Purchase(PAID, "sig");
        List<Purchase> paidList = Arrays.asList(paid);
        // The listener field is called directly so each response code can be fed in turn; the four
        // messages are then expected in that same order.
        iap.mPurchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), paidList);
        iap.mPurchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, ""), null);
        iap.mPurchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, ""), paidList);
        // Code 6 has no named constant here, and the test expects it to fall through to
        // purchaseUnknownError.
        iap.mPurchasesUpdatedListener.onPurchasesUpdated(new BillingResult(6, "error"), null);
        assertEquals(Arrays.asList("GGInAppPurchase purchaseCompleteJSON { \"sku\": \"coins\", \"purchaseToken\":\"tok1\"}",
                "GGInAppPurchase purchaseCanceled ",
                "GGInAppPurchase purchaseAlreadyOwned coins",
                "GGInAppPurchase purchaseUnknownError "), logs("Unity").subList(2, 6));
        // Only the OK update stores the purchase's JSON and signature under its sku; the test
        // expects a product with nothing stored to give an empty string.
        assertEquals(PAID, iap.getPurchaseOriginalJSON("coins"));
        assertEquals("sig", iap.getPurchaseSignature("coins"));
        assertEquals("", iap.getPurchaseOriginalJSON("noads"));
    }

    @Test
    public void consumeReportsAndRemembersTheToken() throws Exception {
        logs("Unity");
        iap.consumePurchaseWithToken("tok1");
        iap.consumeAsync(new Purchase(PAID, "sig"));
        // Calling the completion method directly with OK stands for a consume that succeeded.
        iap.OnConsumeComplete(null, new BillingResult(BillingResponseCode.OK, ""), "tok2");
        assertEquals(Arrays.asList("GGInAppPurchase purchaseConsumeFailed tok1",
                "GGInAppPurchase purchaseConsumeFailed tok1",
                "GGInAppPurchase purchaseConsumeSuccess tok2"), logs("Unity").subList(2, 5));
        // A failed consume leaves no key for its token, while a successful one stores its token as
        // true.
        assertFalse(activity.getSharedPreferences("GGInAppPurchasePrefs", Context.MODE_PRIVATE).contains("tok1"));
        assertTrue(activity.getSharedPreferences("GGInAppPurchasePrefs", Context.MODE_PRIVATE).getBoolean("tok2", false));
    }

    @Test
    public void destroyEndsTheConnection() throws Exception {
        // The client is read by reflection so the test can check the very object that onDestroy
        // ends.
        Field field = GGInAppPurchase.class.getDeclaredField("mBillingClient");
        field.setAccessible(true);
        BillingClient client = (BillingClient) field.get(iap);
        assertTrue(client.isReady());
        iap.onDestroy();
        assertFalse(client.isReady());
        // After onDestroy the field is null. tearDown then calls onDestroy a second time with the
        // field already cleared.
        assertNull(field.get(iap));
    }
}
