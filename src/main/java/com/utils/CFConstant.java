/*
 * Mutable static flags, all false until set, shared by every reader in the process.
 */
package com.utils;

/**
 * Which server the app talks to; set from the config host by the login screens.
 */
public class CFConstant {

    public static boolean isInternalDevelopmentApp = false;

    public static boolean isUSServer = false;

    public static boolean isLargeServer = false;
}
