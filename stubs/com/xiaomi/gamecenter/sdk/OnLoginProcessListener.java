// Stand-in for the Xiaomi game SDK (a sign-in service not rebuilt here): only what MiUtils calls.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo userInfo);
}
