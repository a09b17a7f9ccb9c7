/*
 * Holds process-wide settings as static fields, shared by every screen that imports it. Field
 * initialisers give the values in use until a Get… call replaces them from the "config"
 * preferences, and each Get… passes the field's current value as its default, so a missing key
 * keeps that value. A static initialiser builds the server file addresses when the class is first
 * used. Helpers map font numbers to Typefaces and tag colour indices to drawables, and tell
 * whether a tag background needs white text.
 */
package com.torvivik.myapplication.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;

import com.torvivik.myapplication.R;

import java.util.UUID;

/**
 * Shared settings and constants. Each Set… that takes a Context stores its values in the "config"
 * SharedPreferences (SetUserID keeps an id stored before); the matching Get…, or CheckAdmin, reads
 * them back into these fields, except GetOpenCount and GetNoticeVersion, which return the stored
 * number. SetServerAddr only sets the four server addresses.
 */
public class ConfigManager {
    // 설정 값
    public static int CURRENT_BG = R.drawable.bg_1;
    /**
     * An ARGB colour int, saved under "font_color" by SetFontItem.
     */
    public static int CURRENT_COLOR = Color.BLACK;
    public static int CURRENT_FONT_SIZE = 16;
    public static int CURRENT_TYPEFACE = 0;
    /**
     * A position in the folder list, saved together with FOLDER_SELECTED_ID, which holds the
     * folder's database id.
     */
    public static int CURRENT_FOLDER = 0;
    public static int FOLDER_SELECTED_ID = 0;
    /**
     * Defaults are index 1 for folders and 0 for notes until GetMenuSetting reads stored values.
     */
    public static int FOLDER_SORT = 1;
    public static int NOTE_SORT = 0;
    public static int TITLE_LINE_LENGTH = 1;

    /**
     * The password flag starts true and keeps that value until a stored one is read or written.
     */
    public static boolean USE_PW = true;
    public static boolean USE_DARKMODE = false;
    public static boolean USE_GRID = false;
    public static boolean USE_AUTO_BACKUP = false;

    /**
     * Compared with "KO" to pick the notice language.
     */
    public static String CURRENT_LANGUAGE = "EN";
    public static boolean IS_ADMIN_MODE = false;
    public static boolean IS_PREMIUM_USER = false;
    public static boolean IS_DEBUG_MODE = false;
    public static boolean IS_ONESTORE_VERSION = false;

    /**
     * Empty until SetUserID loads or creates an id.
     */
    public static String USER_ID = "";
    public static String LOCAL_VERSION = "";
    public static String STORE_VERSION = "";
    public static int APP_OPEN_COUNT = 0;
    public static int WINDOW_WIDTH = 0;
    public static int WINDOW_HEIGHT = 0;

    // 광고
    public static final int ADS_GOOGLE = 0;
    /**
     * The ADS_ numbers are the values CONFIG_ADS holds.
     */
    public static final int ADS_ADFIT = 1;
    public static final int ADS_FACEBOOK = 2;
    public static int CONFIG_ADS = ADS_GOOGLE;

    // Google's sample ad unit ids, which never serve paid ads
    public static final String ADMOB_BANNER_BG = "ca-app-pub-3940256099942544/6300978111";
    public static final String ADMOB_BANNER_FONT = "ca-app-pub-3940256099942544/6300978111";
    public static final String ADMOB_BANNER_TAG = "ca-app-pub-3940256099942544/6300978111";
    public static final String AD_IMAGE_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String AD_TEST_IMAGE_ID = "ca-app-pub-3940256099942544/5224354917";

    public static int AD_VIEW_COUNT = 0;
    public static int AD_CLICK_COUNT = 0;
    public static String AD_CLICK_DATE = "";
    public static String AD_CLICK_MONTH = "";
    public static boolean IS_AD_CLICKED = false;
    public static int AD_SHOW_PERCENT = 100;
    public static int AD_GOOGLE_PERCENT = 100;

    // 서버: the four files come from the server named by the "notes.server" system property
    public static String CONFIG_ADDR;
    public static String NOTICE_ADDR;
    public static String USER_ADDR;
    public static String VERSION_ADDR;

    static {
        SetServerAddr(System.getProperty("notes.server", "http://localhost:8000/"));
    }

    /**
     * With the server version at 0 and nothing stored, ShowNotice shows nothing.
     */
    public static int NOTICE_SERVER_VERSION = 0;
    public static String SERVER_NOTICE_KOR = "";
    public static String SERVER_NOTICE_ENG = "";
    public static String SERVER_COUPON = "";
    public static String SERVER_PASSWORD_RESET = "";

    public static final String GOOGLE_PLAY_URI = "market://details?id=com.torvivik.myapplication";
    public static final String ONE_STORE_URI = "onestore://common/product/com.torvivik.myapplication";

    // 폰트
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SERIF = 1;
    public static final int TYPE_MONOSPACE = 2;
    public static final int TYPE_CASUAL = 3;
    public static final int TYPE_CURSIVE = 4;
    public static final int TYPE_HUMAN = 5;
    public static final int TYPE_MAPO_GOLDEN = 6;
    public static final int TYPE_MAPO_DACAPO = 7;
    public static final int TYPE_MAPO_NARU = 8;
    public static final int TYPE_MAPO_BACKPACKING = 9;
    public static final int TYPE_MAPO_FLOWER = 10;
    public static final int TYPE_MAPO_PEACEFUL = 11;
    public static final int TYPE_NEXON_GOTHIC = 12;
    public static final int TYPE_NEXON_BAZZI = 13;
    public static final int TYPE_NEXON_FOOTBALL_GOTHIC = 14;
    public static final int TYPE_NEXON_MAPLESTORY = 15;
    public static final int TYPE_5_1 = 16;
    public static final int TYPE_5_2 = 17;
    public static final int TYPE_5_3 = 18;
    public static final int TYPE_5_4 = 19;
    public static final int TYPE_6_1 = 20;
    public static final int TYPE_6_2 = 21;
    public static final int TYPE_6_3 = 22;
    public static final int TYPE_6_4 = 23;

    // asset files of TYPE_HUMAN .. TYPE_6_4, in that order
    static final String[] FONT_FILES = {"human", "mapo_golden", "mapo_dacapo", "mapo_naru", "mapo_backpacking",
            "mapo_flower", "mapo_peaceful", "nexon_gothic", "nexon_bazzi", "nexon_football_gothic", "nexon_maplestory",
            "abscissa", "alpha_thin", "architext", "black_chancery", "gooddog", "hoffmanhand", "segan", "steel_city_comic"};

    // 글자 색
    public static final int COLOR_BLACK = 0xFF000000;
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    public static final int COLOR_RED = 0xFFFF0000;
    public static final int COLOR_YELLOW = 0xFFFFD700;
    public static final int COLOR_GREEN = 0xFF008000;
    public static final int COLOR_BLUE = 0xFF0000FF;
    public static final int COLOR_PURPLE = 0xFF800080;
    public static final int COLOR_BROWN = 0xFFA52A2A;
    public static final int COLOR_DARKORANGE = 0xFFFF8C00;
    public static final int COLOR_DARKRED = 0xFF8B0000;
    public static final int COLOR_INDIANRED = 0xFFCD5C5C;
    public static final int COLOR_LIGHTBLUE = 0xFFADD8E6;
    public static final int COLOR_LIGHTCYAN = 0xFFE0FFFF;
    public static final int COLOR_PEACH = 0xFFFFDAB9;
    public static final int COLOR_STEELBLUE = 0xFF4682B4;
    public static final int COLOR_FONT_16 = 0xFF808080;
    public static final int COLOR_FONT_17 = 0xFF2F4F4F;
    public static final int COLOR_FONT_18 = 0xFFFF1493;
    public static final int COLOR_FONT_19 = 0xFF00CED1;
    public static final int COLOR_FONT_20 = 0xFF556B2F;

    // 배경
    public static final int BG_1 = R.drawable.bg_1;
    public static final int BG_2 = R.drawable.bg_2;
    public static final int BG_3 = R.drawable.bg_3;
    public static final int BG_4 = R.drawable.bg_4;
    public static final int BG_5 = R.drawable.bg_5;
    public static final int BG_6 = R.drawable.bg_6;
    public static final int BG_7 = R.drawable.bg_7;
    public static final int BG_8 = R.drawable.bg_8;
    public static final int BG_9 = R.drawable.bg_9;
    public static final int BG_10 = R.drawable.bg_10;
    public static final int BG_11 = R.drawable.bg_11;
    public static final int BG_12 = R.drawable.bg_12;
    public static final int BG_13 = R.drawable.bg_13;
    public static final int BG_14 = R.drawable.bg_14;
    public static final int BG_15 = R.drawable.bg_15;
    public static final int BG_16 = R.drawable.bg_16;
    public static final int BG_17 = R.drawable.bg_17;
    public static final int BG_18 = R.drawable.bg_18;
    public static final int BG_19 = R.drawable.bg_19;
    public static final int BG_20 = R.drawable.bg_20;
    public static final int BG_BLACK = R.drawable.bg_black;

    // 태그: the stored tag_bg is an index into TAG_BG_RECT; 0 and 1 are the blank (no colour) tag
    public static final int TAG_BG_DEFAULT = R.drawable.tag_bg_steelblue_rect;
    /**
     * 22 entries, indices 0 to 21; index 20 is the same steelblue rect as TAG_BG_DEFAULT.
     */
    static final int[] TAG_BG_RECT = {R.drawable.tag_bg_blank_rect, R.drawable.tag_bg_blank_rect,
            R.drawable.tag_bg_white_rect, R.drawable.tag_bg_beige_rect, R.drawable.tag_bg_darkorange_rect,
            R.drawable.tag_bg_darkred_rect, R.drawable.tag_bg_ghostwhite_rect, R.drawable.tag_bg_indianred_rect,
            R.drawable.tag_bg_khaki_rect, R.drawable.tag_bg_lightblue_rect, R.drawable.tag_bg_lightcyan_rect,
            R.drawable.tag_bg_lightgrey_rect, R.drawable.tag_bg_lightyellow_rect, R.drawable.tag_bg_limegreen_rect,
            R.drawable.tag_bg_palevioletred_rect, R.drawable.tag_bg_peachpuff_rect, R.drawable.tag_bg_plum_rect,
            R.drawable.tag_bg_saddlebrown_rect, R.drawable.tag_bg_slateblue_rect, R.drawable.tag_bg_snow_rect,
            R.drawable.tag_bg_steelblue_rect, R.drawable.tag_bg_teal_rect};
    // rects dark enough to need white text
    static final int[] TAG_BG_DARK = {R.drawable.tag_bg_blank_white_rect, R.drawable.tag_bg_darkred_rect,
            R.drawable.tag_bg_indianred_rect, R.drawable.tag_bg_palevioletred_rect, R.drawable.tag_bg_saddlebrown_rect,
            R.drawable.tag_bg_slateblue_rect, R.drawable.tag_bg_steelblue_rect, R.drawable.tag_bg_teal_rect};

    public static int GetTagBgRect(int index) {
        // Out-of-range indices such as -1 or 22 give the blank rect instead of throwing.
        if (index < 0 || index >= TAG_BG_RECT.length) return R.drawable.tag_bg_blank_rect;
        return TAG_BG_RECT[index];
    }

    public static int GetTagBgRectIndex(int rect) {
        // The scan starts at 1, so the blank rect comes back as 1, never 0; a rect not in the
        // table also gives 1. E.g. the teal rect gives 21.
        for (int i = 1; i < TAG_BG_RECT.length; i++) {
            if (TAG_BG_RECT[i] == rect) return i;
        }
        return 1;
    }

    public static int GetTagFontColor(int rect) {
        // Linear scan: white text only for rects listed as dark, black for all others.
        for (int dark : TAG_BG_DARK) {
            if (dark == rect) return Color.WHITE;
        }
        return Color.BLACK;
    }

    // the note is coloured with the tag's own rect
    public static int GetTagBgColor(int rect) {
        return rect;
    }

    public static Typeface GetTypeFace(Context ctx, int type) {
        // TYPE_DEFAULT has no case of its own; it reaches the default branch and gets
        // Typeface.DEFAULT from the range check.
        switch (type) {
            case TYPE_SERIF: return Typeface.SERIF;
            case TYPE_MONOSPACE: return Typeface.MONOSPACE;
            case TYPE_CASUAL: return Typeface.create("casual", Typeface.NORMAL);
            case TYPE_CURSIVE: return Typeface.create("cursive", Typeface.NORMAL);
            default:
                if (type < TYPE_HUMAN || type > TYPE_6_4) return Typeface.DEFAULT;
                // E.g. TYPE_NEXON_GOTHIC (12) gives index 7 and loads "fonts/nexon_gothic.ttf"
                // from the assets.
                return Typeface.createFromAsset(ctx.getAssets(), "fonts/" + FONT_FILES[type - TYPE_HUMAN] + ".ttf");
        }
    }

    /**
     * Every setting lives in this one private file, looked up again on each call.
     */
    static SharedPreferences Pref(Context ctx) {
        return ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void SetUserID(Context ctx) {
        // A new UUID is made and stored only when none is saved, so the id stays the same across
        // launches.
        USER_ID = Pref(ctx).getString("user_id", "");
        if (USER_ID.length() == 0) {
            USER_ID = UUID.randomUUID().toString();
            Pref(ctx).edit().putString("user_id", USER_ID).apply();
        }
    }

    public static void SetAdmin(Context ctx, boolean isAdmin) {
        IS_ADMIN_MODE = isAdmin;
        // The field changes at once; apply() writes to disk in the background.
        Pref(ctx).edit().putBoolean("admin", isAdmin).apply();
    }

    public static boolean CheckAdmin(Context ctx) {
        // Reloads the flag from storage into the field and returns it; false when never set.
        IS_ADMIN_MODE = Pref(ctx).getBoolean("admin", false);
        return IS_ADMIN_MODE;
    }

    public static void SetPremium(Context ctx, boolean isPremium) {
        IS_PREMIUM_USER = isPremium;
        Pref(ctx).edit().putBoolean("premium", isPremium).apply();
    }

    public static void GetPremium(Context ctx) {
        IS_PREMIUM_USER = Pref(ctx).getBoolean("premium", false);
    }

    public static void SetMenuSetting(Context ctx) {
        // All six menu values go in one edit, so they are saved together.
        Pref(ctx).edit().putBoolean("use_pw", USE_PW).putBoolean("use_darkmode", USE_DARKMODE)
                .putBoolean("use_grid", USE_GRID).putBoolean("use_auto_backup", USE_AUTO_BACKUP)
                .putInt("note_sort", NOTE_SORT).putInt("folder_sort", FOLDER_SORT).apply();
    }

    public static void GetMenuSetting(Context ctx) {
        SharedPreferences pref = Pref(ctx);
        // The current field values are the defaults, so on a first run the initialiser values
        // stay.
        USE_PW = pref.getBoolean("use_pw", USE_PW);
        USE_DARKMODE = pref.getBoolean("use_darkmode", USE_DARKMODE);
        USE_GRID = pref.getBoolean("use_grid", USE_GRID);
        USE_AUTO_BACKUP = pref.getBoolean("use_auto_backup", USE_AUTO_BACKUP);
        NOTE_SORT = pref.getInt("note_sort", NOTE_SORT);
        FOLDER_SORT = pref.getInt("folder_sort", FOLDER_SORT);
    }

    public static void SetFontItem(Context ctx) {
        Pref(ctx).edit().putInt("font_typeface", CURRENT_TYPEFACE).putInt("font_size", CURRENT_FONT_SIZE)
                .putInt("font_color", CURRENT_COLOR).apply();
    }

    public static void GetFontItem(Context ctx) {
        SharedPreferences pref = Pref(ctx);
        CURRENT_TYPEFACE = pref.getInt("font_typeface", CURRENT_TYPEFACE);
        CURRENT_FONT_SIZE = pref.getInt("font_size", CURRENT_FONT_SIZE);
        CURRENT_COLOR = pref.getInt("font_color", CURRENT_COLOR);
    }

    public static void SetBGItem(Context ctx) {
        Pref(ctx).edit().putInt("bg", CURRENT_BG).apply();
    }

    public static void GetBGItem(Context ctx) {
        CURRENT_BG = Pref(ctx).getInt("bg", CURRENT_BG);
    }

    public static void SetFolderIndex(Context ctx) {
        // Position and id are saved in the same edit so they stay paired.
        Pref(ctx).edit().putInt("folder_index", CURRENT_FOLDER).putInt("folder_id", FOLDER_SELECTED_ID).apply();
    }

    public static void GetFolderIndex(Context ctx) {
        CURRENT_FOLDER = Pref(ctx).getInt("folder_index", CURRENT_FOLDER);
        FOLDER_SELECTED_ID = Pref(ctx).getInt("folder_id", FOLDER_SELECTED_ID);
    }

    public static void SetLineLength(Context ctx) {
        Pref(ctx).edit().putInt("line_length", TITLE_LINE_LENGTH).apply();
    }

    public static void GetLineLength(Context ctx) {
        TITLE_LINE_LENGTH = Pref(ctx).getInt("line_length", TITLE_LINE_LENGTH);
    }

    public static void SetAdViewCount(Context ctx) {
        Pref(ctx).edit().putInt("ad_view_count", AD_VIEW_COUNT).apply();
    }

    public static void GetAdViewCount(Context ctx) {
        AD_VIEW_COUNT = Pref(ctx).getInt("ad_view_count", AD_VIEW_COUNT);
    }

    // a click (or a closed ad) is kept with its day: ads stay hidden for the rest of that day
    public static void SetAdClick(Context ctx) {
        // Stamps today's day and month; AD_CLICK_COUNT is saved as currently held and is not
        // counted up here.
        AD_CLICK_DATE = UTIL.GetToday();
        AD_CLICK_MONTH = UTIL.GetMonth();
        IS_AD_CLICKED = true;
        Pref(ctx).edit().putInt("ad_click_count", AD_CLICK_COUNT).putString("ad_click_date", AD_CLICK_DATE)
                .putString("ad_click_month", AD_CLICK_MONTH).apply();
    }

    public static void GetAdClick(Context ctx) {
        SharedPreferences pref = Pref(ctx);
        AD_CLICK_COUNT = pref.getInt("ad_click_count", AD_CLICK_COUNT);
        AD_CLICK_DATE = pref.getString("ad_click_date", AD_CLICK_DATE);
        AD_CLICK_MONTH = pref.getString("ad_click_month", AD_CLICK_MONTH);
        // Recomputed on each load: true only when the stored day equals today, so it turns false
        // on the next day.
        IS_AD_CLICKED = AD_CLICK_DATE.equals(UTIL.GetToday());
    }

    public static void SetOpenCount(Context ctx, int count) {
        Pref(ctx).edit().putInt("open_count", count).apply();
    }

    public static int GetOpenCount(Context ctx) {
        // 0 when no count has been saved yet.
        return Pref(ctx).getInt("open_count", 0);
    }

    // the notice version last shown to the user
    public static int GetNoticeVersion(Context ctx) {
        return Pref(ctx).getInt("notice_version", 0);
    }

    public static void SetNoticeVersion(Context ctx, int version) {
        Pref(ctx).edit().putInt("notice_version", version).apply();
    }

    public static void SetServerAddr(String addr) {
        // Plain concatenation of the base address with each file name.
        CONFIG_ADDR = addr + "config.txt";
        NOTICE_ADDR = addr + "notice.txt";
        USER_ADDR = addr + "user.txt";
        VERSION_ADDR = addr + "version.txt";
    }
}
