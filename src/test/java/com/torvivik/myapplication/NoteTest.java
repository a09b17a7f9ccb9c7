/*
 * Drives NoteActivity end to end under Robolectric: writing and saving notes, reopening them,
 * cycling flags, choosing tags and folders, undo and redo, caret buttons, in-text search,
 * pictures, recordings and fonts. Each test acts through view clicks and simulated activity
 * results. It then checks views, toasts, dialogs and the note rows that DBManager returns. The
 * driving helpers (start, click, next, answer, toast, shown, idle) are inherited from AppTest.
 * ConfigManager's static fields hold state within a test, so a value set in one step, such as
 * FOLDER_SELECTED_ID or CURRENT_FONT_SIZE, shapes the steps after it.
 */
package com.torvivik.myapplication;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.FolderItem;
import com.torvivik.myapplication.constant.NoteItem;
import com.torvivik.myapplication.constant.UTIL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NoteTest extends AppTest {
    /**
     * Every database check in this class goes through this DBManager obtained for app.
     */
    DBManager db() { return DBManager.GetInstance(app); }
    static EditText et(Activity a) { return a.findViewById(R.id.et_note); }
    /**
     * Uses the Robolectric shadow of the background drawable to get the resource id it was
     * inflated from, so assertions can compare against R.drawable ids instead of drawable
     * instances.
     */
    static int bg(Activity a, int id) { return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId(); }
    /**
     * Opens an existing note by passing its id in the "index" extra; the checks after each call
     * show the activity reloading that note's text and date.
     */
    NoteActivity open(int id) { return start(NoteActivity.class, new Intent(app, NoteActivity.class).putExtra("index", id)); }
    /**
     * Fails unless exactly one note is listed, so a save that inserts a second row instead of
     * updating the first is caught at every call.
     */
    NoteItem only() { List<NoteItem> l = db().GetNoteList(false); assertEquals(1, l.size()); return l.get(0); }

    @Test
    public void writeSaveReopenEditAndBackAsks() { // 15
        // The controller is kept so the lifecycle can be run to destroy afterwards, which proves
        // that finishing after a save leaves no dialog pending.
        ActivityController<NoteActivity> c = Robolectric.buildActivity(NoteActivity.class).setup();
        NoteActivity a = c.get();
        // An empty note is refused with the insert_note toast and nothing is stored; only() later
        // confirms a single row.
        click(a, R.id.btn_save);
        assertEquals(a.getString(R.string.insert_note), toast());
        // The title is taken from the first line only ("Title"), and the apostrophe checks that
        // quoting survives the database round trip.
        et(a).setText("Title\nbody 'x'");
        click(a, R.id.btn_save);
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        assertNull(ShadowDialog.getLatestDialog());
        NoteItem n = only();
        assertEquals("Title", n.title);
        assertEquals(0, n.folderIndex);
        // The stored date is four digits, two, two, joined by slashes, then a colon-separated
        // time.
        assertTrue(n.date.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        a = open(n.id);
        assertEquals("Title\nbody 'x'", et(a).getText().toString());
        assertEquals(n.date, ((TextView) a.findViewById(R.id.tv_date)).getText().toString());
        // Saving a reopened note updates the same row: only() still sees one note, now titled
        // "New".
        et(a).setText("New\nline");
        click(a, R.id.btn_save);
        assertEquals("New", only().title);
        a = open(n.id);
        et(a).setText("Dropped");
        // Back with unsaved changes opens a prompt; the negative button discards the edit and
        // finishes, so the title stays "New".
        click(a, R.id.btn_back);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertEquals("New", only().title);
        a = open(n.id);
        et(a).setText("Kept");
        // The system back key goes through the same prompt; the positive button saves "Kept".
        a.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Kept", only().title);
    }

    @Test
    public void flagTagFolderMoveAndDelete() { // 16
        // A second folder is inserted so the folder-move popup has a row to pick.
        FolderItem f = new FolderItem();
        f.name = "Other";
        db().InsertFolderItem(f);
        NoteActivity a = start(NoteActivity.class);
        // Seven clicks end on the same drawable as the first, so the flag cycles through six
        // states; the saved nFlag of 1 below is the state after that seventh click.
        int[] flags = {R.drawable.flag_black, R.drawable.flag_green, R.drawable.flag_blue, R.drawable.flag_brown,
                R.drawable.flag_red, R.drawable.flag_white, R.drawable.flag_black};
        for (int flag : flags) { click(a, R.id.btn_flag); assertEquals(flag, bg(a, R.id.btn_flag)); }

        click(a, R.id.btn_tag);
        // The tag button starts an activity whose intent carries "from" = 1; the same intent is
        // reused to start TagActivity and to deliver its result back.
        Intent pick = next(a);
        assertEquals(1, pick.getIntExtra("from", 0));
        TagActivity t = start(TagActivity.class, pick);
        click(t, R.id.btn_tag_add);
        ((EditText) t.findViewById(R.id.et_tag_name)).setText("Work");
        // The new tag "Work" takes color button 20, which later shows as the teal background and
        // white note text.
        click(t, R.id.btn_tag_color_20);
        click(t, R.id.btn_tag_save);
        ((ListView) t.findViewById(R.id.lv_tag)).performItemClick(null, 1, 0);
        // TagActivity's result intent is handed to NoteActivity as though it had returned
        // normally.
        shadowOf(a).receiveResult(pick, RESULT_OK, shadowOf(t).getResultIntent());
        assertEquals(R.drawable.tag_bg_teal_rect, bg(a, R.id.layout_bg_color));
        assertEquals(Color.WHITE, et(a).getCurrentTextColor());
        assertEquals("Work", ((TextView) a.findViewById(R.id.btn_tag)).getText().toString());

        click(a, R.id.btn_change_folder);
        assertTrue(shown(a, R.id.popup_folder_move));
        ((ListView) a.findViewById(R.id.lv_move_folder)).performItemClick(null, 0, 0);
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.folder_change_when_note_save), toast());
        et(a).setText("tagged");
        click(a, R.id.btn_save);
        // After saving, the note is gone from the currently selected folder's list; pointing
        // FOLDER_SELECTED_ID at the first folder of GetFolderList makes it the only note again.
        assertTrue(db().GetNoteList(false).isEmpty());
        ConfigManager.FOLDER_SELECTED_ID = db().GetFolderList().get(0).id;
        NoteItem n = only();
        assertEquals(1, n.nFlag);
        a = open(n.id);
        assertEquals(R.drawable.tag_bg_teal_rect, bg(a, R.id.layout_bg_color));
        click(a, R.id.btn_note_tag);
        // Choosing tag_id 1 from the note's tag button brings back the BG_1 background and black
        // text.
        shadowOf(a).receiveResult(next(a), RESULT_OK, new Intent().putExtra("tag_id", 1));
        assertEquals(ConfigManager.BG_1, bg(a, R.id.layout_bg_color));
        assertEquals(Color.BLACK, et(a).getCurrentTextColor());
        click(a, R.id.btn_note_menu);
        // Trash from the note menu needs confirmation, then deletes the row and finishes the
        // activity.
        click(a, R.id.btn_note_trash);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertTrue(db().GetNoteList(false).isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, for the caret's up and down
    public void undoRedoCaretFindCharsCopyShare() { // 17
        NoteActivity a = start(NoteActivity.class);
        EditText e = et(a);
        // Each setText records an undo state, giving three states in all.
        e.setText("hello");
        e.setText("hello world");
        e.setText("hello world!!");
        String[] steps = {"hello world", "hello", "hello"};
        // The third undo stays on "hello", because undo stops at the oldest state; the redo loop
        // stops the same way at the newest.
        for (String s : steps) { click(a, R.id.btn_undo); assertEquals(s, e.getText().toString()); }
        String[] redo = {"hello world", "hello world!!", "hello world!!"};
        for (String s : redo) { click(a, R.id.btn_redo); assertEquals(s, e.getText().toString()); }

        e.setText("line one\nline two");
        // Offset 12 is column 3 of "line two", since "line one\n" takes 9 characters; up moves to
        // offset 3 in the first line and stays there, and down returns to 12 and stays there.
        e.setSelection(12);
        int[][] moves = {{R.id.btn_direction_up, 3}, {R.id.btn_direction_up, 3}, {R.id.btn_direction_down, 12}, {R.id.btn_direction_down, 12}};
        for (int[] m : moves) { click(a, m[0]); assertEquals(m[1], e.getSelectionStart()); }
        e.setText("abab");
        e.setSelection(0);
        // The left and right buttons clamp at the text bounds: left at 0 stays at 0, and right at
        // the end (4 in "abab") stays at 4.
        click(a, R.id.btn_direction_left);
        assertEquals(0, e.getSelectionStart());
        click(a, R.id.btn_direction_right);
        assertEquals(1, e.getSelectionStart());
        e.setSelection(4);
        click(a, R.id.btn_direction_right);
        assertEquals(4, e.getSelectionStart());

        click(a, R.id.btn_text_search);
        assertTrue(shown(a, R.id.layout_search));
        EditText q = a.findViewById(R.id.et_text_search);
        q.setText("ab");
        e.setSelection(0);
        // Searching "ab" from the caret at 0 selects 0–2, then 2–4; the third press finds nothing
        // further and leaves an empty selection at 0, and the fourth finds the first match again.
        int[][] sel = {{0, 2}, {2, 4}, {0, 0}, {0, 2}};
        for (int[] s : sel) {
            click(a, R.id.btn_search);
            assertArrayEquals(s, new int[]{e.getSelectionStart(), e.getSelectionEnd()});
        }
        q.setText("zz");
        click(a, R.id.btn_search);
        assertEquals(a.getString(R.string.not_found), toast());

        // Opening the characters panel hides the search panel.
        click(a, R.id.btn_characters);
        assertTrue(shown(a, R.id.layout_chars));
        assertFalse(shown(a, R.id.layout_search));
        e.setSelection(1);
        // Character button 1 inserts "!" at the caret (offset 1) and leaves the caret just after
        // it, at 2.
        click(a, R.id.btn_char_1);
        assertEquals("a!bab", e.getText().toString());
        assertEquals(2, e.getSelectionStart());

        click(a, R.id.btn_note_menu);
        click(a, R.id.btn_note_copy);
        ClipboardManager cb = a.getSystemService(ClipboardManager.class);
        assertEquals("a!bab", cb.getPrimaryClip().getItemAt(0).getText().toString());
        click(a, R.id.btn_share);
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent carrying the note
        // text.
        Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("a!bab", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pictureViewerShareRemove() throws Exception { // 18
        NoteActivity a = start(NoteActivity.class);
        // Without storage permission no picker starts and a dialog appears instead; the negative
        // button dismisses it before permissions are granted.
        click(a, R.id.btn_note_pic);
        assertNull(next(a));
        answer(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        click(a, R.id.btn_note_pic);
        Intent pick = next(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2200×1100 PNG is registered under the picked URI so that the content resolver returns
        // real image bytes.
        Bitmap.createBitmap(2200, 1100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick, RESULT_OK, new Intent().setData(uri));
        assertTrue(shown(a, R.id.layout_note_image));
        et(a).setText("pic");
        click(a, R.id.btn_save);
        NoteItem n = only();
        // The picture is written under UTIL.GetImagePath() with the file name stored in the note's
        // imgName.
        File img = new File(UTIL.GetImagePath(), n.imgName);
        assertTrue(img.exists());

        byte[] saved = java.nio.file.Files.readAllBytes(img.toPath());
        a = open(n.id);
        et(a).setText("pic 2");
        click(a, R.id.btn_save);
        // Saving again without changing the picture leaves the stored file byte for byte the same,
        // so edits to the text do not rewrite the image.
        assertArrayEquals(saved, java.nio.file.Files.readAllBytes(img.toPath()));
        a = open(n.id);
        click(a, R.id.iv_note_image);
        assertTrue(shown(a, R.id.layout_viewer_pic));
        Bitmap v = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_viewer_pic)).getDrawable()).getBitmap();
        // The viewer shows a 550×1100 bitmap for the 2200×1100 source.
        assertEquals(550, v.getWidth());
        assertEquals(1100, v.getHeight());
        click(a, R.id.btn_viewer_share);
        Uri shared = next(a).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing from the viewer sends the fixed content URI ending in images/image.jpg as
        // EXTRA_STREAM inside the chooser intent.
        assertEquals("content://com.torvivik.myapplication/images/image.jpg", shared.toString());
        click(a, R.id.btn_viewer_close);
        // A long click opens a delete prompt once the looper idles; confirming removes the file
        // and resets ImgName to the empty string.
        a.findViewById(R.id.iv_note_image).performLongClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(img.exists());
        assertEquals("", a.ImgName);
    }

    @Test
    public void recordPlayDeleteAndFont() throws Exception { // 18
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        NoteActivity a = start(NoteActivity.class);
        // With checkActivities(true), starting an intent that nothing resolves fails, which
        // produces the not_found_record_player toast; turning it off lets the intent be captured.
        shadowOf(app).checkActivities(true);
        click(a, R.id.btn_note_record);
        assertEquals(a.getString(R.string.not_found_record_player), toast());
        shadowOf(app).checkActivities(false);
        click(a, R.id.btn_note_record);
        Intent rec = next(a);
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, rec.getAction());
        File src = new File(app.getCacheDir(), "rec.m4a");
        try (FileOutputStream o = new FileOutputStream(src)) { o.write(new byte[]{1, 2, 3}); }
        Uri uri = Uri.parse("content://recorder/1");
        shadowOf(a).receiveResult(rec, RESULT_OK, new Intent().setData(uri));
        // With no cursor registered for the URI, the returned recording cannot be resolved to a
        // file, giving failed_record.
        assertEquals(a.getString(R.string.failed_record), toast());
        // This cursor resolves the URI to src's path through column 0, so the second result can
        // find the file.
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String c) { return 0; }
            @Override public String getString(int i) { return src.getPath(); }
            @Override public void close() { }
        });
        shadowOf(a).receiveResult(rec, RESULT_OK, new Intent().setData(uri));

        assertTrue(shown(a, R.id.btn_rec_exist));
        // The recording is moved: the source is deleted and exactly one copy appears under
        // UTIL.GetRecordPath().
        assertFalse(src.exists());
        File[] copies = new File(UTIL.GetRecordPath()).listFiles();
        assertEquals(1, copies.length);
        click(a, R.id.btn_rec_exist);
        Intent play = next(a);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // A long click plus confirmation deletes the copied file and hides the play button.
        a.findViewById(R.id.btn_rec_exist).performLongClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(copies[0].exists());
        assertFalse(shown(a, R.id.btn_rec_exist));

        click(a, R.id.btn_font);
        Intent font = next(a);
        assertEquals(FontActivity.class.getName(), font.getComponent().getClassName());
        // FontActivity is not run, so these ConfigManager fields are set directly; a RESULT_OK
        // result then applies the monospace typeface, size 30 and red text to the editor.
        ConfigManager.CURRENT_TYPEFACE = ConfigManager.TYPE_MONOSPACE;
        ConfigManager.CURRENT_FONT_SIZE = 30;
        ConfigManager.CURRENT_COLOR = ConfigManager.COLOR_RED;
        shadowOf(a).receiveResult(font, RESULT_OK, new Intent());
        assertEquals(Typeface.MONOSPACE, et(a).getTypeface());
        assertEquals(30f, et(a).getTextSize(), 0.1f);
        assertEquals(ConfigManager.COLOR_RED, et(a).getCurrentTextColor());
    }
}
