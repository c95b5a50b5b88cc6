package com.telbenex.unityutil;

/**
 * Sends events (SupportMenu.EVENT_TYPE_...) to the game object "GGNotificationCenter", through
 * the container SupportMenu was given in Init.
 */
public class GGNotificationCenter {
	private static GGNotificationCenter myInstance;

	public static GGNotificationCenter instance() {
		if (myInstance == null)
			myInstance = new GGNotificationCenter();
		return myInstance;
	}

	public void send(String eventType) {
		SupportMenu.instance().unityContainer.UnitySendMessage("GGNotificationCenter", "OnNotification", eventType);
	}
}
