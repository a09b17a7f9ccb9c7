/*
 * Covers the font, background and settings screens. It checks what each font, size and colour
 * button shows in the preview, and that only a save writes the choice into ConfigManager while
 * back leaves the stored values alone. It also checks that only one of the twenty backgrounds
 * shows the selected marker. The settings screen's buttons, its information and support popups,
 * and how back closes a popup before closing the screen are covered too. id looks view ids up by
 * name so numbered buttons can be driven in loops, and bgOf reads which drawable resource a view's
 * background came from.
 */
package com.torvivik.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.torvivik.myapplication.constant.ConfigManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FontBgConfigTest extends AppTest {
    static int id(Activity a, String name) {
        // Resolves ids from names built at runtime, such as "btn_font_type5_1" or "iv_bg_7_click".
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    static int bgOf(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void fontPreviewSaveAndBack() {
        FontActivity a = start(FontActivity.class);
        TextView tv = a.findViewById(R.id.tv_font_preview);
        assertEquals(Typeface.DEFAULT, tv.getTypeface());
        Set<Typeface> faces = new HashSet<>();
        // Sixteen numbered faces plus eight variants make 24 buttons. A set of size 24 shows that
        // each button gives a distinct Typeface.
        for (String n : "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 5_1 5_2 5_3 5_4 6_1 6_2 6_3 6_4".split(" ")) {
            click(a, id(a, "btn_font_type" + n));
            faces.add(tv.getTypeface());
        }
        assertEquals(24, faces.size());
        click(a, R.id.btn_font_size10);
        // Size button 10 is 32 sp, converted to pixels with the display metrics so it matches
        // getTextSize.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, a.getResources().getDisplayMetrics()), tv.getTextSize(), 0.1);
        click(a, R.id.btn_color_18);
        assertEquals(ConfigManager.COLOR_FONT_18, tv.getCurrentTextColor());
        // Preview clicks leave CURRENT_FONT_SIZE at its default of 16 until save.
        assertEquals(16, ConfigManager.CURRENT_FONT_SIZE);
        click(a, R.id.btn_font_save);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        FontActivity b = start(FontActivity.class);
        click(b, R.id.btn_font_type1);
        click(b, R.id.btn_font_size1);
        click(b, R.id.btn_color_white);
        click(b, R.id.btn_font_back);
        assertTrue(b.isFinishing());
        // The values saved by the first screen survive: the last typeface clicked (6_4), size 32
        // and colour 18. Type 1, size 1 and white are dropped by back.
        assertEquals(ConfigManager.TYPE_6_4, ConfigManager.CURRENT_TYPEFACE);
        assertEquals(32, ConfigManager.CURRENT_FONT_SIZE);
        assertEquals(ConfigManager.COLOR_FONT_18, ConfigManager.CURRENT_COLOR);
    }

    @Test
    public void backgroundMarkerPreviewSaveAndNote() {
        BGActivity a = start(BGActivity.class);
        // On opening, no marker is shown, not even for the current BG_1.
        for (int n = 1; n <= 20; n++) assertFalse(shown(a, id(a, "iv_bg_" + n + "_click")));
        click(a, R.id.iv_bg_7);
        click(a, R.id.iv_bg_3);
        // After two picks, only the last one (3) shows its marker.
        for (int n = 1; n <= 20; n++) assertEquals(n == 3, shown(a, id(a, "iv_bg_" + n + "_click")));
        assertEquals(ConfigManager.BG_3, bgOf(a, R.id.layout_bg_preview));
        // The preview changes at once, but CURRENT_BG changes only on save.
        assertEquals(ConfigManager.BG_1, ConfigManager.CURRENT_BG);
        click(a, R.id.btn_bg_save);
        assertTrue(a.isFinishing());
        // The saved background reaches a newly started NoteActivity.
        assertEquals(ConfigManager.BG_3, bgOf(start(NoteActivity.class), R.id.layout_bg_color));

        BGActivity b = start(BGActivity.class);
        click(b, R.id.iv_bg_9);
        click(b, R.id.btn_bg_back);
        assertTrue(b.isFinishing());
        assertEquals(ConfigManager.BG_3, ConfigManager.CURRENT_BG);
    }

    @Test
    public void settingsButtonsAndPopups() {
        ConfigActivity c = start(ConfigActivity.class);
        idle();
        Button update = c.findViewById(R.id.btn_version_update);
        // With the defaults that AppTest sets, the update button carries the rate label.
        assertEquals(c.getString(R.string.rate_us), update.getText().toString());
        click(c, R.id.btn_setting_font);
        assertEquals(FontActivity.class.getName(), next(c).getComponent().getClassName());
        click(c, R.id.btn_setting_bg);
        assertEquals(BGActivity.class.getName(), next(c).getComponent().getClassName());
        click(c, R.id.btn_setting_backup);
        click(c, R.id.btn_setting_load_backup);
        // Backup and load-backup each show the same "coming soon" toast, two toasts in total.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(c.getString(R.string.fuction_will_update_soon), toast());

        assertFalse(shown(c, R.id.layout_inform));
        click(c, R.id.btn_setting_inform);
        assertTrue(shown(c, R.id.layout_inform));
        assertTrue(((TextView) c.findViewById(R.id.tv_inform_version)).getText().toString().endsWith("9.3"));
        click(c, R.id.btn_version_update);
        // Update and, further down, rate both start an intent whose data is the store URI.
        assertEquals(ConfigManager.GOOGLE_PLAY_URI, next(c).getDataString());
        click(c, R.id.btn_popup_blog);
        assertEquals(Intent.ACTION_VIEW, next(c).getAction());
        click(c, R.id.btn_popup_email);
        // Email goes through a chooser, and the inner intent has a mailto URI.
        Intent mail = next(c).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        click(c, R.id.btn_popup_close);
        assertFalse(shown(c, R.id.layout_inform));
        click(c, R.id.btn_setting_inform);
        // Back with a popup open closes only the popup. The screen itself finishes on a later back
        // with no popup, as the end of the test checks.
        c.onBackPressed();
        assertFalse(shown(c, R.id.layout_inform));

        click(c, R.id.btn_support);
        assertTrue(shown(c, R.id.layout_support));
        click(c, R.id.btn_support_ad);
        assertEquals(c.getString(R.string.no_ad_available), toast());
        click(c, R.id.btn_support_rate);
        assertEquals(ConfigManager.GOOGLE_PLAY_URI, next(c).getDataString());
        click(c, R.id.btn_support_close);
        assertFalse(shown(c, R.id.layout_support));
        click(c, R.id.btn_support);
        c.onBackPressed();
        assertFalse(shown(c, R.id.layout_support));
        assertFalse(c.isFinishing());
        c.onBackPressed();
        assertTrue(c.isFinishing());
    }
}
