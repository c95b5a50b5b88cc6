package com.beltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.telbenex.unityutil.SupportMenuTest.logs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiUtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts from this init, which logs two lines first, so the login's own message
        // sits at index 2.
        MiUtils.init(activity.getApplication());
    }

    @Test
    public void initThenConsentThenLogin() {
        MiUtils.onUserAgress(activity);
        MiUtils.login(activity);
        assertEquals(List.of("finishInitProcess", "onMiSplashEnd", "登录成功！"), logs("MiUtils"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedLoginAsksAgainUntilItSucceeds() {
        MiUtils.login(activity);
        assertEquals("登录失败！", logs("MiUtils").get(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先登录小米账号！", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        MiUtils.onUserAgress(activity);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("登录成功！", logs("MiUtils").get(3));
        assertFalse(dialog.isShowing());
    }
}
