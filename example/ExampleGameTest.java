// The game's part, as a Unity game's C# scripts would play it, under Robolectric: prints each
// message Unity receives (tag Unity) and what the plug-in logs. Run it with: mvn -q -Pexample test
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.beltara.MiUtils;
import com.telbenex.unityutil.GGInAppPurchase;
import com.telbenex.unityutil.SupportMenu;
import com.telbenex.unityutil.UnityPlayerContainer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {
    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        // The store's catalogue (the billing stand-in lists these products).
        BillingClient.catalogue.add(new SkuDetails(
                "{\"productId\":\"coins\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":990000}"));
        BillingClient.catalogue.add(new SkuDetails(
                "{\"productId\":\"noads\",\"price\":\"$2.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":2990000}"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayerContainer container = new UnityPlayerContainer();

        SupportMenu.instance().Init(container);
        GGInAppPurchase iap = GGInAppPurchase.instance();
        iap.onCreate(activity, container);
        iap.startSetup2("", "Example", "", "coins", "noads", false);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("price of coins: " + iap.getFormatedPrice("coins"));
        iap.startPurchaseFlow("coins");
        SupportMenu.instance().showRateApp("play");
        shadowOf(Looper.getMainLooper()).idle();

        MiUtils.init(activity.getApplication());
        MiUtils.onUserAgress(activity);
        MiUtils.login(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
