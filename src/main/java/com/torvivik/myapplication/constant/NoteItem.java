/*
 * Mutable holder for one note: text, date as text and as long, folder and tag ids, check flags,
 * and an optional image.
 */
package com.torvivik.myapplication.constant;

import android.graphics.Bitmap;

public class NoteItem {
    public String title;
    public String contents;
    public String date; // 날짜
    public String recName;
    public int id;
    public int folderIndex;
    public boolean isCheckList;
    public boolean bChecked;
    public int tag_id;
    public int nFlag;
    public Bitmap imgBitmap;
    public String imgName;
    public long date_long;
}
