package net.runelite.launcher;

/**
 * An enum with no constants cannot be instantiated, so it only holds statics.
 */
public enum Constants {;
    public static final String SERVER_NAME = "Apex"; // server name with correct capitalization
    public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase(); // server name but all lowercase
    public static final String SERVER_WEBSITE_SHORT = "gameserver.example"; // server website
}
