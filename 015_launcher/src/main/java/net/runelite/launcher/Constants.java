/*
 * Holds fixed launcher strings: the server name, its lowercase form, and a short website.
 */
package net.runelite.launcher;

public enum Constants {
	/**
	 * With no constants, this enum cannot be instantiated and only carries static fields.
	 */
	;

	public static final String SERVER_NAME = "Ruin";
	public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();

	public static final String SERVER_WEBSITE_SHORT = "GameServer.example";
}
