/*
 * Checks SupportMenu under Robolectric. A test shows each dialog and runs its buttons, checks
 * window flags, and checks the store, publisher, like and feedback addresses it builds and opens.
 * Other tests check network state, app facts, and the "No internet connection." dialog that
 * replaces every page it would open while offline. logs is shared with the other test classes: it
 * runs the main looper, then collects what was logged under a tag. Messages sent to Unity are read
 * back from the tag "Unity".
 */
package com.telbenex.unityutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportMenuTest {
    private Activity activity;
    private SupportMenu menu;
    private String pkg;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UnityPlayerContainer hands SupportMenu this activity, so it is set before Init.
        UnityPlayer.currentActivity = activity;
        menu = SupportMenu.instance();
        // SupportMenu is a singleton, so Init runs again each test with a fresh container and this
        // test's activity.
        menu.Init(new UnityPlayerContainer());
        pkg = activity.getPackageName();
    }

    /** Runs what is posted to the main looper, then returns what was logged under the tag. */
    public static List<String> logs(String tag) {
        // Idling first runs anything posted to the main looper, so its log lines exist before they
        // are read. The log keeps every line since the test began, so callers index past earlier
        // lines.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    private String startedUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the next started intent off the queue and gives null when
        // none was started, which offlineShowsTheDialogAndOpensNothing relies on.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private void setNetwork(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null leaves no active network, which is how the tests put the device offline.
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void exitPromptYesFinishesAndNoStays() {
        menu.showExit();
        // Idling runs anything showExit posted, so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit?", shadowOf(dialog).getMessage().toString());
        // The negative button leaves the activity running, and the positive one below finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        menu.showExit();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsTheScreenOn() {
        menu.dissableScreenSleep();
        shadowOf(Looper.getMainLooper()).idle();
        // The bit for FLAG_KEEP_SCREEN_ON must be set among the window's layout flags.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void rateAppOpensTheStoreThenTellsUnity() {
        menu.showRateApp("amazon");
        // The store page opens first; the Rate.Success notice is Unity's first message in this
        // test, so it is at index 0.
        assertEquals("amzn://apps/android?p=" + pkg, startedUrl());
        assertEquals("GGNotificationCenter OnNotification Rate.Success", logs("Unity").get(0));
    }

    @Test
    public void storeAddresses() {
        // Build names match regardless of case ("PLAY", "Samsung").
        assertEquals(SupportMenu.BUILD_TYPE_PLAY, menu.buildTypeFromString("PLAY"));
        assertEquals(SupportMenu.BUILD_TYPE_SAMSUNG, menu.buildTypeFromString("Samsung"));
        // An unknown name and null both fall back to Play.
        assertEquals(SupportMenu.BUILD_TYPE_PLAY, menu.buildTypeFromString("unknown"));
        assertEquals(SupportMenu.BUILD_TYPE_PLAY, menu.buildTypeFromString(null));

        assertEquals("market://details?id=" + pkg, menu.getStoreUrl("play", false));
        assertEquals("amzn://apps/android?p=" + pkg, menu.getStoreUrl("amazon", false));
        assertEquals("samsungapps://ProductDetail/" + pkg, menu.getStoreUrl("samsung", false));
        assertEquals("market://details?id=" + pkg, menu.getStoreUrl("other", false));
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, menu.getStoreUrl("samsung", true));
        // With the Amazon build type, the true flag still gives the amzn address rather than a web
        // one.
        assertEquals("amzn://apps/android?p=" + pkg, menu.getAppStoreUrl(activity, true, SupportMenu.BUILD_TYPE_AMAZON));

        // Publisher addresses follow the same store choice, each with the publisher name ("Pub")
        // appended.
        assertEquals("market://search?q=pub:Pub", menu.getPublisherAppStoreUrl("Pub", SupportMenu.BUILD_TYPE_PLAY));
        assertEquals("amzn://apps/android?s=Pub", menu.getPublisherAppStoreUrl("Pub", SupportMenu.BUILD_TYPE_AMAZON));
        assertEquals("samsungapps://SellerDetail/Pub", menu.getPublisherAppStoreUrl("Pub", SupportMenu.BUILD_TYPE_SAMSUNG));
    }

    @Test
    public void opensAnotherAppsStorePage() {
        menu.openStoreUrl("com.other.game", "samsung");
        assertEquals("samsungapps://ProductDetail/com.other.game", startedUrl());
    }

    @Test
    public void opensThePublishersPage() {
        menu.openPublisherStoreUrl("Pub", "play");
        assertEquals("market://search?q=pub:Pub", startedUrl());
    }

    @Test
    public void tellsWhetherAnAppIsInstalled() {
        // The test app's own package counts as installed; an unknown package does not.
        assertTrue(menu.isAppInstalled(pkg));
        assertFalse(menu.isAppInstalled("com.not.installed"));
    }

    @Test
    public void facebookLikeOpensThePageThenTellsUnity() {
        menu.showFacebookLike();
        assertEquals(menu.getLikeUrl(), startedUrl());
        assertEquals("GGNotificationCenter OnNotification Like.Success", logs("Unity").get(0));
    }

    @Test
    public void opensTheFeedbackPage() {
        menu.showFeedbackWebPage("https://example.com/feedback");
        assertEquals("https://example.com/feedback", startedUrl());
    }

    @Test
    public void networkState() {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(menu.isNetworkConnected());
        assertTrue(menu.isWifiConnected());
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(menu.isWifiConnected());
        // With no active network, both checks are false.
        setNetwork(null);
        assertFalse(menu.isNetworkConnected());
        assertFalse(menu.isWifiConnected());
    }

    @Test
    public void appFacts() {
        assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(),
                menu.getApplicationName(activity));
        assertEquals(pkg, menu.getPackageName());
        assertEquals(activity.getFilesDir().getAbsolutePath(), menu.getInternalPath());
    }

    @Test
    public void offlineShowsTheDialogAndOpensNothing() {
        setNetwork(null);
        // All five of these calls go offline, so each is expected to show its own dialog; that
        // makes five dialogs and no started activity.
        menu.showRateApp("play");
        menu.openStoreUrl("com.other.game", "play");
        menu.openPublisherStoreUrl("Pub", "play");
        menu.showFacebookLike();
        menu.showFeedbackWebPage("https://example.com/feedback");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("No internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // None of the five sends anything to Unity while offline.
        assertTrue(logs("Unity").isEmpty());
    }

    @Test
    public void keptSettingsAreShared() {
        menu.setBuildType(SupportMenu.BUILD_TYPE_SAMSUNG);
        menu.setAppIconUrl("https://example.com/icon.png");
        // The values are read back through instance(), which is the same singleton they were set
        // on.
        assertEquals(SupportMenu.BUILD_TYPE_SAMSUNG, SupportMenu.instance().getBuildType());
        assertEquals("https://example.com/icon.png", SupportMenu.instance().getAppIconUrl());
    }
}
