/*
 * Drives CheckListActivity through adding, ticking, editing, swiping, deleting and dragging rows,
 * and through the back dialog. It also covers flag, tag and folder choices, copy and share text,
 * the font screen result and note deletion. Each step checks both the list view and what the
 * database holds afterwards. seed writes a checklist straight to the database, and open starts the
 * activity with an "index" extra holding a note id, or -1 for a new list. stored renders the saved
 * rows as text for comparison. The fixed screen height sets the layout that rowY and the touch
 * coordinates depend on.
 */
package com.torvivik.myapplication;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.torvivik.myapplication.constant.*;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The height qualifier fixes the list's size, and the row positions used for touches follow from
 * that size.
 */
@Config(qualifiers = "h640dp")
public class CheckListTest extends AppTest {
    DBManager db() { return DBManager.GetInstance(app); }

    static CheckListActivity open(int index) {
        // An index of -1 opens a new checklist, and any other value is the id of a stored note.
        CheckListActivity a = start(CheckListActivity.class, new Intent().putExtra("index", index));
        idle();
        return a;
    }

    static void add(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edit_checklist_add)).setText(text);
        click(a, R.id.btn_checklist_add);
    }

    /**
     * getChildAt counts visible children only, so i works as a position only while the list is
     * scrolled to the top.
     */
    static View row(Activity a, int i, int id) {
        return ((ListView) a.findViewById(R.id.lv_edit)).getChildAt(i).findViewById(id);
    }

    static String rows(Activity a) {
        String s = "";
        // Builds text such as "milk,eggs,", with a comma after every visible row, including the
        // last.
        for (int i = 0; i < ((ListView) a.findViewById(R.id.lv_edit)).getChildCount(); i++)
            s += ((TextView) row(a, i, R.id.tv_dragcell)).getText() + ",";
        return s;
    }

    static boolean struck(Activity a, int i) {
        // A checked row is drawn with strike-through, so this paint flag is how the tests read
        // tick state from the view.
        return (((TextView) row(a, i, R.id.tv_dragcell)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    static void touch(Activity a, int action, float x, float y) {
        // Events go straight to the list with down and event times of 0 and no meta state. The
        // list's own touch handling decides whether the gesture is a swipe, a drag or a tap.
        a.findViewById(R.id.lv_edit).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static float rowY(Activity a, int i) {
        View r = ((ListView) a.findViewById(R.id.lv_edit)).getChildAt(i);
        // Returns the vertical centre of row i in list coordinates. For example, a row spanning 0
        // to 100 gives 50.
        return r.getTop() + r.getHeight() / 2f;
    }

    /** Slides row i by dx, then taps the menu button at x. */
    static void slideTap(Activity a, int i, int dx, float x) {
        // A down at the middle, a move by dx and an up slide the row sideways, then a second down
        // and up at x tap the button the slide uncovered. The tests below use a positive dx with x
        // near the left edge to reach modify. They use a negative dx with x near the right edge to
        // reach delete.
        float w = a.findViewById(R.id.lv_edit).getWidth(), y = rowY(a, i);
        touch(a, MotionEvent.ACTION_DOWN, w / 2, y);
        touch(a, MotionEvent.ACTION_MOVE, w / 2 + dx, y);
        touch(a, MotionEvent.ACTION_UP, w / 2 + dx, y);
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        touch(a, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    String stored(int id) {
        String s = "";
        // Each item is written as its content, then "+" if checked, then its sort value. For
        // example, "milk+0,eggs1,".
        for (CheckListItem c : db().GetCheckListArray(id)) s += c.content + (c.isChecked ? "+" : "") + c.sort + ",";
        return s;
    }

    /** A stored checklist "List" whose first item is checked. */
    int seed(String... items) {
        NoteItem n = new NoteItem();
        n.title = n.contents = "List";
        n.isCheckList = true;
        int id = db().InsertNoteItem(n);
        ArrayList<CheckListItem> arr = new ArrayList<>();
        for (String s : items) {
            CheckListItem c = new CheckListItem();
            c.content = s;
            // Only the first item is checked, and sort follows the argument order starting from 0.
            c.isChecked = arr.isEmpty();
            c.sort = arr.size();
            arr.add(c);
        }
        db().InsertCheckListItemArray(id, arr);
        return id;
    }

    @Test
    public void newChecklistAddsChecksAndSaves() {
        NoteItem old = new NoteItem();
        // An older note is stored first. With NOTE_SORT set to 2 below, the test expects the
        // checklist saved just now at index 0, ahead of this note dated a minute earlier.
        old.date_long = System.currentTimeMillis() - 60000;
        db().InsertNoteItem(old);
        CheckListActivity a = open(-1);
        ((EditText) a.findViewById(R.id.edit_title)).setText("Shop");
        // Empty text is refused with a toast and adds no row.
        add(a, "");
        assertEquals(a.getString(R.string.insert_checklist), toast());
        add(a, "milk");
        add(a, "eggs");
        assertEquals("milk,eggs,", rows(a));
        row(a, 0, R.id.check_dragcell).performClick();
        assertTrue(struck(a, 0));
        row(a, 1, R.id.check_dragcell).performClick();
        // Two clicks check and then uncheck, so row 1 ends without strike-through.
        row(a, 1, R.id.check_dragcell).performClick();
        assertFalse(struck(a, 1));
        click(a, R.id.btn_save);
        assertTrue(a.isFinishing());
        ConfigManager.NOTE_SORT = 2;
        NoteItem n = db().GetNoteList(false).get(0);
        assertTrue(n.isCheckList);
        assertEquals("Shop", n.title);
        // Sort values 0 and 1 follow the list order, and only milk carries "+".
        assertEquals("milk+0,eggs1,", stored(n.id));
    }

    @Test
    public void reopenModifyDeleteDragAndSaveOrder() {
        int id = seed("a", "b", "c", "d");
        CheckListActivity a = open(db().GetNoteList(false).get(0).id);
        assertEquals("a,b,c,d,", rows(a));
        assertTrue(struck(a, 0));
        // Sliding row 0 right and tapping near the left edge loads "a" into the edit field and
        // relabels the add button as modify. The next add then replaces row 0 instead of
        // appending.
        slideTap(a, 0, 60, 20);
        assertEquals("a", ((EditText) a.findViewById(R.id.edit_checklist_add)).getText().toString());
        assertEquals(a.getString(R.string.modify), ((Button) a.findViewById(R.id.btn_checklist_add)).getText().toString());
        add(a, "A");
        assertEquals("A,b,c,d,", rows(a));
        // Sliding row 1 ("b") left and tapping near the right edge deletes it.
        slideTap(a, 1, -60, a.findViewById(R.id.lv_edit).getWidth() - 20);
        assertEquals("A,c,d,", rows(a));
        // The drag starts 5 px inside the top-left corner of row 2's handle. Subtracting the
        // list's window position converts that point to list coordinates. Moving through row 1 to
        // row 0's centre and releasing puts "d" on top.
        View handle = row(a, 2, R.id.iv_dragcell);
        int[] at = new int[2], lv = new int[2];
        handle.getLocationInWindow(at);
        a.findViewById(R.id.lv_edit).getLocationInWindow(lv);
        float hx = at[0] - lv[0] + 5, y0 = rowY(a, 0);
        touch(a, MotionEvent.ACTION_DOWN, hx, at[1] - lv[1] + 5);
        touch(a, MotionEvent.ACTION_MOVE, hx, rowY(a, 1));
        touch(a, MotionEvent.ACTION_MOVE, hx, y0);
        touch(a, MotionEvent.ACTION_UP, hx, y0);
        idle();
        assertEquals("d,A,c,", rows(a));
        click(a, R.id.btn_save);
        // Saving renumbers sort by position, giving d0, A+1 and c2. "A" keeps the check that seed
        // gave the first item.
        assertEquals("d0,A+1,c2,", stored(id));
    }

    @Test
    public void backAsksAfterTitleOrTickChange() {
        int id = seed("a", "b");
        CheckListActivity a = open(id);
        ((EditText) a.findViewById(R.id.edit_title)).setText("Renamed");
        // With an unsaved title change, back shows a confirm dialog instead of finishing. The
        // positive answer then saves.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        ok();
        assertEquals("Renamed", db().GetNote(id).title);
        a = open(id);
        // Ticking row b on its own also counts as a change. After saving, both a (checked by seed)
        // and b are checked.
        row(a, 1, R.id.check_dragcell).performClick();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        ok();
        assertEquals("a+0,b+1,", stored(id));
    }

    @Test
    public void flagTagAndFolderApplyOnSave() {
        int id = seed("a");
        FolderItem f = new FolderItem();
        f.name = "Work";
        db().InsertFolderItem(f);
        TagItem t = new TagItem();
        t.tag_name = "Home";
        t.tag_bg = 5;
        db().InsertTagItem(t);
        CheckListActivity a = open(id);
        // The flag is pressed eight times, and the saved nFlag of 2 checked below shows that the
        // presses wrap around instead of counting up.
        for (int i = 0; i < 8; i++) click(a, R.id.btn_flag);
        click(a, R.id.btn_tag);
        Intent pick = next(a);
        // Opened from a checklist, the tag picker gets from=1. NoteListTest sees 0 when the picker
        // is opened from the list.
        assertEquals(1, pick.getIntExtra("from", 0));
        // The result is fed back as if tag id 1, the tag inserted above, was picked. The button
        // then shows its name, and the background becomes the rect drawable for its tag_bg of 5.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("tag_id", 1));
        assertEquals("Home", ((Button) a.findViewById(R.id.btn_tag)).getText().toString());
        assertEquals(ConfigManager.GetTagBgRect(5), shadowOf(a.findViewById(R.id.layout_bg_color).getBackground()).getCreatedFromResId());
        click(a, R.id.btn_change_folder);
        ((ListView) a.findViewById(R.id.lv_move_folder)).performItemClick(null, 0, 0);
        idle();
        ok();
        assertEquals(a.getString(R.string.folder_change_when_note_save), toast());
        click(a, R.id.btn_save);
        NoteItem n = db().GetNote(id);
        assertEquals(2, n.nFlag);
        assertEquals(1, n.tag_id);
        assertEquals(db().GetFolderList().get(0).id, n.folderIndex);
    }

    @Test
    public void copyShareHelpFontAndDelete() {
        // A new, empty checklist has nothing to share, so only a toast appears.
        click(open(-1), R.id.btn_share);
        assertEquals(app.getString(R.string.no_contents), toast());
        int id = seed("a", "b");
        CheckListActivity a = open(id);
        click(a, R.id.btn_note_menu);
        assertTrue(shown(a, R.id.layout_note_menu));
        click(a, R.id.btn_note_copy);
        // The copied text is the title, then one line per item. The first item, checked by seed,
        // gets a different marker from the unchecked one.
        String text = "List\n \u25b6  a\n \u25b7  b\n";
        ClipboardManager cb = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        assertEquals(text, cb.getPrimaryClip().getItemAt(0).getText().toString());
        click(a, R.id.btn_share);
        // Sharing goes through a chooser whose inner intent is an ACTION_SEND carrying the same
        // text as the clipboard.
        Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        click(a, R.id.btn_help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        click(a, R.id.btn_font);
        ShadowActivity.IntentForResult font = shadowOf(a).getNextStartedActivityForResult();
        // The font screen is started for a result with request code 200. When the result arrives,
        // the activity applies CURRENT_FONT_SIZE, so the 30 set here shows up as the title's text
        // size.
        assertEquals(200, font.requestCode);
        ConfigManager.CURRENT_FONT_SIZE = 30;
        shadowOf(a).receiveResult(font.intent, Activity.RESULT_OK, new Intent());
        assertEquals(30f, ((TextView) a.findViewById(R.id.edit_title)).getTextSize(), 0.1);
        // Trash asks first. After OK the activity finishes, and both the note and its checklist
        // rows are gone.
        click(a, R.id.btn_note_trash);
        ok();
        assertTrue(a.isFinishing());
        assertTrue(db().GetNoteList(false).isEmpty());
        assertTrue(db().GetCheckListArray(id).isEmpty());
    }
}
