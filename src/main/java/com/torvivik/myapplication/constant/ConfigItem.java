/*
 * Plain holder pairing a password string with an email string.
 */
package com.torvivik.myapplication.constant;

public class ConfigItem {
    public String password;
    public String email;
}
