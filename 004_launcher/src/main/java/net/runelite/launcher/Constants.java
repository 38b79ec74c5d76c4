/*
 * Launcher-wide string constants, kept in an enum with no values so it is never instantiated.
 */
package net.runelite.launcher;

public enum Constants
{
    ;
    public static final String SERVER_NAME = "Vorkath";
    /**
     * Lowercased with the JVM default locale, so it follows SERVER_NAME.
     */
    public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
    public static final String SERVER_WEBSITE_SHORT = "github.com/example-org/example-releases";
}
