package com.torvivik.myapplication.constant;

public class Global {
    // folder under external storage that holds backups, Images and Records
    public static final String ROOT_FOLDER = "SecretNote";
}
