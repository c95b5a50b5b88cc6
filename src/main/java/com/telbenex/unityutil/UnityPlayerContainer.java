package com.telbenex.unityutil;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The container the game creates and hands to SupportMenu.Init and GGInAppPurchase.onCreate:
 * Unity's current activity, and messages sent through Unity's player.
 */
public class UnityPlayerContainer implements InAppUnityContainer {
	public Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	public void UnitySendMessage(String objectName, String methodName, String message) {
		UnityPlayer.UnitySendMessage(objectName, methodName, message);
	}
}
