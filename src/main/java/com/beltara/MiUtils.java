/*
 * Wraps the Xiaomi game SDK so the app can start it, pass on the user's consent and require a
 * successful account login. init sets the app credentials, turns off the SDK payment check and
 * starts initialization, and both of its callbacks only log. login starts a login whose result
 * decides whether play can go on. Any result other than 0 leads to exit, which shows a
 * non-cancelable dialog that either ends the process or calls login again, so the user loops
 * between the two until a login returns 0.
 */
package com.beltara;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

/**
 * 小米游戏SDK工具类
 *
 */
public class MiUtils {
    private static String TAG = "MiUtils";

    public static void init(Application application){
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");
        // Set before Init so the SDK starts with payment checking already disabled.
        MiCommplatform.setNeedCheckPayment(false);
        MiCommplatform.Init(application, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> gamingPermissions, int resultCode) {
                Log.e(TAG, "finishInitProcess");
            }

            @Override
            public void onMiSplashEnd() {
                Log.e(TAG, "onMiSplashEnd");
            }
        });
    }

    /**
     * Passes the user's agreement to the SDK instance, tied to the given Activity.
     */
    public static void onUserAgress(Activity activity) {
        MiCommplatform.getInstance().onUserAgreed(activity);

    }

    /**
     * Shown only from the login callback for a non-zero result; runOnUiThread makes sure the
     * dialog is built on the UI thread, whichever thread delivers that callback.
     */
    private static void exit(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                // Not cancelable, so back or an outside touch cannot dismiss it; the user must
                // choose Exit or Login.
                builder.setCancelable(false);
                builder.setMessage("请先登录小米账号！");
                builder.setTitle("提示");
                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Ends the whole process rather than finishing just this Activity.
                        System.exit(0);
                    }
                });
                builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Starts a new login, which can bring this dialog back if that login also
                        // fails.
                        login(activity);
                    }
                });
                builder.create().show();
            }
        });

    }

    /**
     * Result codes are matched as plain ints: only 0 (logged as success) lets the game continue.
     */
    public static void login(final Activity activity){
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            public void finishLoginProcess(int code, MiAccountInfo userInfo) {
                switch (code) {
                    case 0:
                        Log.e(TAG,"登录成功！");
                        break;
                    // -12, -102, -18006 and every other code all call exit; they differ only in
                    // the log text (cancelled, failed, in progress, failed).
                    case -12:
                        Log.e(TAG,"登录取消！");
                        exit(activity);
                        break;
                    case -102:
                        Log.e(TAG,"登录失败！");
                        exit(activity);
                        break;
                    case -18006:
                        Log.e(TAG,"登录进行中！");
                        exit(activity);
                        break;
                    default:
                        Log.e(TAG,"登录失败！");
                        exit(activity);
                        break;
                }
            }
        });
    }


}
