package com.telbenex.unityutil;

import android.app.Activity;

/**
 * What the plug-in needs of the Unity game: its activity, and a way to answer its scripts.
 */
public interface InAppUnityContainer {
	Activity getActivity();

	void UnitySendMessage(String objectName, String methodName, String message);
}
