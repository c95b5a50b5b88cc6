// Stand-in for the Xiaomi game SDK (a sign-in service not rebuilt here): only what MiUtils calls.
// The account a successful login hands back; MiUtils reads nothing of it.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
}
