/*
 * Tests setting and changing the password in PasswordActivity, registering a recovery email and
 * showing password hints in FindActivity, and the text and link of LicenseActivity. Results are
 * checked through toasts, dialog text and the ConfigItem that DBManager stores. Helpers such as s,
 * toast, dialogText, store and go come from the MainFlowTest static import or are inherited.
 */
package com.torvivik.myapplication;



import com.torvivik.myapplication.constant.ConfigItem;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.PasswordManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.torvivik.myapplication.MainFlowTest.*;
import static org.junit.Assert.*;

public class PasswordFindTest extends AppTest {
    /**
     * Fills the old, new and repeat fields, presses save and asserts that the toast equals string
     * resource msg.
     */
    static void save(PasswordActivity p, String old, String pw1, String pw2, int msg) {
        p.et_oldpw.setText(old);
        p.et_newpw.setText(pw1);
        p.et_newpw2.setText(pw2);
        click(p, R.id.btn_save);
        assertEquals(s(msg), toast());
    }

    /**
     * Returns the stored config row; it is null before any password has been saved.
     */
    static ConfigItem stored() {
        return DBManager.GetInstance(null).GetConfigItem();
    }

    @Test
    public void setAndChangePassword() {
        PasswordActivity p = start(PasswordActivity.class);
        // The old-password field is disabled while no password is stored and enabled once one
        // exists.
        assertFalse(p.et_oldpw.isEnabled());
        // The empty-password check comes before the mismatch check, and neither failure writes
        // anything, as the null row confirms.
        save(p, "", "", "ab12", R.string.pw_is_empty);
        save(p, "", "ab12", "ab13", R.string.new_pw_is_wrong);
        assertNull(stored());
        save(p, "", "ab12", "ab12", R.string.pw_saved_complete);
        assertTrue(p.isFinishing());
        assertEquals("ab12", stored().password);

        p = start(PasswordActivity.class);
        assertTrue(p.et_oldpw.isEnabled());
        // A wrong old password is rejected even though the new pair matches; a correct old
        // password with a mismatched pair still leaves "ab12" stored.
        save(p, "ab13", "cd34", "cd34", R.string.old_pw_is_wrong);
        save(p, "ab12", "cd34", "cd35", R.string.new_pw_is_wrong);
        assertEquals("ab12", stored().password);
        save(p, "ab12", "cd34", "cd34", R.string.pw_saved_complete);
        assertEquals("cd34", stored().password);
    }

    @Test
    public void registerEmail() {
        // The string "null" is used as the no-email value, and the find-password button stays
        // disabled until an email is registered.
        store("pw12", "null");
        FindActivity f = start(FindActivity.class);
        assertFalse(f.btn_find_pw.isEnabled());
        // Both malformed addresses are rejected with a toast and no confirmation dialog.
        for (String bad : new String[]{"a@b.c", "abcdef.com"}) {
            f.et_register_email.setText(bad);
            click(f, R.id.btn_register_save);
            assertEquals(s(R.string.abnormal_email_address), toast());
        }
        assertNull(ShadowDialog.getLatestDialog());
        f.et_register_email.setText("me@mail.example");
        click(f, R.id.btn_register_save);
        // A valid address asks for confirmation first; confirming stores the email, keeps the
        // password, locks the field and enables find-password on the next launch.
        assertEquals(s(R.string.want_to_register_email), dialogText());
        ok();
        assertEquals(s(R.string.success_to_register_email), toast());
        assertEquals("me@mail.example", stored().email);
        assertEquals("pw12", stored().password);
        assertFalse(f.et_register_email.isEnabled());
        assertTrue(start(FindActivity.class).btn_find_pw.isEnabled());
    }

    @Test
    public void hintAndHelp() {
        FindActivity f = start(FindActivity.class);
        // The hint shows the first length/2 characters and masks the rest: "ab" shows 1 of 2,
        // "abcd" 2 of 4, "abcdefg" 3 of 7; a single character gives hint_char_length, and "null"
        // means no password.
        String[][] cases = {{"ab", "your password is a*"}, {"abcd", "your password is ab**"},
                {"abcdefg", "your password is abc****"}, {"a", s(R.string.hint_char_length)},
                {"null", "Password is not set"}};
        for (String[] c : cases) {
            PasswordManager.USER_PASSWORD = c[0];
            click(f, R.id.btn_find_hint);
            assertEquals(c[1], dialogText());
        }
        assertEquals("chooser SENDTO mailto:help@mail.example", go(f, R.id.btn_find_help));
    }

    @Test
    public void licenseTextAndIndex() {
        LicenseActivity l = start(LicenseActivity.class);
        assertTrue(l.tv_license.getText().toString().contains("Licensed under the Apache License, Version 2.0"));
        assertEquals("VIEW https://opensource.org/licenses", go(l, R.id.btn_license));
    }
}
