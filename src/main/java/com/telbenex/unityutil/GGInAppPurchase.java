/*
 * Connects the Play Billing library to a host container that receives string messages through
 * UnitySendMessage. A caller first runs onCreate to supply the activity and container, then
 * startSetup or startSetup2. Setup records which product ids are consumable, builds and connects
 * the BillingClient, and on success chains an inventory query, then a query for owned purchases.
 * Each purchase reaching OnPurchase is cached by token and by product id, and reported as JSON.
 * Purchase flows and inventory queries are posted to the activity's main looper, consumption is
 * addressed by purchase token, and every outcome goes to the object named "GGInAppPurchase".
 */
package com.telbenex.unityutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

    /**
     * All billing state lives in instance fields of the one shared object, so setup, inventory,
     * purchase and consumption calls read and write the same maps and flags.
     */
    public class GGInAppPurchase  {
    private static GGInAppPurchase instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so state set
     * by onCreate and startSetup2 carries over to later calls.
     */
    public static GGInAppPurchase instance(){
        if (instance==null)
            instance=new GGInAppPurchase();

        return instance;
    }

    /**
     * Falls back to the container's activity when onCreate was given a null activity, so at least
     * one of the two must be set before any billing call.
     */
    public Activity getActivity(){
        return (mActivity == null) ? unityPlayer.getActivity() : mActivity;
    }

    /**
     * Must run before startSetup2, which builds the billing client from getActivity(); every Send
     * method also dereferences unityPlayer.
     */
    public void onCreate(Activity activity, InAppUnityContainer unityPlayer){
        mActivity = activity;
        this.unityPlayer = unityPlayer;
    }

    /**
     * The connection is ended and the client cleared only while the client reports ready; once
     * cleared, a later startSetup2 builds a new client, and onQueryPurchasesFinished stops early.
     */
    public void onDestroy(){
        Log.d(TAG, "Destroying the manager.");
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

    }

    /**
     * Reads the cache that mGotInventoryListener fills, so the result is an empty string for
     * unknown ids and until the inventory query has returned details for this id.
     */
    public String getFormatedPrice(String productId) {
        if (skuDetails.containsKey(productId)) {
            SkuDetails details = skuDetails.get(productId);
            return (details!=null) ? details.getPrice() : "";
        }
        return "";
    }

    /**
     * Adds to consumablesMap without clearing it, so entries accumulate, and the next
     * doQueryInventory asks for every key. Non-consumables are applied second, so an id in both
     * lists ends as false: "a,,b" and "b" give a=true and b=false, and the empty token is skipped.
     */
    public void updateProductList( String consumables, String nonConsumables) {
        if (consumables!=null && !consumables.isEmpty())
            for (String productId : consumables.split(",")) {
                if (productId!= null && !productId.isEmpty())
                    consumablesMap.put(productId, true);
            }

        if (nonConsumables!=null && !nonConsumables.isEmpty())
            for (String productId : nonConsumables.split(",")) {
                if (productId!=null && !productId.isEmpty())
                    consumablesMap.put(productId, false);
            }
    }

    /**
     * Returns an empty string under the same conditions as getFormatedPrice.
     */
    public String getPriceCurrencyCode(String productId) {
        if (skuDetails.containsKey(productId)) {
            SkuDetails details = skuDetails.get(productId);
            return (details!=null) ? details.getPriceCurrencyCode() : "";
        }
        return "";
    }

    /**
     * Price in micros as a decimal string, so a price of 0.99 comes back as "990000"; empty when
     * no details are cached.
     */
    public String getPriceAmountMicros( String productId){
        if (skuDetails.containsKey(productId)) {
            SkuDetails details = skuDetails.get(productId);
            return (details!=null) ? Long.toString(details.getPriceAmountMicros()) : "";
        }
        return "";
    }

    /**
     * Returns the raw JSON of the latest purchase that OnPurchase stored for this product id; a
     * later purchase of the same id replaces it.
     */
    public String getPurchaseOriginalJSON( String productId){
        if (lastPurchases.containsKey(productId)) {
            Purchase purchase = lastPurchases.get(productId);
            return (purchase !=null) ? purchase.getOriginalJson() : "";
        }
        return "";
    }

    /**
     * Comes from the same lastPurchases entry as getPurchaseOriginalJSON, so the JSON and the
     * signature always describe the same purchase.
     */
    public String getPurchaseSignature( String productId){
        if (lastPurchases.containsKey(productId)) {
            Purchase purchase = lastPurchases.get(productId);
            return (purchase !=null) ? purchase.getSignature() : "";
        }
        return "";
    }



    // Debug tag, for logging
    static final String TAG = "GGInAppPurchase";

    /**
     * Maps product id to its consumable flag; the key set is the full list sent in the product
     * details query.
     */
    protected Map<String, Boolean> consumablesMap = new HashMap<String, Boolean>();


    // Is setup done?
    protected boolean isSetupFinished;
    /**
     * Set at the start of startSetup2, before the connection result is known.
     */
    protected boolean isSetupStarted;
    /**
     * True only after a successful details response; a failed query sets it back to false.
     */
    protected boolean isInventoryAvailable;
    protected Activity mActivity;

    protected InAppUnityContainer unityPlayer;

    /**
     * Product details keyed by product id, holding only ids that came back in a successful details
     * response; entries are never removed.
     */
    protected Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    /**
     * Keyed by purchase token; OnPurchase is the only writer and always stores a null
     * verifySignature.
     */
    protected Map<String, PurchaseDetails> purchases = new HashMap<String, PurchaseDetails>();
    /**
     * Keyed by product id, so each id keeps only its most recent purchase.
     */
    protected Map<String, Purchase> lastPurchases = new HashMap<String, Purchase>();


    protected String base64EncodedPublicKey;
    protected String appName;
    static boolean isVerifyActive=false;

    static final int RC_REQUEST = 10001;
    static final String TEST_PURCHASE = "android.test.purchased";

    // Cache preferences
    static final String PREFS_NAME = "GGInAppPurchasePrefs";

    protected String verifyUrl;

    private BillingClient mBillingClient;
    /**
     * Set true by a successful setup and false by onBillingServiceDisconnected;
     * executeServiceRequest uses it to choose between running now and reconnecting first.
     */
    private boolean mIsServiceConnected;

    /**
     * Stored after the setup callbacks have run, so those callbacks cannot read the new code from
     * this field.
     */
    int mBillingClientResponseCode;

    /**
     * Ids not in the map count as non-consumable, and the containsKey check keeps a missing key
     * from unboxing a null Boolean.
     */
    protected boolean isConsumable(String productId) {
        if (consumablesMap.containsKey(productId))
            return consumablesMap.get(productId);
        else
            return false;
    }


    // Callback for when a purchase is finished
    PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {


        // Every purchase outcome from launchBillingFlow arrives here, because startSetup2
        // registers this listener on the client.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            BillingResult result = billingResult;
            // True for every response code except OK; in the loop below it sends each purchase
            // down the error branches, while OK sends it to OnPurchase.
            boolean shouldUnlockFeature = result.getResponseCode() != BillingClient.BillingResponseCode.OK;
            // With no purchases, only the response code is reported, with an empty argument. An OK
            // code with an empty list is not in the cancel group, so it ends up as
            // purchaseUnknownError.
            if (purchases==null || purchases.size()==0)
            {

                // A user cancel, an unavailable item and unavailable billing are all reported as
                // the same purchaseCanceled message.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                        || result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
                        || result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    Log.d(TAG, "Purchase Canceled");
                    SendPurchaseCanceled(null);
                }
                else
                {
                    SendPurchaseUnknownError(null);
                }
            }
            else {
                // Each purchase in the list gets its own message, so a list of several items
                // produces several callbacks.
                for (Purchase purchase : purchases) {
                    if (shouldUnlockFeature) {

                        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                                || result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
                                || result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                            Log.d(TAG, "Purchase Canceled");
                            SendPurchaseCanceled(purchase);
                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            SendPurchaseAlreadyOwned(purchase);
                        } else {
                            SendPurchaseUnknownError(purchase);
                        }
                        Log.d(TAG, "Result " + result.getDebugMessage());
                    } else {
                        // An OK response caches the purchase and reports it through OnPurchase.
                        OnPurchase(purchase);
                    }
                }
            }
        }
    };
    /**
     * Set when doQueryInventory sends the details request and cleared when mGotInventoryListener
     * receives the response.
     */
    private boolean queryInventoryInProgress = false;

    /**
     * Same as startSetup2 with no non-consumable ids, so every listed id is treated as consumable.
     */
    public void startSetup(String base64PublicKey, String appName, String verifyUrl, String simpleProductIdList, boolean isVerifyActive) {
        startSetup2( base64PublicKey,  appName,  verifyUrl, simpleProductIdList, "",  isVerifyActive);
    }

    /**
     * simpleProductIdList must be non-null because it is split without a check. The steps run in
     * order: build the client, rebuild consumablesMap, then connect, with the result reported by
     * one of the two callbacks.
     */
    public void startSetup2(String base64PublicKey, String appName, String verifyUrl, String simpleProductIdList, String simpleNonConsumableProductIdList, boolean isVerifyActive) {
        isSetupStarted = true;
        this.appName = appName;
        base64EncodedPublicKey = base64PublicKey;
        this.verifyUrl = verifyUrl;
        Log.d(TAG,"Enable: " + isVerifyActive);


        // An existing client is reused across repeated setups; if building throws, the exception
        // is only logged.
        if (mBillingClient == null) {
            Log.d(TAG,"activity: " + ((getActivity()!=null)) + " - " + (mPurchasesUpdatedListener!=null));
            try {
                // Purchase results from any later billing flow are delivered to
                // mPurchasesUpdatedListener, which is attached here.
                mBillingClient = BillingClient.newBuilder(getActivity()).setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();
            } catch (Throwable e) {
                Log.d(TAG,"exception " + e.toString());

            }
        }
        Log.d(TAG,"mBillingClient -> " + (mBillingClient!=null));


        String productIds[] = simpleProductIdList.split(",");
        // Clearing here drops every id added earlier by updateProductList before the new lists are
        // applied.
        consumablesMap.clear();
        for (String productId:productIds) {
            // Empty tokens from leading, trailing or doubled commas are skipped, so ",a,,b,"
            // yields only a and b.
            if (productId!=null && !productId.isEmpty())
                consumablesMap.put(productId, true);
        }


        // Applied after the consumable list, so an id named in both lists ends as non-consumable.
        if (simpleNonConsumableProductIdList!=null && !simpleNonConsumableProductIdList.isEmpty())
        {
            productIds = simpleNonConsumableProductIdList.split(",");
            for (String productId:productIds)
            {
                if (productId!=null && !productId.isEmpty())
                    consumablesMap.put(productId, false);
            }
        }
        // Both callbacks take the result from mIsServiceConnected rather than from which callback
        // runs. On the success path that flag has just been set true, so setupFinished carries
        // "Success" and the inventory query follows.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                isSetupFinished = mIsServiceConnected;
                Log.d(TAG, "Setup Complete " + ((isSetupFinished) ? "Success" : "Error"));
                SendSetupFinished(isSetupFinished);

                Log.d(TAG, "Setup successful. Querying inventory.");
                if (isSetupFinished) {
                    queryInventory();
                }

            }}, new Runnable() {
            @Override
            public void run() {
                isSetupFinished = mIsServiceConnected;
                Log.d(TAG, "Setup Complete " + ((isSetupFinished) ? "Success" : "Error"));
                SendSetupFinished(isSetupFinished);

                if (isSetupFinished) {
                    queryInventory();
                }

            }});
    }

    /**
     * Needs a non-null mBillingClient. The flag is set before the success callback runs, so code
     * inside that callback sees the service as connected. A disconnect only clears the flag, and
     * reconnection waits for the next executeServiceRequest.
     */
    public void startServiceConnection(final Runnable executeOnSuccess, final Runnable executeOnFail) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }   else {
                    if (executeOnFail != null) {
                            executeOnFail.run();
                    }
                }
                mBillingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });

    }

    /**
     * When not connected, the request becomes the success callback of a new connection attempt;
     * with a null failure callback, the request is not run if that attempt fails, and nothing is
     * reported.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable, null);
        }
    }

    public boolean isSetupFinished() {
        return isSetupFinished;
    }

    public boolean isSetupStarted() {
        return isSetupStarted;
    }

    public boolean isInventoryAvailable() {
        return isInventoryAvailable;
    }

    /**
     * Runs on the activity's main looper; anything doQueryInventory throws is swallowed, so such a
     * failure sends no queryInventoryFinished message.
     */
    public void queryInventory() {
        new Handler(getContext().getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            doQueryInventory();
                        } catch (Throwable e) {
                        }
                    }
                });
    }

    /**
     * Goes through executeServiceRequest so the query runs only on a connected client; the result
     * is passed unchanged to the listener, which must not be null.
     */
    public void querySkuDetailsAsync(final String itemType,
                                     final List<String> skuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(builder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult result,
                                                             List<SkuDetails> skuDetailsList) {
                                listener.onSkuDetailsResponse(result, skuDetailsList);
                            }
                        });
            }
        });
    }


    /**
     * Consumes using only the token, so OnConsumeComplete receives no Purchase object; the outcome
     * comes back as purchaseConsumeSuccess or purchaseConsumeFailed with the token.
     */
    public void consumePurchaseWithToken(String purchaseToken ){
            consumeAsyncWithToken(purchaseToken);
    }


    /*
     * Queries the owned in-app purchases and reports each of them.
     */
    public void queryPurchases() {
        // Only INAPP purchases are requested, and the call is synchronous inside the request
        // runnable; elapsed time is logged for diagnosis.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult =
                        mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

                Log.i(TAG,"Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");

                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchases() got an error response code: " +
                            purchasesResult.getResponseCode());
                }
                // Called for both good and bad codes; onQueryPurchasesFinished filters out the bad
                // ones.
                onQueryPurchasesFinished(purchasesResult);
            }
        });
    }

    /**
     * Also stops when onDestroy cleared the client while the query was in flight.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query Purchases was successful.");
        // Every owned purchase passes through OnPurchase, so items still owned are reported again
        // as purchaseCompleteJSON on each setup.
        for (Purchase purchase:result.getPurchasesList()) {
            OnPurchase(purchase);
            Log.d(TAG, "Ownes Purchase " + purchase.getSku());
        }

    }

    /**
     * Every id in consumablesMap is queried as INAPP, consumable or not; the response goes to
     * mGotInventoryListener, which then starts queryPurchases.
     */
    public void doQueryInventory() {

        queryInventoryInProgress=true;

        querySkuDetailsAsync(BillingClient.SkuType.INAPP, new ArrayList<String>(consumablesMap.keySet()),
                mGotInventoryListener);
    }


    /**
     * Alias for getActivity; used for its main looper and shared preferences.
     */
    public Activity getContext(){
        return getActivity();
    }

    /**
     * Posted to the main looper and returns at once; the purchase outcome arrives later through
     * mPurchasesUpdatedListener.
     */
    public void startPurchaseFlow(final String productId) {

        new Handler(getContext().getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            doStartPurchaseFlow(productId);
                        } catch (Throwable e) {
                        }
                    }
                });

    }

    /**
     * Initiates a buy operation for a SKU.
     */
    void initiatePurchaseFlow(final String skuId) {
        // Looks the id up in the skuDetails cache, so the inventory query must have returned this
        // id before a purchase can be launched for it.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetails details = skuDetails.get(skuId);
                if (details==null)
                {
                    Log.d(TAG, "NO PRODUCT WITH SKU " + skuId);
                }
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " );
                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(details)
                                .build();
                // The billing flow's result is not returned here; it is delivered to
                // mPurchasesUpdatedListener.
                mBillingClient.launchBillingFlow(getActivity(), purchaseParams);

            }
        });
    }


    /**
     * Exceptions thrown while starting the flow are reported as purchaseCanceled with an empty
     * argument.
     */
    public void doStartPurchaseFlow(String productId) {

        Log.d(TAG, "Start Purchase " + productId);

        try {
            initiatePurchaseFlow(productId);
        } catch (Throwable e) {
            SendPurchaseCanceled(null);

        }
    }
    /**
     * Each Send method posts one string argument to the same object name; here the argument is
     * "Success" or "Failed".
     */
    protected void SendSetupFinished(boolean result) {
    	final String objectName = "GGInAppPurchase";
    	String    callback = "setupFinished";
        String    arg0 = (result) ? "Success" : "Failed" ;
       unityPlayer.UnitySendMessage(objectName, callback, arg0);
    }

    protected void SendQueryInventoryFinished(boolean result) {
    	final String objectName = "GGInAppPurchase";
    	String    callback = "queryInventoryFinished";
        String    arg0 = (result) ? "Success" : "Failed" ;
       unityPlayer.UnitySendMessage(objectName, callback, arg0);
    }

    /**
     * Sends the product id, or an empty string when no purchase is given.
     */
    protected void SendPurchaseAlreadyOwned(Purchase purchase) {
    	final String objectName = "GGInAppPurchase";
    	String    callback = "purchaseAlreadyOwned";
        String arg0 = (purchase!=null) ? purchase.getSku() : "";
        unityPlayer.UnitySendMessage(objectName, callback, arg0);


    }

    protected void SendPurchaseCantVerifySignature(Purchase purchase) {
    	final String objectName = "GGInAppPurchase";
        String    callback = "purchaseCantVerifySignature";
        String arg0 = (purchase!=null) ? purchase.getSku() : "";
        unityPlayer.UnitySendMessage(objectName, callback, arg0);
    }

    protected void SendPurchaseSignatureNotAccepted(Purchase purchase) {
    	final String objectName = "GGInAppPurchase";
        String    callback = "purchaseSignatureNotAccepted";
        String arg0 = (purchase!=null) ? purchase.getSku(): "";
        unityPlayer.UnitySendMessage(objectName, callback, arg0);


    }
    /**
     * Sends the purchase token as it is, so the receiver can match it to an earlier consume
     * request.
     */
    protected void SendPurchaseConsumeFailed(String purchaseToken) {
    	final String objectName = "GGInAppPurchase";
    	String    callback = "purchaseConsumeFailed";
        String    arg0 = purchaseToken;
        unityPlayer.UnitySendMessage(objectName, callback, arg0);

    }

    protected void SendPurchaseConsumeSuccess(String purchaseToken) {
        final String objectName = "GGInAppPurchase";
        String    callback = "purchaseConsumeSuccess";
        String    arg0 = purchaseToken;
        unityPlayer.UnitySendMessage(objectName, callback, arg0);

    }
    protected void SendPurchaseUnknownError(Purchase purchase) {
    	final String objectName = "GGInAppPurchase";
    	String    callback = "purchaseUnknownError";
        String    arg0 = (purchase!=null) ? purchase.getSku() : "";
        unityPlayer.UnitySendMessage(objectName, callback, arg0);

    }


    /**
     * Unlike the id-based messages, purchaseFailed and purchaseCanceled carry the purchase token,
     * or an empty string.
     */
    protected void SendPurchaseFailed(Purchase purchase) {
    	final String objectName = "GGInAppPurchase";
        if (purchase!=null)
    	unityPlayer.UnitySendMessage(objectName, "purchaseFailed", purchase.getPurchaseToken());
        else
            unityPlayer.UnitySendMessage(objectName, "purchaseFailed", "");

    }

    protected void SendPurchaseCanceled(Purchase purchase) {
	final String objectName = "GGInAppPurchase";
        if (purchase!=null)
    	unityPlayer.UnitySendMessage(objectName, "purchaseCanceled", purchase.getPurchaseToken());
        else
            unityPlayer.UnitySendMessage(objectName, "purchaseCanceled", "");
    }

    /**
     * Builds the JSON by formatting and inserts the values as they are; sku "gem" with token "t1"
     * gives { "sku": "gem", "purchaseToken":"t1"}. A null purchase sends nothing.
     */
    protected void SendPurchaseSuccess(Purchase purchase) {
	final String objectName = "GGInAppPurchase";
        if (purchase!=null) {
            String json = String.format("{ \"sku\": \"%s\", \"purchaseToken\":\"%s\"}", purchase.getSku(), purchase.getPurchaseToken());
            unityPlayer.UnitySendMessage(objectName, "purchaseCompleteJSON", json);
        }
    }

    protected SharedPreferences getSharedPreferences()
    {
        // Private preferences file that OnConsumeComplete writes consumed tokens to.
        return getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Listener that's called when the product details query finishes
    SkuDetailsResponseListener mGotInventoryListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult,
                                         List<SkuDetails> skuDetailsList) {
            // A failed response sets isInventoryAvailable to false, sends "Failed" and stops, so
            // queryPurchases is not started.
            queryInventoryInProgress = false;

            Log.d(TAG, "Query inventory finished.");

            boolean success = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);

            // Is it a failure?
            if (!success) {
                Log.d(TAG, "MESSAGE: " + billingResult.getDebugMessage());
                isInventoryAvailable = false;
                SendQueryInventoryFinished(false);
                return;
            }

            // Keeps only the requested ids found in the response and never removes old entries.
            // For example, with keys a and b and details for a only, a is cached and price lookups
            // for b keep returning "" unless an earlier query stored it.
            for (String key : consumablesMap.keySet()) {

                Log.d(TAG, "Adding detais for product Id " + key);
                SkuDetails details = getSkuDetails(skuDetailsList, key);
                if (details!=null) {
                    Log.d(TAG, "ADDED product Id " + key);
                    skuDetails.put(key, details);
                }
            }



            isInventoryAvailable = true;
            SendQueryInventoryFinished(true);

            // Owned purchases are queried only after the details are cached, so their reports come
            // after queryInventoryFinished.
            queryPurchases();

        }
    };
    /**
     * Linear search by exact product id; returns null when the id is absent from the response.
     */
    SkuDetails getSkuDetails(List<SkuDetails> skuDetailsList, String key) {
        for (SkuDetails details: skuDetailsList) {
            if (details.getSku().equals(key)) {
                return details;
            }
        }
        return null;
    }

    void OnPurchase(Purchase purchase)
    {
        Log.d(TAG, "ONPURCHASE " + purchase.getSku());
        // Cached before any message is sent, so getPurchaseOriginalJSON and getPurchaseSignature
        // already work when the receiver handles the report.
        purchases.put(purchase.getPurchaseToken(), new PurchaseDetails(purchase, null));
        lastPurchases.put(purchase.getSku(), purchase);

        if (isVerifyActive)
            GivePurchase(purchase);
        else
            GivePurchase(purchase);
    }

    // Called when consumption is complete
    void OnConsumeComplete(Purchase purchase, BillingResult result, String purchaseToken) {


        // The token reported is the one passed back by the consume callback.
        int response = result.getResponseCode();
        Log.d(TAG, "Consumption finished. Purchase: " + ", result: " + response);

        boolean success = (response == BillingClient.BillingResponseCode.OK);

        // On success the token is saved as true and written with commit, a synchronous write; a
        // failure only sends the message.
        if (success) {
            SendPurchaseConsumeSuccess(purchaseToken);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(purchaseToken, true);
            editor.commit();
        }
        else {
            SendPurchaseConsumeFailed(purchaseToken);
        }

    }

    /**
     * The token is read before the request is queued; the listener forwards the result together
     * with the original Purchase.
     */
    public void consumeAsync(final Purchase purchase) {

        final String purchaseToken = purchase.getPurchaseToken();
        ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                OnConsumeComplete(purchase,result,purchaseToken);
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(params, onConsumeListener);
            }
        });

    }


    /**
     * Same as consumeAsync, except that OnConsumeComplete gets a null Purchase.
     */
    void consumeAsyncWithToken(final String purchaseToken) {


        ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                OnConsumeComplete(null,result,purchaseToken);
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(params, onConsumeListener);
            }
        });

    }

    void GivePurchase(Purchase purchase) {
        Log.d(TAG, "GivePurchase");

        // Only the PURCHASED state is reported; pending purchases, which enablePendingPurchases
        // allows, produce no message here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            SendPurchaseSuccess(purchase);
        }
    }

    /**
     * Always returns false; purchase results reach mPurchasesUpdatedListener instead of an
     * activity result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Inner class that pairs a purchase with a verifySignature value; the purchases map stores one
     * per token.
     */
    public class PurchaseDetails {
        public Purchase purchase;
        public Object verifySignature;

        public PurchaseDetails(Purchase purchase, Object verifySignature) {
            this.purchase = purchase;
            this.verifySignature = verifySignature;
        }
    }

}
