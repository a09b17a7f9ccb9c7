/*
 * Shows the notes and folders kept by DBManager and keeps the folder choice, sort orders and menu
 * flags in ConfigManager's static fields, which are persisted to SharedPreferences. onCreate binds
 * the views and listeners once. Each onResume reloads folders first and then notes, applies dark
 * mode and may show the server notice. noteArr and folderArr back two BaseAdapters; every change
 * (search text, folder pick, sort choice, save or delete) reloads from DBManager and calls
 * notifyDataSetChanged. The folder and menu panels are in-layout FrameLayouts shown or hidden by
 * visibility, and the folder and menu buttons hide the other panel before toggling their own.
 */
package com.torvivik.myapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.FolderItem;
import com.torvivik.myapplication.constant.NoteItem;
import com.torvivik.myapplication.constant.UTIL;

import java.util.ArrayList;

/**
 * The note list: the notes of the selected folder, folders, search, delete, the menu settings and
 * the server notice. A note opens in NoteActivity or CheckListActivity with "index" = its id.
 */
public class NoteListActivity extends AppCompatActivity {
    /**
     * Holds the activity itself so the lambdas and anonymous listeners can hand it to DBManager,
     * ConfigManager and UTIL.
     */
    Context ctx;

    /**
     * Dark mode is an overlay layer that SetDarkMode shows or hides; the theme is not changed.
     */
    FrameLayout layout_darkmode;
    TextView tv_folder_name;
    Button btn_folder, btn_menu, btn_new_note, btn_new_checklist;
    EditText et_search;
    ListView lv_note;

    /**
     * Panel toggled by btn_folder; it is also registered with mClick, so a tap on the panel itself
     * hides it.
     */
    FrameLayout popup_folder;
    ListView lv_folder;
    Button btn_folder_add;

    FrameLayout popup_menu;
    CheckBox cb_use_pw, cb_darkmode;
    Button btn_note_sort, btn_folder_sort, btn_tag, btn_config, btn_inform;

    /**
     * Both lists are replaced by fresh DBManager results on each reload, not edited in place; the
     * adapters read these fields on every call, so reassigning them and notifying is enough.
     */
    ArrayList<NoteItem> noteArr = new ArrayList<>();
    ArrayList<FolderItem> folderArr = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        ctx = this;

        // InitLayout must run first because InitListener registers on the views it finds; the
        // adapter fields are already set by their initialisers when onCreate runs.
        InitLayout();
        InitListener();
    }

    // The list is read again whenever a note, tag or settings screen returns here.
    @Override
    protected void onResume() {
        super.onResume();

        // Folders are loaded before notes so SelectFolder has stored the current folder id before
        // the note query runs.
        GetFolderList();
        GetNoteList();
        SetDarkMode(ConfigManager.USE_DARKMODE);
        ShowNotice();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first and leaves the screen only when neither panel is shown.
        if (popup_folder.isShown()) popup_folder.setVisibility(View.GONE);
        else if (popup_menu.isShown()) popup_menu.setVisibility(View.GONE);
        else super.onBackPressed();
    }

    void SetDarkMode(boolean isDark) {
        if (isDark) layout_darkmode.setVisibility(View.VISIBLE);
        else layout_darkmode.setVisibility(View.GONE);
    }

    void InitLayout() {
        layout_darkmode = findViewById(R.id.layout_darkmode);
        tv_folder_name = findViewById(R.id.tv_folder_name);
        btn_folder = findViewById(R.id.btn_folder);
        btn_menu = findViewById(R.id.btn_menu);
        btn_new_note = findViewById(R.id.btn_new_note);
        btn_new_checklist = findViewById(R.id.btn_new_checklist);
        et_search = findViewById(R.id.et_search);
        lv_note = findViewById(R.id.lv_note);

        popup_folder = findViewById(R.id.popup_folder);
        lv_folder = findViewById(R.id.lv_folder);
        btn_folder_add = findViewById(R.id.btn_folder_add);

        popup_menu = findViewById(R.id.popup_menu);
        cb_use_pw = findViewById(R.id.cb_use_pw);
        cb_darkmode = findViewById(R.id.cb_darkmode);
        btn_note_sort = findViewById(R.id.btn_note_sort);
        btn_folder_sort = findViewById(R.id.btn_folder_sort);
        btn_tag = findViewById(R.id.btn_tag);
        btn_config = findViewById(R.id.btn_config);
        btn_inform = findViewById(R.id.btn_inform);

        // Both lists start empty, so nothing is listed until onResume loads them.
        lv_note.setAdapter(mNoteAdapter);
        lv_folder.setAdapter(mFolderAdapter);

        // The boxes are set before InitListener attaches their listeners, so these calls do not
        // write the settings back to preferences.
        cb_use_pw.setChecked(ConfigManager.USE_PW);
        cb_darkmode.setChecked(ConfigManager.USE_DARKMODE);
    }

    void InitListener() {
        btn_folder.setOnClickListener(mClick);
        btn_menu.setOnClickListener(mClick);
        btn_new_note.setOnClickListener(mClick);
        btn_new_checklist.setOnClickListener(mClick);
        btn_folder_add.setOnClickListener(mClick);
        btn_note_sort.setOnClickListener(mClick);
        btn_folder_sort.setOnClickListener(mClick);
        btn_tag.setOnClickListener(mClick);
        btn_config.setOnClickListener(mClick);
        btn_inform.setOnClickListener(mClick);
        popup_folder.setOnClickListener(mClick);
        popup_menu.setOnClickListener(mClick);

        // Each toggle saves the whole menu group at once: both flags, grid, auto backup and both
        // sort orders.
        cb_use_pw.setOnCheckedChangeListener((v, isChecked) -> {
            ConfigManager.USE_PW = isChecked;
            ConfigManager.SetMenuSetting(ctx);
        });
        cb_darkmode.setOnCheckedChangeListener((v, isChecked) -> {
            ConfigManager.USE_DARKMODE = isChecked;
            ConfigManager.SetMenuSetting(ctx);
            SetDarkMode(isChecked);
        });

        // An empty keyword shows the whole folder again.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Runs after every keystroke, so each edit re-queries the database.
            @Override public void afterTextChanged(Editable s) { GetNoteList(); }
        });

        lv_note.setOnItemClickListener((parent, view, position, id) -> {
            NoteItem item = noteArr.get(position);
            // The target screen is chosen by isCheckList; the id goes in "index", which the
            // new-note buttons set to -1.
            Intent intent = new Intent(NoteListActivity.this, item.isCheckList ? CheckListActivity.class : NoteActivity.class);
            intent.putExtra("isChecklist", item.isCheckList);
            intent.putExtra("index", item.id);
            startActivity(intent);
        });

        // Returning true consumes the long press, so no item click follows it.
        lv_note.setOnItemLongClickListener((parent, view, position, id) -> {
            DeleteNote(noteArr.get(position));
            return true;
        });

        lv_folder.setOnItemClickListener((parent, view, position, id) -> {
            // Stores the new selection, hides the panel, then reloads the notes for that folder.
            SelectFolder(position);
            popup_folder.setVisibility(View.GONE);
            GetNoteList();
        });

        lv_folder.setOnItemLongClickListener((parent, view, position, id) -> {
            FolderItem item = folderArr.get(position);
            // Item 0 of the menu renames the folder; any other choice deletes it.
            String[] menu = {getString(R.string.modify), getString(R.string.delete)};
            new AlertDialog.Builder(this).setTitle(item.name).setItems(menu, (dialog, which) -> {
                if (which == 0) ShowFolderNamePopup(item);
                else DeleteFolder(item);
            }).create().show();
            return true;
        });
    }

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps that reach the panel views themselves, rather than a child inside them, close
            // the panel.
            if (view == popup_folder || view == popup_menu) {
                view.setVisibility(View.GONE);
            } else if (view == btn_folder) {
                popup_menu.setVisibility(View.GONE);
                // isShown decides the toggle: a visible panel is hidden, a hidden one shown.
                popup_folder.setVisibility(popup_folder.isShown() ? View.GONE : View.VISIBLE);
            } else if (view == btn_menu) {
                popup_folder.setVisibility(View.GONE);
                popup_menu.setVisibility(popup_menu.isShown() ? View.GONE : View.VISIBLE);
            } else if (view == btn_new_note) {
                // An index of -1 tells NoteActivity that no stored note is being opened.
                startActivity(new Intent(NoteListActivity.this, NoteActivity.class).putExtra("index", -1));
            } else if (view == btn_new_checklist) {
                startActivity(new Intent(NoteListActivity.this, CheckListActivity.class)
                        .putExtra("isChecklist", true).putExtra("index", -1));
            } else if (view == btn_folder_add) {
                ShowFolderNamePopup(null);
            } else if (view == btn_note_sort) {
                // The flag picks which setting the dialog edits: true for notes, false for
                // folders.
                ShowSortPopup(true);
            } else if (view == btn_folder_sort) {
                ShowSortPopup(false);
            } else if (view == btn_tag) {
                popup_menu.setVisibility(View.GONE);
                // The tag screen is started with "from" = 0; the menu panel is hidden first so it
                // is closed on return.
                startActivity(new Intent(NoteListActivity.this, TagActivity.class).putExtra("from", 0));
            } else if (view == btn_config) {
                popup_menu.setVisibility(View.GONE);
                startActivity(new Intent(NoteListActivity.this, ConfigActivity.class));
            } else if (view == btn_inform) {
                popup_menu.setVisibility(View.GONE);
                startActivity(new Intent(NoteListActivity.this, InformActivity.class));
            }
        }
    };

    void GetNoteList() {
        String keyword = et_search.getText().toString();
        // The raw field text is passed on without trimming, so a single space already counts as a
        // search.
        if (keyword.length() == 0) noteArr = DBManager.GetInstance(ctx).GetNoteList(false);
        else noteArr = DBManager.GetInstance(ctx).SearchNoteList(keyword);
        mNoteAdapter.notifyDataSetChanged();
    }

    /**
     * On the first start a default folder is made, so that new notes have a folder. When the
     * selected folder is gone, the first one is selected.
     */
    void GetFolderList() {
        folderArr = DBManager.GetInstance(ctx).GetFolderList();
        // A new FolderItem has id 0, so SaveFolder inserts it; the list is read again to get the
        // row with the id the database gave it.
        if (folderArr.size() == 0) {
            FolderItem item = new FolderItem();
            item.name = getString(R.string.default_folder);
            SaveFolder(item);
            folderArr = DBManager.GetInstance(ctx).GetFolderList();
        }

        // Every folder is scanned and the last match wins; e.g. a stored id of 7 found at index 2
        // gives position 2, and if no folder has id 7 position stays 0 and SelectFolder then
        // stores that folder's id.
        int position = 0;
        for (int i = 0; i < folderArr.size(); i++) {
            if (folderArr.get(i).id == ConfigManager.FOLDER_SELECTED_ID) position = i;
        }
        // SelectFolder indexes folderArr directly, which the default-folder step above is there to
        // keep non-empty.
        SelectFolder(position);
    }

    void SelectFolder(int position) {
        FolderItem item = folderArr.get(position);
        // CURRENT_FOLDER is a list position and FOLDER_SELECTED_ID a database id; a position
        // shifts after a sort or delete, which is why GetFolderList matches on the id.
        ConfigManager.CURRENT_FOLDER = position;
        ConfigManager.FOLDER_SELECTED_ID = item.id;
        ConfigManager.SetFolderIndex(ctx);
        tv_folder_name.setText(item.name);
        // Redraws the folder rows so the green highlight moves to the new selection.
        mFolderAdapter.notifyDataSetChanged();
    }

    // Inserts a new folder, or renames the one whose id is set.
    void SaveFolder(FolderItem item) {
        // The date is stamped on every save, renames included.
        item.date = UTIL.GetCurrentTime();
        item.date_long = System.currentTimeMillis();
        // An id above 0 means a stored folder to update; 0 means a new one to insert.
        if (item.id > 0) DBManager.GetInstance(ctx).UpdateFolderItem(item.id, item);
        else DBManager.GetInstance(ctx).InsertFolderItem(item);
    }

    // A null item adds a folder; otherwise the item is renamed.
    void ShowFolderNamePopup(FolderItem folder) {
        EditText et_name = new EditText(this);
        if (folder != null) et_name.setText(folder.name);

        new AlertDialog.Builder(this).setTitle(getString(R.string.folder_name)).setView(et_name)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    String name = et_name.getText().toString();
                    if (name.length() == 0) {
                        UTIL.ShowMessage(ctx, getString(R.string.insert_name));
                        return;
                    }
                    // A rename changes the passed item in place before saving it.
                    FolderItem item = (folder != null) ? folder : new FolderItem();
                    item.name = name;
                    SaveFolder(item);
                    // Reloading re-selects by id, so the header shows the new name when the
                    // renamed folder is the selected one.
                    GetFolderList();
                })
                .setNegativeButton(getString(R.string.cancel), null).create().show();
    }

    void DeleteFolder(FolderItem folder) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.do_you_want_to_delete_folder))
                .setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                    // The folder's notes go through DeleteNote first, so their checklist rows go with them.
                    ArrayList<NoteItem> notes = new ArrayList<>();
                    for (NoteItem note : DBManager.GetInstance(ctx).GetNoteList(true)) {
                        // The filter runs here in memory, comparing each note's folderIndex with
                        // the folder's database id.
                        if (note.folderIndex == folder.id) notes.add(note);
                    }
                    DBManager.GetInstance(ctx).DeleteNote(notes);
                    // Notes are removed before their folder.
                    DBManager.GetInstance(ctx).DeleteFolder(folder.id);
                    // If the deleted folder was selected its id no longer matches, so the first
                    // folder is picked; deleting the last folder makes a new default folder.
                    GetFolderList();
                    GetNoteList();
                })
                .setNegativeButton(getString(R.string.cancel), null).create().show();
    }

    void DeleteNote(NoteItem note) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.delete_note))
                .setMessage(getString(R.string.if_deleted_note_not_recover))
                .setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                    // DBManager.DeleteNote takes a list, so the single note is wrapped in one.
                    ArrayList<NoteItem> array = new ArrayList<>();
                    array.add(note);
                    DBManager.GetInstance(ctx).DeleteNote(array);
                    GetNoteList();
                })
                .setNegativeButton(getString(R.string.cancel), null).create().show();
    }

    // The six orders 0 to 5 that DBManager reads for notes and folders alike.
    void ShowSortPopup(boolean isNote) {
        // The stored order is pre-checked in the dialog; it is an index into the sort_orders
        // array.
        int current = isNote ? ConfigManager.NOTE_SORT : ConfigManager.FOLDER_SORT;
        new AlertDialog.Builder(this).setTitle(getString(isNote ? R.string.note_sort : R.string.folder_sort))
                .setSingleChoiceItems(R.array.sort_orders, current, (dialog, which) -> {
                    // A tap saves the choice at once and closes the dialog; there is no OK step.
                    if (isNote) ConfigManager.NOTE_SORT = which;
                    else ConfigManager.FOLDER_SORT = which;
                    ConfigManager.SetMenuSetting(ctx);
                    // Folders are reloaded too, because a new order moves folder positions and
                    // SelectFolder must find the selected one again.
                    GetFolderList();
                    GetNoteList();
                    dialog.dismiss();
                }).create().show();
    }

    // Shown once for each newer notice version that MainActivity read from the server.
    void ShowNotice() {
        // Nothing is shown unless the server version is newer; e.g. stored 3 and server 4 shows
        // the notice and stores 4, so the next resume returns here.
        if (ConfigManager.NOTICE_SERVER_VERSION <= ConfigManager.GetNoticeVersion(ctx)) return;
        // The version is stored before the dialog opens, so the notice counts as seen even if it
        // is dismissed.
        ConfigManager.SetNoticeVersion(ctx, ConfigManager.NOTICE_SERVER_VERSION);

        // Only "KO" selects the Korean text; any other language gets the English one.
        String notice = ConfigManager.CURRENT_LANGUAGE.equals("KO") ? ConfigManager.SERVER_NOTICE_KOR : ConfigManager.SERVER_NOTICE_ENG;
        new AlertDialog.Builder(this).setTitle(getString(R.string.notice)).setMessage(notice)
                .setPositiveButton(getString(R.string.ok), null).create().show();
    }

    BaseAdapter mNoteAdapter = new BaseAdapter() {
        @Override
        public int getCount() { return noteArr.size(); }
        @Override
        public Object getItem(int i) { return noteArr.get(i); }
        @Override
        public long getItemId(int i) { return noteArr.get(i).id; }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            // A recycled row view is reused and only its texts are reset.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.notecell, null);
            }
            NoteItem item = noteArr.get(i);
            ((TextView) v.findViewById(R.id.tv_notecell_title)).setText(UTIL.CheckDBString(item.title));
            ((TextView) v.findViewById(R.id.tv_notecell_date)).setText(item.date);
            return v;
        }
    };

    // Folder rows reuse movecell; the selected folder is marked as in NoteActivity's move list.
    BaseAdapter mFolderAdapter = new BaseAdapter() {
        @Override
        public int getCount() { return folderArr.size(); }
        @Override
        public Object getItem(int i) { return folderArr.get(i); }
        @Override
        public long getItemId(int i) { return folderArr.get(i).id; }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.movecell, null);
            }
            FolderItem item = folderArr.get(i);
            TextView textView = v.findViewById(R.id.tv_movecell);
            textView.setText(item.name);
            // The colour is set on every bind, so a recycled row never keeps the green of a folder
            // that is no longer selected.
            textView.setTextColor(ConfigManager.FOLDER_SELECTED_ID == item.id ? Color.GREEN : Color.BLACK);
            return v;
        }
    };
}
