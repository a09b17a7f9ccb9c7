/*
 * Plain holder for a tag: numeric id, display name and background value.
 */
package com.torvivik.myapplication.constant;

public class TagItem {
    public int tag_id;
    public String tag_name;
    public int tag_bg;
}
