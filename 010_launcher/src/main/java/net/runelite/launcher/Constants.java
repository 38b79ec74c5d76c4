/*
 * Holds the launcher's server name and website constants in an enum that has no instances.
 */
package net.runelite.launcher;

public enum Constants
{
	;

	public static final String SERVER_NAME = "Examplescape";
	/**
	 * Computed once at class load, using the JVM's default locale.
	 */
	public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
	public static final String SERVER_WEBSITE_SHORT = "Examplescape.example";
}
