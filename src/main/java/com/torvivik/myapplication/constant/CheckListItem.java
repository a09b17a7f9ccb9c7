/*
 * Plain holder for one checklist row, tied to its note by note_id.
 */
package com.torvivik.myapplication.constant;

public class CheckListItem {
    public int check_id;
    public int note_id;
    public String content;
    public boolean isChecked;
    public int sort;
}
