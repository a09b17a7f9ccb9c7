/*
 * Base class for the Robolectric tests. Before each test it closes and deletes the database,
 * clears PasswordManager's cached state and puts the ConfigManager fields back to their defaults.
 * Only after that does it reopen the database. Subclasses then use the static helpers to start
 * activities through the full setup lifecycle. Those helpers also run the main looper after each
 * click, read the latest toast or dialog, and take the intents an activity started.
 */
package com.torvivik.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.PasswordManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: a new database, default settings and no server, as on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The static handle and the singleton would otherwise carry rows from one test into the
        // next. Closing before nulling releases the file before it is deleted.
        if (DBManager.db != null) DBManager.db.close();
        DBManager.db = null;
        DBManager.mDBManager = null;
        new File(DBManager.dbName).delete();
        // The string "null" is the value the tests compare against for no password. MainFlowTest
        // expects USER_PASSWORD to read "null" after a reset code.
        PasswordManager.USER_PASSWORD = "null";
        PasswordManager.USER_EMAIL = "null";
        // pref is a private static field, so it is cleared by reflection. This leaves no
        // preference object from an earlier test cached in it.
        Field pref = PasswordManager.class.getDeclaredField("pref");
        pref.setAccessible(true);
        pref.set(null, null);

        ConfigManager.SetServerAddr("http://localhost:1/");
        ConfigManager.USE_PW = true;
        ConfigManager.USE_DARKMODE = false;
        ConfigManager.IS_PREMIUM_USER = false;
        ConfigManager.IS_ADMIN_MODE = false;
        ConfigManager.IS_AD_CLICKED = false;
        ConfigManager.FOLDER_SELECTED_ID = 0;
        ConfigManager.CURRENT_FOLDER = 0;
        ConfigManager.NOTE_SORT = 0;
        ConfigManager.FOLDER_SORT = 1;
        ConfigManager.CURRENT_BG = ConfigManager.BG_1;
        ConfigManager.CURRENT_COLOR = ConfigManager.COLOR_BLACK;
        ConfigManager.CURRENT_FONT_SIZE = 16;
        ConfigManager.CURRENT_TYPEFACE = ConfigManager.TYPE_DEFAULT;
        ConfigManager.CONFIG_ADS = ConfigManager.ADS_GOOGLE;
        ConfigManager.NOTICE_SERVER_VERSION = 0;
        ConfigManager.SERVER_COUPON = "";
        ConfigManager.SERVER_PASSWORD_RESET = "";
        ConfigManager.CURRENT_LANGUAGE = "EN";
        // Open runs last, after the old file is gone, so each test starts on an empty database.
        DBManager.Open(app);
    }

    static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void idle() {
        // This advances Robolectric's simulated clock by half a second, which runs posted
        // runnables and short delays. It does not wait for real background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Every click is followed by idle so that posted work, toasts and dialogs exist before the
     * test checks them.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity the given one started last, as the launcher would run it. */
    static Intent next(Activity a) {
        // The intent is taken off the shadow's queue. Each call therefore returns the next started
        // activity, or null once none remain.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Presses a button (DialogInterface.BUTTON_…) of the dialog shown last. */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    static void ok() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
