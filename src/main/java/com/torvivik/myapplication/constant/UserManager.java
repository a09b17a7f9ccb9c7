/*
 * Holds three static string arrays, which stay null until other code assigns them.
 */
package com.torvivik.myapplication.constant;

public class UserManager {
    public static String [] UNREGISTERED_USER;

    public static String [] BLOCK_USER;

    public static String [] REGISTERED_USER;


}
