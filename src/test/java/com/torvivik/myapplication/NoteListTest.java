/*
 * Exercises NoteListActivity. It covers the folder panel (add, pick, rename, and delete together
 * with its notes and checklist rows) and search within the selected folder. It also covers
 * confirmed note deletion, menu switches that later starts read back, note and folder sort
 * choices, buttons to other screens, the server notice and opening notes by id. Notes are mostly
 * inserted straight into the database with note(...) and appear only after the list reloads, so
 * several tests keep the ActivityController and call pause().resume(). rows reads the adapter
 * rather than the visible child views.
 */
package com.torvivik.myapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torvivik.myapplication.constant.CheckListItem;
import com.torvivik.myapplication.constant.ConfigItem;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.FolderItem;
import com.torvivik.myapplication.constant.NoteItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class NoteListTest extends AppTest {
    static DBManager db() { return DBManager.GetInstance(RuntimeEnvironment.getApplication()); }

    /**
     * Idles first, so a dialog posted by the last action exists before it is fetched.
     */
    static AlertDialog dlg() { idle(); return (AlertDialog) ShadowDialog.getLatestDialog(); }

    static void item(AlertDialog d, int i) { d.getListView().performItemClick(null, i, i); idle(); }

    /**
     * Passes the child view and the adapter's item id, which are the arguments a real tap hands to
     * the item click listener.
     */
    static void tap(ListView lv, int i) { idle(); lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i)); idle(); }

    /**
     * Calls the long-click listener directly with the same arguments a long press would supply.
     */
    static void hold(ListView lv, int i) { lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), i, lv.getItemIdAtPosition(i)); idle(); }

    /**
     * Depth-first search that returns the first EditText found. It is used to reach the text field
     * inside a dialog's view tree.
     */
    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    static List<String> rows(NoteListActivity a, int id) {
        ListView lv = a.findViewById(id);
        List<String> out = new ArrayList<>();
        // getCount and getItemAtPosition read the adapter, so rows off screen are included too.
        // Each item is either a note or a folder.
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            out.add(o instanceof NoteItem ? ((NoteItem) o).title : ((FolderItem) o).name);
        }
        return out;
    }

    static int note(int folder, String text, boolean isCheck) {
        NoteItem n = new NoteItem();
        n.title = text; n.contents = text; n.date = "2024/01/01 10:00:00"; n.folderIndex = folder; n.isCheckList = isCheck;
        return db().InsertNoteItem(n);
    }

    static String cls(Intent i) { return i.getComponent().getClassName(); }

    @Test
    public void foldersAddPickRenameDeleteAndNewNotesGoToTheSelectedOne() {
        ActivityController<NoteListActivity> c = Robolectric.buildActivity(NoteListActivity.class).setup();
        NoteListActivity a = c.get();
        // A fresh install gets one default folder, and that folder is selected.
        assertEquals(1, db().GetFolderList().size());
        assertEquals(db().GetFolderList().get(0).id, ConfigManager.FOLDER_SELECTED_ID);
        click(a, R.id.btn_folder);
        for (String name : new String[]{"Work", "Home"}) {
            click(a, R.id.btn_folder_add);
            AlertDialog d = dlg();
            edit(d.getWindow().getDecorView()).setText(name);
            ok();
        }
        ListView lv = a.findViewById(R.id.lv_folder);
        for (int i = 1; i <= 2; i++) {
            // Position 0 is the default folder, and positions 1 and 2 are Work and Home in
            // insertion order. The test presses btn_folder again before each pick.
            tap(lv, i);
            click(a, R.id.btn_new_note);
            NoteActivity n = start(NoteActivity.class, next(a));
            ((EditText) n.findViewById(R.id.et_note)).setText("note " + i);
            click(n, R.id.btn_save);
            // Pausing and resuming makes the list reload after the note is saved in the other
            // activity.
            c.pause().resume();
            click(a, R.id.btn_folder);
        }
        tap(lv, 1);
        assertEquals(Arrays.asList("note 1"), rows(a, R.id.lv_note));
        assertEquals("Work", ((TextView) a.findViewById(R.id.tv_folder_name)).getText().toString());
        click(a, R.id.btn_folder);
        tap(lv, 2);
        assertEquals(Arrays.asList("note 2"), rows(a, R.id.lv_note));

        // A long press opens a menu: item 0 renames the folder and item 1 deletes it, with a
        // confirmation.
        hold(lv, 1);
        item(dlg(), 0);
        AlertDialog d = dlg();
        edit(d.getWindow().getDecorView()).setText("Job");
        ok();
        assertEquals(Arrays.asList("Notes", "Job", "Home"), rows(a, R.id.lv_folder));
        // A checklist with one row is placed in the third folder (Home). Deleting that folder must
        // then also remove the checklist rows.
        int list = note(((FolderItem) lv.getItemAtPosition(2)).id, "list", true);
        CheckListItem ci = new CheckListItem();
        ci.content = "leek";
        db().InsertCheckListItemArray(list, new ArrayList<>(Arrays.asList(ci)));
        hold(lv, 2);
        item(dlg(), 1);
        ok();
        assertEquals(Arrays.asList("Notes", "Job"), rows(a, R.id.lv_folder));
        // Only one note remains, because Home's note and checklist were deleted together with the
        // folder.
        assertEquals(1, db().GetNoteList(true).size());
        assertTrue(db().GetCheckListArray(list).isEmpty());

        click(a, R.id.btn_folder);
        tap(lv, 1);
        // The selected id is cleared in memory only. The next MainActivity start reads the stored
        // choice (Job) back, so the new list shows only note 1.
        ConfigManager.FOLDER_SELECTED_ID = 0;
        start(MainActivity.class);
        assertEquals(Arrays.asList("note 1"), rows(start(NoteListActivity.class), R.id.lv_note));
    }

    @Test
    public void searchShowsMatchingNotesOfTheFolderAndClearingShowsAll() {
        NoteListActivity a = start(NoteListActivity.class);
        note(ConfigManager.FOLDER_SELECTED_ID, "apple pie", false);
        note(ConfigManager.FOLDER_SELECTED_ID, "banana", false);
        // Folder 99 does not exist, and its matching note must not appear in the search.
        note(99, "apple tart", false);
        EditText search = a.findViewById(R.id.et_search);
        search.setText("apple");
        assertEquals(Arrays.asList("apple pie"), rows(a, R.id.lv_note));
        search.setText("");
        // Clearing the search shows all notes of the folder. Under the default sort the note
        // inserted later comes first.
        assertEquals(Arrays.asList("banana", "apple pie"), rows(a, R.id.lv_note));
    }

    @Test
    public void deleteNoteAfterConfirmationTakesItsChecklistRows() {
        ActivityController<NoteListActivity> c = Robolectric.buildActivity(NoteListActivity.class).setup();
        NoteListActivity a = c.get();
        int id = note(ConfigManager.FOLDER_SELECTED_ID, "list", true);
        CheckListItem ci = new CheckListItem();
        ci.content = "milk";
        db().InsertCheckListItemArray(id, new ArrayList<>(Arrays.asList(ci)));
        c.pause().resume();
        ListView lv = a.findViewById(R.id.lv_note);
        hold(lv, 0);
        // The negative button cancels the deletion, so the note stays.
        dlg().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, lv.getCount());
        hold(lv, 0);
        ok();
        assertEquals(0, lv.getCount());
        assertTrue(db().GetNoteList(true).isEmpty());
        assertTrue(db().GetCheckListArray(id).isEmpty());
    }

    @Test
    public void menuSettingsAreStoredAndReadAtTheNextStart() {
        NoteListActivity a = start(NoteListActivity.class);
        click(a, R.id.btn_menu);
        click(a, R.id.cb_use_pw);
        // After each click the in-memory flag is set to the opposite value, so MainActivity's
        // choice shows what was stored. The first click turns the lock off, so the list opens. The
        // second click turns it back on with no password, so PasswordActivity opens. Once a
        // password is stored, nothing starts.
        ConfigManager.USE_PW = true;
        MainActivity m = start(MainActivity.class);
        assertEquals(NoteListActivity.class.getName(), cls(next(m)));
        click(a, R.id.cb_use_pw);
        ConfigManager.USE_PW = false;
        assertEquals(PasswordActivity.class.getName(), cls(next(start(MainActivity.class))));
        ConfigItem pw = new ConfigItem();
        pw.password = "1234";
        db().InsertOrReplaceConfigItem(pw);
        m = start(MainActivity.class);
        assertNull(next(m));
        assertFalse(m.isFinishing());

        click(a, R.id.cb_darkmode);
        assertTrue(shown(a, R.id.layout_darkmode));

        for (String t : new String[]{"b", "a", "c"}) note(ConfigManager.FOLDER_SELECTED_ID, t, false);
        for (String t : new String[]{"Zed", "Alpha"}) {
            FolderItem f = new FolderItem();
            f.name = t;
            db().InsertFolderItem(f);
        }
        click(a, R.id.btn_note_sort);
        // Note sort item 4 orders the titles a, b, c.
        item(dlg(), 4);
        assertEquals(Arrays.asList("a", "b", "c"), rows(a, R.id.lv_note));
        click(a, R.id.btn_folder_sort);
        // Folder sort item 5 gives this order for folders created in the order Notes, Zed, Alpha.
        item(dlg(), 5);
        assertEquals(Arrays.asList("Zed", "Notes", "Alpha"), rows(a, R.id.lv_folder));

        // Dark mode and the note sort carry over to screens started afterwards.
        assertTrue(shown(start(NoteActivity.class), R.id.layout_darkmode));
        assertEquals(Arrays.asList("a", "b", "c"), rows(start(NoteListActivity.class), R.id.lv_note));
    }

    @Test
    public void buttonsOpenTagsSettingsAndInformation() {
        NoteListActivity a = start(NoteListActivity.class);
        click(a, R.id.btn_tag);
        Intent i = next(a);
        assertEquals(TagActivity.class.getName(), cls(i));
        // Opened from the list, the tag screen gets from=0.
        assertEquals(0, i.getIntExtra("from", -1));
        click(a, R.id.btn_config);
        assertEquals(ConfigActivity.class.getName(), cls(next(a)));
        click(a, R.id.btn_inform);
        assertEquals(InformActivity.class.getName(), cls(next(a)));
    }

    @Test
    public void serverNoticeShowsOncePerVersionInItsLanguage() {
        // A notice version newer than any shown before opens a dialog holding the text for the
        // current language, English for "EN".
        ConfigManager.NOTICE_SERVER_VERSION = 2;
        ConfigManager.SERVER_NOTICE_ENG = "Hello";
        ConfigManager.SERVER_NOTICE_KOR = "안녕";
        ActivityController<NoteListActivity> c = Robolectric.buildActivity(NoteListActivity.class).setup();
        AlertDialog d = dlg();
        assertEquals("Hello", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.dismiss();
        c.pause().resume();
        start(NoteListActivity.class);
        // The same dialog is still the latest, so version 2 is not shown again on resume or on a
        // new start. Raising the version to 3 with "KO" then shows the Korean text.
        assertSame(d, dlg());
        ConfigManager.NOTICE_SERVER_VERSION = 3;
        ConfigManager.CURRENT_LANGUAGE = "KO";
        start(NoteListActivity.class);
        assertEquals("안녕", ((TextView) dlg().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void tapOpensNoteOrChecklistByIdAndListRefreshesOnReturn() {
        ActivityController<NoteListActivity> c = Robolectric.buildActivity(NoteListActivity.class).setup();
        NoteListActivity a = c.get();
        ListView lv = a.findViewById(R.id.lv_note);
        int text = note(ConfigManager.FOLDER_SELECTED_ID, "text", false);
        int list = note(ConfigManager.FOLDER_SELECTED_ID, "list", true);
        // Notes inserted after setup stay hidden until resume reloads the list.
        assertEquals(0, lv.getCount());
        c.pause().resume();
        // The note inserted later comes first.
        assertEquals(Arrays.asList("list", "text"), rows(a, R.id.lv_note));
        tap(lv, 0);
        Intent i = next(a);
        assertEquals(CheckListActivity.class.getName(), cls(i));
        // Checklists open CheckListActivity and text notes open NoteActivity, each with the note
        // id in "index". The new note button below passes -1.
        assertEquals(list, i.getIntExtra("index", -1));
        tap(lv, 1);
        i = next(a);
        assertEquals(NoteActivity.class.getName(), cls(i));
        assertEquals(text, i.getIntExtra("index", -1));
        click(a, R.id.btn_new_note);
        assertEquals(-1, next(a).getIntExtra("index", 0));
        click(a, R.id.btn_new_checklist);
        assertEquals(CheckListActivity.class.getName(), cls(next(a)));
    }
}
