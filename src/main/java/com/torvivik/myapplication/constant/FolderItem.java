/*
 * Plain holder for one folder row; NoteListActivity treats id 0 as not yet stored.
 */
package com.torvivik.myapplication.constant;

public class FolderItem {
    public int id;
    public String date; // 날짜
    public String name;
    public String etc;
    public int etc2;
    public long date_long;
}
