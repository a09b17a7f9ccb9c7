/*
 * Tests MainActivity, the entry screen. It checks where the screen sends the user according to the
 * stored lock setting and admin flag. It also checks how the password field accepts, rejects or
 * acts on special typed codes, and what the dev button and the find, register and email links do.
 * store writes the password row to the database, and login types into et_pw and presses login. go
 * turns the intent the activity started last into a short label so assertions compare plain
 * strings.
 */
package com.torvivik.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torvivik.myapplication.constant.ConfigItem;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.PasswordManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class MainFlowTest extends AppTest {
    static String s(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    static void store(String pw, String email) {
        ConfigItem c = new ConfigItem();
        c.password = pw;
        c.email = email;
        // GetInstance is passed null here and relies on the instance that AppTest opened before
        // the test.
        DBManager.GetInstance(null).InsertOrReplaceConfigItem(c);
    }

    static void login(MainActivity a, String pw) {
        a.et_pw.setText(pw);
        click(a, R.id.btn_login);
    }

    // clicks the view (if any) and names what was started
    static String go(Activity a, int id) {
        if (id != 0) click(a, id);
        Intent i = next(a);
        if (i == null) return null;
        String pre = "";
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
            i = i.getParcelableExtra(Intent.EXTRA_INTENT);
            pre = "chooser ";
        }
        // A component such as ...myapplication.NoteListActivity becomes "NoteListActivity",
        // because the greedy pattern removes everything up to the last dot. An intent without a
        // component becomes its short action plus the decoded data, for example "SENDTO
        // mailto:...".
        return pre + (i.getComponent() != null ? i.getComponent().getClassName().replaceAll(".*\\.", "")
                : i.getAction().replace("android.intent.action.", "") + " " + android.net.Uri.decode("" + i.getData()));
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startGoesByLockAndAdmin() {
        // SetMenuSetting stores USE_PW as false, and the in-memory value is then set back to true.
        // Skipping the lock therefore shows that MainActivity reads the stored value.
        ConfigManager.USE_PW = false;
        ConfigManager.SetMenuSetting(app);
        ConfigManager.USE_PW = true;
        MainActivity a = start(MainActivity.class);
        assertEquals("NoteListActivity", go(a, 0));
        assertTrue(a.isFinishing());

        ConfigManager.USE_PW = true;
        ConfigManager.SetMenuSetting(app);
        a = start(MainActivity.class);
        // With the lock on and no password stored, the screen opens PasswordActivity with a toast
        // and stays open.
        assertEquals("PasswordActivity", go(a, 0));
        assertEquals(s(R.string.pw_not_found), toast());
        assertFalse(a.isFinishing());

        // A stored admin flag sends the user to the list even with the lock on and no password.
        ConfigManager.SetAdmin(app, true);
        ConfigManager.IS_ADMIN_MODE = false;
        a = start(MainActivity.class);
        assertEquals("NoteListActivity", go(a, 0));
        assertTrue(a.isFinishing());
        // MainActivity was started three times in this test, so a count of 3 shows that each start
        // adds one.
        assertEquals(3, ConfigManager.GetOpenCount(app));
    }

    @Test
    public void loginChecksPassword() {
        store("1234", "null");
        MainActivity a = start(MainActivity.class);
        // With a stored password, the user stays on the login screen and nothing is started.
        assertNull(go(a, 0));
        login(a, "");
        // Empty input gives a prompt toast. showedToast checks that the toast appeared, not that
        // it was the last one.
        assertTrue(ShadowToast.showedToast(s(R.string.input_password)));
        login(a, "12");
        assertEquals(s(R.string.pw_is_wrong), toast());
        assertNull(go(a, 0));
        login(a, "1234");
        assertEquals("NoteListActivity", go(a, 0));
        assertTrue(a.isFinishing());

        DBManager.GetInstance(app).RemovePassword();
        a = start(MainActivity.class);
        // This drains the intent started on create, and the reset clears earlier toasts. After
        // that, the checks below see only what this login caused: no password is found, so the
        // user is sent to register.
        go(a, 0);
        ShadowToast.reset();
        login(a, "1234");
        assertEquals("PasswordActivity", go(a, 0));
        assertEquals(s(R.string.pw_not_found), toast());
    }

    @Test
    public void typedCodes() {
        store("1234", "null");
        ConfigManager.SERVER_PASSWORD_RESET = "reset_abc123";
        MainActivity a = start(MainActivity.class);
        // A code that differs from SERVER_PASSWORD_RESET is treated as a wrong password and leaves
        // the stored one untouched.
        login(a, "reset_abc999");
        assertEquals(s(R.string.pw_is_wrong), toast());
        assertEquals("1234", DBManager.GetInstance(app).GetConfigItem().password);
        DBManager.GetInstance(app).RemovePassword();
        // A password also kept, encrypted, in the "account" preferences is read into USER_PASSWORD
        // when MainActivity starts.
        app.getSharedPreferences("account", 0).edit().putString("password", PasswordManager.GetEncryptedString("old1")).commit();
        a = start(MainActivity.class);
        assertEquals("old1", PasswordManager.USER_PASSWORD);
        // Typing the exact reset code clears that password, so after the next start USER_PASSWORD
        // reads "null".
        login(a, "reset_abc123");
        a = start(MainActivity.class);
        assertEquals("null", PasswordManager.USER_PASSWORD);
        // This code opens the list and turns on admin mode. CheckAdmin still returns true after
        // the in-memory flag is cleared, which shows the admin state was stored.
        login(a, "ADMIN_PASSWORD_PLACEHOLDER");
        assertEquals("NoteListActivity", go(a, 0));
        ConfigManager.IS_ADMIN_MODE = false;
        assertTrue(ConfigManager.CheckAdmin(app));
    }

    @Test
    public void devButtonAndLinks() {
        store("1234", "null");
        MainActivity a = start(MainActivity.class);
        a.et_pw.setText("abc");
        // With three characters nothing is shown. With four, the dev button shows a dialog whose
        // message ends with a fixed code.
        click(a, R.id.btn_dev);
        assertNull(ShadowDialog.getLatestDialog());
        a.et_pw.setText("abcd");
        click(a, R.id.btn_dev);
        assertTrue(dialogText().endsWith(" : fd_udf112"));
        assertEquals("FindActivity", go(a, R.id.btn_find));
        assertEquals("PasswordActivity", go(a, R.id.btn_register));
        assertEquals("chooser SENDTO mailto:support@notes.example", go(a, R.id.btn_main_email));
    }
}
