// Stand-in for the Xiaomi game SDK (a sign-in service not rebuilt here): only what MiUtils calls.
// Init keeps the app info and reports success; onUserAgreed keeps the user's consent in the app's
// preferences; miLogin answers 0 with an account once Init has run and the user has agreed, and
// otherwise -102 (login failed).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;

public class MiCommplatform {
    private static MiCommplatform instance;

    private static final String PREFS_NAME = "MiCommplatform";
    private MiAppInfo appInfo;

    public static MiCommplatform getInstance() {
        if (instance == null)
            instance = new MiCommplatform();
        return instance;
    }

    public static void setNeedCheckPayment(boolean need) {
        // This stand-in takes no payments, so there is nothing to check.
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        getInstance().appInfo = appInfo;
        listener.finishInitProcess(new ArrayList<String>(), 0);
        listener.onMiSplashEnd();
    }

    public void onUserAgreed(Activity activity) {
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("userAgreed", true).apply();
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (appInfo != null && activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("userAgreed", false))
            listener.finishLoginProcess(0, new MiAccountInfo());
        else
            listener.finishLoginProcess(-102, null);
    }
}
