/*
 * Drives the tag screen through its widgets and checks the tag list stored through DBManager. The
 * tests cover the seeded default row, the name checks and colour choice when adding, and renaming
 * and deleting by long press with row 0 protected. They also check that the screen returns the
 * tapped tag's id when opened in pick mode. The helpers below act on the live list view and edit
 * text, and they rely on the test base for starting screens, clicking and reading toasts.
 */
package com.torvivik.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.TagItem;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TagTest extends AppTest {
    /**
     * Reads the list through the DBManager singleton, so the assertions check what was stored
     * rather than what the list view shows.
     */
    ArrayList<TagItem> tags() { return DBManager.GetInstance(app).GetTagList(); }

    static TextView cell(Activity a, int i) {
        // getChildAt counts laid-out rows from the first visible one. With the two or three tags
        // these tests create, that index equals the tag's position.
        return ((ListView) a.findViewById(R.id.lv_tag)).getChildAt(i).findViewById(R.id.tv_tagcell_tag);
    }

    /**
     * Types the name and presses save, as a user would, so the screen's own checks decide whether
     * the tag is stored or a toast appears.
     */
    static void save(Activity a, String name) {
        ((EditText) a.findViewById(R.id.et_tag_name)).setText(name);
        click(a, R.id.btn_tag_save);
    }

    static void longPress(Activity a, int i) {
        ((ListView) a.findViewById(R.id.lv_tag)).getChildAt(i).performLongClick();
        idle();
    }

    @Test
    public void seedsNoTagOnceAndAddsNamedColouredTag() {
        // The screen is started twice so that the count of 1 below shows the default no-tag row is
        // seeded only once, not on every start.
        start(TagActivity.class);
        TagActivity a = start(TagActivity.class);
        idle();
        assertEquals(1, tags().size());
        assertEquals(a.getString(R.string.no_tag), cell(a, 0).getText().toString());
        click(a, R.id.btn_tag_add);
        assertTrue(shown(a, R.id.popup_tag_name));
        // An empty name is rejected with the insert_name toast.
        save(a, "");
        assertEquals(a.getString(R.string.insert_name), toast());
        // The default tag's own name is also refused, and the count stays at 1.
        save(a, a.getString(R.string.no_tag));
        assertEquals(a.getString(R.string.default_tag_not_allowed_use), toast());
        assertEquals(1, tags().size());
        // Colour 4 is picked first, so the saved tag_bg must map back to that button's drawable.
        click(a, R.id.btn_tag_color_4);
        save(a, "Work");
        assertFalse(shown(a, R.id.popup_tag_name));
        // Index 1 because index 0 is always the seeded default tag.
        TagItem t = tags().get(1);
        assertEquals("Work", t.tag_name);
        // Colours are compared by the resource id each background was created from. The same id
        // must come from ConfigManager's mapping of the stored tag_bg and from the new list row.
        int chosen = shadowOf(a.findViewById(R.id.btn_tag_color_4).getBackground()).getCreatedFromResId();
        assertEquals(chosen, ConfigManager.GetTagBgRect(t.tag_bg));
        assertEquals(chosen, shadowOf(cell(a, 1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void longPressChangesOrDeletesButNotRowZero() {
        TagActivity a = start(TagActivity.class);
        click(a, R.id.btn_tag_add);
        click(a, R.id.btn_tag_color_2);
        save(a, "Home");
        // The colour is captured before the rename so the test can check that renaming keeps it.
        int bg = tags().get(1).tag_bg;
        // A long press on row 0, the default tag, only gives a toast and opens no popup.
        longPress(a, 0);
        assertEquals(a.getString(R.string.default_tag_not_allowed_modify), toast());
        assertFalse(shown(a, R.id.popup_tag_longclick));
        longPress(a, 1);
        assertTrue(shown(a, R.id.popup_tag_longclick));
        click(a, R.id.btn_tag_change);
        // Change reopens the name popup with the current name filled in.
        assertEquals("Home", ((EditText) a.findViewById(R.id.et_tag_name)).getText().toString());
        save(a, "House");
        assertEquals("House", tags().get(1).tag_name);
        assertEquals(bg, tags().get(1).tag_bg);
        // Still two rows, so the rename edited row 1 in place rather than adding a tag.
        assertEquals(2, tags().size());
        longPress(a, 1);
        click(a, R.id.btn_tag_delete);
        // The delete needs a confirmation before the stored list and the list view both drop back
        // to the single default row.
        ok();
        assertEquals(1, tags().size());
        assertEquals(1, ((ListView) a.findViewById(R.id.lv_tag)).getCount());
    }

    @Test
    public void pickModeReturnsTappedTagId() {
        TagActivity m = start(TagActivity.class);
        click(m, R.id.btn_tag_add);
        save(m, "Work");
        ListView lv = m.findViewById(R.id.lv_tag);
        // Opened without a from extra, tapping a row leaves the screen running.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertFalse(m.isFinishing());
        // With from set to 1, a tap on row 1 finishes the screen with RESULT_OK. The tapped tag's
        // id comes back under tag_id, and the default of -1 makes a missing extra fail the check.
        TagActivity a = start(TagActivity.class, new Intent().putExtra("from", 1));
        idle();
        lv = a.findViewById(R.id.lv_tag);
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(tags().get(1).tag_id, shadowOf(a).getResultIntent().getIntExtra("tag_id", -1));
    }
}
