/*
 * Opens each of twelve screens with dark mode switched on and checks that each one except
 * ConfigActivity shows its dark-mode layer.
 */
package com.torvivik.myapplication;

import android.app.Activity;
import android.view.View;

import com.torvivik.myapplication.constant.ConfigManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SmokeTest extends AppTest {
    @Test
    public void everyScreenOpensAndShowsDarkMode() {
        // The static flag is set before the loop, so every screen started below runs with it
        // already on; nothing here resets it.
        ConfigManager.USE_DARKMODE = true;
        Class<?>[] all = {MainActivity.class, NoteListActivity.class, NoteActivity.class, CheckListActivity.class,
                PasswordActivity.class, FindActivity.class, LicenseActivity.class, ConfigActivity.class,
                InformActivity.class, TagActivity.class, FontActivity.class, BGActivity.class};
        for (Class<?> c : all) {
            Activity a = start((Class<Activity>) c);
            idle();
            View dark = a.findViewById(R.id.layout_darkmode);
            // ConfigActivity is exempt from the check, and the simple class name is the message,
            // so a failure names the screen. A screen without the view fails with a null pointer
            // instead.
            if (c != ConfigActivity.class) assertEquals(c.getSimpleName(), View.VISIBLE, dark.getVisibility());
        }
    }
}
