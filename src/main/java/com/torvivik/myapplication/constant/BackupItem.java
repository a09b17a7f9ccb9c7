/*
 * Plain holder for one backup entry's date, folder and file paths.
 */
package com.torvivik.myapplication.constant;

public class BackupItem {
    public String date;
    public String folder_name;
    public String folder_path;
    public String file_path;
}
