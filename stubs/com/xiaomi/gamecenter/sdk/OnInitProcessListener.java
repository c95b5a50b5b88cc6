// Stand-in for the Xiaomi game SDK (a sign-in service not rebuilt here): only what MiUtils calls.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> gamingPermissions, int resultCode);

    void onMiSplashEnd();
}
