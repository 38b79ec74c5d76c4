/*
 * Shared server name and website strings, held in an enum with no constants.
 */
package net.runelite.launcher;

public enum Constants
{
	/**
	 * The semicolon ends the empty constant list so fields can follow.
	 */
	;

	public static final String SERVER_NAME = "Sample";
	public static final String SERVER_NAME_LOWERCASE = "sampleserver";
	public static final String SERVER_WEBSITE_SHORT = "sampleserver.example";
}
