/*
 * Holds the server name and short website strings shared across the launcher.
 */
package net.runelite.launcher;

/**
 * An enum with no constants cannot be instantiated, so it only holds static fields.
 */
public enum Constants {;	
	public static final String SERVER_NAME = "Examplescape";
	/**
	 * Derived once at class load using the default locale's lowercasing rules.
	 */
	public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
	public static final String SERVER_WEBSITE_SHORT = "Examplescape.example";
	
}
