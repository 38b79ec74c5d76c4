/*
 * Holds the launcher's fixed name strings, with a lowercase copy derived once at class load.
 */
package net.runelite.launcher;

public enum Constants {
    /**
     * With no constants listed, the enum cannot be instantiated.
     */
    ;

    public static final String SERVER_NAME = "Harrowfen_Client";
    public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
    public static final String SERVER_WEBSITE_SHORT = "Brightmoor.example";

}
