/*
 * Plain data holder pairing a title with a date string.
 */
package com.torvivik.myapplication.constant;

public class HistoryItem {
    public String title;
    public String date; // 날짜
}
