/*
 * Edits a single note: it loads the note from the database when launched with a note index, or
 * starts a blank one when the index is -1. The user can type, undo and redo, search, insert
 * characters from a panel, move the caret, pick a flag, tag, folder and font, and attach one image
 * and one recording. onCreate runs its setup steps in a fixed order: views are looked up before
 * the folder list and listeners use them, the font is loaded before InitSetting applies it, and
 * GetNote fills ImgName and RecName before InitImage and InitRec read them. Other screens are
 * started for results, and onActivityResult routes their replies by request code: 100 tag, 200
 * font, 300 picked image, 400 recording. SaveNote builds a NoteItem from the shared fields and
 * either updates or inserts it, unsaved changes are found by comparing the editor text with
 * initString, and confirmations other than the folder move go through ShowDialogMsg.
 */
package com.torvivik.myapplication;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.FolderItem;
import com.torvivik.myapplication.constant.NoteItem;
import com.torvivik.myapplication.constant.TagItem;
import com.torvivik.myapplication.constant.UTIL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NoteActivity extends AppCompatActivity {
    /**
     * ctx and act both refer to this activity; act is the one passed to ActivityCompat from inside
     * a dialog callback, where this is the listener.
     */
    Context ctx;
    Activity act;

    Handler mHandler = new Handler();
    /**
     * Set from grantExternalStoragePermission on each picture or record tap, and set true when the
     * write request with code 1 is granted.
     */
    boolean bWritePermit = false;

    /**
     * Bitmap of the attached image, decoded either from the stored file in InitImage or from the
     * gallery pick; null when there is none, and the viewer and share actions then do nothing.
     */
    Bitmap ImgBitmap = null;
    /**
     * File name of the attached image inside UTIL.GetImagePath(); throughout the class a length
     * over 6 counts as attached and the empty string as none.
     */
    public String ImgName = "";

    /**
     * Source file of a fresh recording, set only by the code 400 result just before SaveRecFile
     * copies it.
     */
    File RecFile;
    /**
     * File name of the recording inside UTIL.GetRecordPath(), with the same over-6-characters rule
     * as ImgName.
     */
    String RecName = "";

    float mScaleFactor = 1.0f;
    int SCREEN_WIDTH = 0;
    int SCREEN_HEIGHT = 0;

    /**
     * Position in undoRedoQueue of the text now shown; undo moves it down, redo moves it up, and
     * each new snapshot sets it to the last slot.
     */
    int undoRedoIndex = 0;
    /**
     * Set just before undo or redo calls setText so the text watcher skips that one change instead
     * of storing it as a snapshot.
     */
    boolean bUndoRedo = false;

    /**
     * Append-only list of text snapshots; no entry is removed while the screen is open.
     */
    ArrayList<String> undoRedoQueue;

    ArrayList<FolderItem> folderArr = new ArrayList<FolderItem>();
    ArrayList<String> moveArr = new ArrayList<String>();

    AdView mAdView;
    AdView mAdView2;
    FrameLayout layout_ad;

    ClipboardManager clipboard;

    Typeface Current_Typeface;

    ScaleGestureDetector scaleGestureDetector;

    FrameLayout layout_direction;
    LinearLayout layout_direction_root;
    Button btn_direction_left;
    Button btn_direction_right;
    Button btn_direction_up;
    Button btn_direction_down;

    Button btn_text_search;
    FrameLayout layout_search;
    EditText et_text_search;
    Button btn_search;

    Button btn_characters;
    LinearLayout layout_chars;
    TextView btn_char_1;
    TextView btn_char_2;
    TextView btn_char_3;
    TextView btn_char_4;
    TextView btn_char_5;
    TextView btn_char_6;
    TextView btn_char_7;
    TextView btn_char_8;
    TextView btn_char_9;
    TextView btn_char_10;
    TextView btn_char_11;
    TextView btn_char_12;
    TextView btn_char_13;
    TextView btn_char_14;
    TextView btn_char_15;
    TextView btn_char_16;
    TextView btn_char_17;
    TextView btn_char_18;
    TextView btn_char_19;
    TextView btn_char_20;
    TextView btn_char_21;
    TextView btn_char_22;
    TextView btn_char_23;
    TextView btn_char_24;
    TextView btn_char_25;
    TextView btn_char_26;
    TextView btn_char_27;
    TextView btn_char_28;
    TextView btn_char_29;
    TextView btn_char_30;
    TextView btn_char_31;
    TextView btn_char_32;
    TextView btn_char_33;
    TextView btn_char_34;
    TextView btn_char_35;
    TextView btn_char_36;

    LinearLayout layout_note_body;
    FrameLayout layout_darkmode;
    ConstraintLayout layout_note_root;
    FrameLayout layout_top;
    FrameLayout layout_bg_color;
    Button btn_back;
    Button btn_save;
    Button btn_flag;
    Button btn_note_menu;
    EditText et_note;
    TextView tv_date;

    Button btn_tag;
    Button btn_rec_exist;
    Button btn_note_pic;
    Button btn_note_record;
    Button btn_note_tag;
    FrameLayout layout_note_image;
    ImageView iv_note_image;

    FrameLayout layout_viewer_pic;
    ImageView iv_viewer_pic;
    Button btn_viewer_close;
    Button btn_viewer_share;

    LinearLayout layout_note_menu;
    LinearLayout btn_share;
    LinearLayout btn_note_copy;
    LinearLayout btn_note_trash;

    Button btn_undo;
    Button btn_redo;
    Button btn_change_folder;
    Button btn_font;

    FrameLayout popup_folder_move;
    ListView lv_move_folder;

    boolean isCheckList = false;

    /**
     * Database index of the note being edited, or -1 for a new note; it decides update versus
     * insert in SaveNote and whether trash touches the database.
     */
    int index = -1;

    /**
     * True when index is not -1; it also stops ShowKeyBoard from raising the keyboard.
     */
    boolean isUpdate = false;
    String initString = "";

    /**
     * Flag color index from 0 to 5, cycled by btn_flag and stored as nFlag.
     */
    int CURRENT_FLAG = 0;
    /**
     * Tag id saved with the note; it stays 1 until a loaded note or the tag screen supplies
     * another.
     */
    int CURRENT_TAG_ID = 1;
    int CURRENT_TAG_BG = R.drawable.tag_bg_blank_rect;

    /**
     * Starts as the globally selected folder when the activity object is created; the move dialog
     * changes only this field, so a move takes effect when the note is saved.
     */
    int CURRENT_FOLDER_ID = ConfigManager.FOLDER_SELECTED_ID;

    boolean isPicMoving = false;
    float pic_x = 0.0f;
    float pic_y = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        ctx = this;
        act = this;

        Intent intent = getIntent();
        isCheckList = intent.getBooleanExtra("isChecklist", false);
        index = intent.getIntExtra("index", -1);

        // A missing index extra gives -1, which marks a new note.
        if(index == -1) isUpdate = false;
        else isUpdate = true;

        // Screen metrics and the undo queue must exist before InitSetting registers the text
        // watcher that uses the queue.
        Init();

        // Every later step touches these views, so they are looked up before anything else.
        InitLayout();

        // Needs lv_move_folder from InitLayout to attach its adapter.
        GetFolderList();

        // Sets Current_Typeface, which InitSetting applies at its end.
        LoadFontData();

        // Applies dark mode, loads the note when index is set, and wires every listener; loading
        // also sets the ImgName and RecName that the next two steps read.
        InitSetting();

        InitScreen();

        // Runs after GetNote so the stored file names are known; for a new note both names are
        // empty and nothing is shown.
        InitImage();

        InitRec();

        // Only a new note opens with the keyboard raised.
        ShowKeyBoard(et_note);
    }

    void InitImage(){
        // Only a name longer than 6 characters that contains .jpg is loaded; a missing file or a
        // failed decode leaves the image area hidden.
        if(ImgName.length() > 6 && ImgName.contains(".jpg")){

            String storage = UTIL.GetImagePath();
            File file = new File(storage, ImgName);
            if(file.exists()){
                // Decoded through UTIL.GetBitmapFromFile with 1080 and 500 as arguments; a null
                // result is still stored in ImgBitmap, so the viewer and share then do nothing.
                Bitmap bm = UTIL.GetBitmapFromFile(file.getPath(), 1080, 500);
                ImgBitmap = bm;
                if(bm!=null){
                    iv_note_image.setImageBitmap(bm);
                    layout_note_image.setVisibility(View.VISIBLE);

                    // Gives the editor weight 60 so the image area shares the body with it.
                    SetEditTextWeight(true);
                }
            }
        }
    }

    void InitRec(){
        // A name of 6 characters or fewer leaves the button in the GONE state that InitLayout set;
        // otherwise the button shows only when the file is on disk.
        if(RecName.length() > 6){
            String storage = UTIL.GetRecordPath();
            File file = new File(storage, RecName);
            if(file.exists())
                btn_rec_exist.setVisibility(View.VISIBLE);
            else
                btn_rec_exist.setVisibility(View.GONE);
        }
    }

    void Init(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;

        // Created here, before InitSetting attaches the watcher that reads it.
        undoRedoQueue = new ArrayList<String>();

    }

    /**
     * folderArr is replaced by the database list, and SetFolderMove rebuilds moveArr from it. Both
     * lists keep the same order and size, and MoveAdapter and the list click handler rely on that
     * pairing by position.
     */
    void GetFolderList(){
        folderArr.clear();
        folderArr = DBManager.GetInstance(this).GetFolderList();
        SetFolderMove();
    }

    /**
     * Rebuilds the display names and sets a fresh MoveAdapter each time instead of notifying the
     * old one.
     */
    void SetFolderMove(){
        moveArr.clear();
        for (int i = 0; i < folderArr.size(); i++) {
            moveArr.add(folderArr.get(i).name);
        }

        lv_move_folder.setAdapter(new MoveAdapter());
    }

    void ShowKeyBoard(EditText et){
        // Existing notes never get the keyboard from this method, and that includes the search
        // field, which also calls it.
        if(isUpdate) return;

        et.requestFocus();
        Handler handler = new Handler();
        // showSoftInput acts on the view that holds focus, so the call is posted 100 ms after
        // requestFocus instead of running in the same pass.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    /**
     * initString is the text as loaded, or empty for a new note. Any difference from it counts as
     * unsaved. A finishing screen has already saved, or the user chose to leave, so it is not asked.
     */
    @Override
    protected void onDestroy() {

        String str = et_note.getText().toString();

        if(!isFinishing() && !initString.equals(str)){
            ShowDialogMsg(ePopup.DESTROY, getResources().getString(R.string.note_save),
                    getResources().getString(R.string.note_edited_save_anyway));
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        String str = et_note.getText().toString();

        // Each press closes only one open panel, checked in this order: folder list, search,
        // character panel, image viewer, menu. Only when none is open does it ask about unsaved
        // text or leave.
        if(popup_folder_move.isShown()) popup_folder_move.setVisibility(View.GONE);
        else if(layout_search.isShown()) layout_search.setVisibility(View.GONE);
        else if(layout_chars.isShown()) layout_chars.setVisibility(View.GONE);
        else if(layout_viewer_pic.isShown()) layout_viewer_pic.setVisibility(View.GONE);
        else if(layout_note_menu.isShown()) layout_note_menu.setVisibility(View.GONE);
        else if(!initString.equals(str)){
            ShowDialogMsg(ePopup.DESTROY, getResources().getString(R.string.note_save),
                    getResources().getString(R.string.note_edited_save_anyway));
        }
        else super.onBackPressed();
    }

    void SetDarkMode(boolean bDarkMode){
        // Overwrites the shared ConfigManager background and text color, so it must run before
        // SetTagItem and SetTypeFace read them; turning dark mode off does not restore the earlier
        // values here.
        if(bDarkMode){
            layout_darkmode.setVisibility(View.VISIBLE);
            ConfigManager.CURRENT_BG = ConfigManager.BG_BLACK;
            ConfigManager.CURRENT_COLOR = Color.WHITE;
        }
        else {
            layout_darkmode.setVisibility(View.GONE);
        }
    }

    void InitLayout(){
        clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

        layout_direction = findViewById(R.id.layout_direction);
        layout_direction_root = findViewById(R.id.layout_direction_root);
        btn_direction_left = findViewById(R.id.btn_direction_left);
        btn_direction_right = findViewById(R.id.btn_direction_right);
        btn_direction_up = findViewById(R.id.btn_direction_up);
        btn_direction_down = findViewById(R.id.btn_direction_down);

        btn_text_search = findViewById(R.id.btn_text_search);
        btn_search = findViewById(R.id.btn_search);
        et_text_search = findViewById(R.id.et_text_search);

        btn_characters = findViewById(R.id.btn_characters);
        layout_chars = findViewById(R.id.layout_chars);
        // Panels and attachment areas start GONE, and onBackPressed and the toggles rely on
        // isShown() to tell which ones are open.
        layout_chars.setVisibility(View.GONE);
        btn_char_1 = findViewById(R.id.btn_char_1);
        btn_char_2 = findViewById(R.id.btn_char_2);
        btn_char_3 = findViewById(R.id.btn_char_3);
        btn_char_4 = findViewById(R.id.btn_char_4);
        btn_char_5 = findViewById(R.id.btn_char_5);
        btn_char_6 = findViewById(R.id.btn_char_6);
        btn_char_7 = findViewById(R.id.btn_char_7);
        btn_char_8 = findViewById(R.id.btn_char_8);
        btn_char_9 = findViewById(R.id.btn_char_9);
        btn_char_10 = findViewById(R.id.btn_char_10);
        btn_char_11 = findViewById(R.id.btn_char_11);
        btn_char_12 = findViewById(R.id.btn_char_12);
        btn_char_13 = findViewById(R.id.btn_char_13);
        btn_char_14 = findViewById(R.id.btn_char_14);
        btn_char_15 = findViewById(R.id.btn_char_15);
        btn_char_16 = findViewById(R.id.btn_char_16);
        btn_char_17 = findViewById(R.id.btn_char_17);
        btn_char_18 = findViewById(R.id.btn_char_18);
        btn_char_19 = findViewById(R.id.btn_char_19);
        btn_char_20 = findViewById(R.id.btn_char_20);
        btn_char_21 = findViewById(R.id.btn_char_21);
        btn_char_22 = findViewById(R.id.btn_char_22);
        btn_char_23 = findViewById(R.id.btn_char_23);
        btn_char_24 = findViewById(R.id.btn_char_24);
        btn_char_25 = findViewById(R.id.btn_char_25);
        btn_char_26 = findViewById(R.id.btn_char_26);
        btn_char_27 = findViewById(R.id.btn_char_27);
        btn_char_28 = findViewById(R.id.btn_char_28);
        btn_char_29 = findViewById(R.id.btn_char_29);
        btn_char_30 = findViewById(R.id.btn_char_30);
        btn_char_31 = findViewById(R.id.btn_char_31);
        btn_char_32 = findViewById(R.id.btn_char_32);
        btn_char_33 = findViewById(R.id.btn_char_33);
        btn_char_34 = findViewById(R.id.btn_char_34);
        btn_char_35 = findViewById(R.id.btn_char_35);
        btn_char_36 = findViewById(R.id.btn_char_36);

        layout_search = findViewById(R.id.layout_search);
        layout_search.setVisibility(View.GONE);

        layout_note_body = findViewById(R.id.layout_note_body);
        layout_darkmode = findViewById(R.id.layout_darkmode);
        layout_note_root = findViewById(R.id.layout_note_root);
        layout_top = findViewById(R.id.layout_top);
        layout_bg_color = findViewById(R.id.layout_bg_color);
        btn_back = findViewById(R.id.btn_back);
        btn_save = findViewById(R.id.btn_save);
        btn_flag = findViewById(R.id.btn_flag);
        btn_note_menu = findViewById(R.id.btn_note_menu);
        et_note = findViewById(R.id.et_note);
        tv_date = findViewById(R.id.tv_date);
        btn_tag = findViewById(R.id.btn_tag);

        btn_rec_exist = findViewById(R.id.btn_rec_exist);
        btn_rec_exist.setVisibility(View.GONE);

        btn_note_pic = findViewById(R.id.btn_note_pic);
        btn_note_record = findViewById(R.id.btn_note_record);
        btn_note_tag = findViewById(R.id.btn_note_tag);

        layout_note_image = findViewById(R.id.layout_note_image);
        layout_note_image.setVisibility(View.GONE);

        iv_note_image = findViewById(R.id.iv_note_image);

        layout_viewer_pic = findViewById(R.id.layout_viewer_pic);
        layout_viewer_pic.setVisibility(View.GONE);

        iv_viewer_pic = findViewById(R.id.iv_viewer_pic);
        btn_viewer_close = findViewById(R.id.btn_viewer_close);
        btn_viewer_share = findViewById(R.id.btn_viewer_share);

        layout_note_menu = findViewById(R.id.layout_note_menu);
        layout_note_menu.setVisibility(View.GONE);

        btn_share = findViewById(R.id.btn_share);
        btn_note_copy = findViewById(R.id.btn_note_copy);
        btn_note_trash = findViewById(R.id.btn_note_trash);

        btn_undo = findViewById(R.id.btn_undo);
        btn_redo = findViewById(R.id.btn_redo);
        btn_change_folder = findViewById(R.id.btn_change_folder);
        btn_font = findViewById(R.id.btn_font);

        popup_folder_move = findViewById(R.id.popup_folder_move);
        popup_folder_move.setVisibility(View.GONE);
        lv_move_folder = findViewById(R.id.lv_move_folder);

    }

    void InitSetting(){
        // Runs first so the dark-mode colors are already in ConfigManager when SetTagItem or
        // GetNote paints with them.
        SetDarkMode(ConfigManager.USE_DARKMODE);

        // A new note gets the default look with no tag; an existing one loads its text, flag, tag
        // and file names.
        if(index == -1) SetTagItem(-1);
        else GetNote();


        // Registered after GetNote, so loading the stored text is not recorded; the first snapshot
        // is the text after the first edit.
        et_note.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // A change caused by undo or redo clears the flag and is not stored.
                if(bUndoRedo){
                    bUndoRedo = false;
                    return;
                }

                String value = s.toString();

                // The first change always starts the queue.
                if(undoRedoQueue.size() == 0) {
                    undoRedoQueue.add(value);
                    undoRedoIndex = undoRedoQueue.size() - 1;
                }
                else {
                    int last_length = undoRedoQueue.get( undoRedoQueue.size() - 1 ).length();
                    int new_length = value.length();

                    int gap = Math.abs(last_length - new_length); // 길이를 비교하여 일정 수치 이상이면 queue에 저장

                    // For example, a last snapshot of 10 characters and new text of 16 gives a gap
                    // of 6 and is stored, while 14 gives 4 and is not; because only lengths are
                    // compared, a replacement of the same length is never stored.
                    if(gap > 5) {
                        undoRedoQueue.add(value);
                        undoRedoIndex = undoRedoQueue.size() - 1;
                    }
                }

            }
        });

        // Menu, undo/redo, folder, font, caret and search buttons share mClick, which tells them
        // apart by view identity; the 36 character keys share charsClick.
        btn_note_copy.setOnClickListener(mClick);
        btn_note_trash.setOnClickListener(mClick);
        btn_redo.setOnClickListener(mClick);
        btn_undo.setOnClickListener(mClick);
        btn_change_folder.setOnClickListener(mClick);
        btn_font.setOnClickListener(mClick);

        btn_direction_left.setOnClickListener(mClick);
        btn_direction_right.setOnClickListener(mClick);
        btn_direction_up.setOnClickListener(mClick);
        btn_direction_down.setOnClickListener(mClick);
        btn_text_search.setOnClickListener(mClick);
        btn_search.setOnClickListener(mClick);

        btn_characters.setOnClickListener(mClick);
        btn_char_1.setOnClickListener(charsClick);
        btn_char_2.setOnClickListener(charsClick);
        btn_char_3.setOnClickListener(charsClick);
        btn_char_4.setOnClickListener(charsClick);
        btn_char_5.setOnClickListener(charsClick);
        btn_char_6.setOnClickListener(charsClick);
        btn_char_7.setOnClickListener(charsClick);
        btn_char_8.setOnClickListener(charsClick);
        btn_char_9.setOnClickListener(charsClick);
        btn_char_10.setOnClickListener(charsClick);
        btn_char_11.setOnClickListener(charsClick);
        btn_char_12.setOnClickListener(charsClick);
        btn_char_13.setOnClickListener(charsClick);
        btn_char_14.setOnClickListener(charsClick);
        btn_char_15.setOnClickListener(charsClick);
        btn_char_16.setOnClickListener(charsClick);
        btn_char_17.setOnClickListener(charsClick);
        btn_char_18.setOnClickListener(charsClick);
        btn_char_19.setOnClickListener(charsClick);
        btn_char_20.setOnClickListener(charsClick);
        btn_char_21.setOnClickListener(charsClick);
        btn_char_22.setOnClickListener(charsClick);
        btn_char_23.setOnClickListener(charsClick);
        btn_char_24.setOnClickListener(charsClick);
        btn_char_25.setOnClickListener(charsClick);
        btn_char_26.setOnClickListener(charsClick);
        btn_char_27.setOnClickListener(charsClick);
        btn_char_28.setOnClickListener(charsClick);
        btn_char_29.setOnClickListener(charsClick);
        btn_char_30.setOnClickListener(charsClick);
        btn_char_31.setOnClickListener(charsClick);
        btn_char_32.setOnClickListener(charsClick);
        btn_char_33.setOnClickListener(charsClick);
        btn_char_34.setOnClickListener(charsClick);
        btn_char_35.setOnClickListener(charsClick);
        btn_char_36.setOnClickListener(charsClick);

        // Consumes every touch on the direction bar so it does not fall through to the views
        // behind it.
        layout_direction_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The position indexes folderArr directly, which matches because moveArr was built from it
        // in the same order.
        lv_move_folder.setOnItemClickListener((parent, view, position, id) -> {
            ShowMoveFolderPopup(folderArr.get(position).id);
        });

        // Leaves at once when the text equals initString; otherwise the save dialog decides.
        btn_back.setOnClickListener(v -> {
            String str = et_note.getText().toString();

            if(!initString.equals(str)){
                ShowDialogMsg(ePopup.DESTROY, getResources().getString(R.string.note_save),
                        getResources().getString(R.string.note_edited_save_anyway));
            }
            else finish();
        });

        // Empty text is refused with a message instead of being saved.
        btn_save.setOnClickListener(v -> {
            String str = et_note.getText().toString();
            if(str.length()==0) UTIL.ShowMessage(ctx, getResources().getString(R.string.insert_note));
            else SaveNote();
        });

        // Sends the raw editor text through the system chooser as text/plain; empty text only
        // shows a message.
        btn_share.setOnClickListener(v -> {
            String str = et_note.getText().toString();
            if(str.length()==0) UTIL.ShowMessage(ctx, getResources().getString(R.string.no_contents));
            else {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, str);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_note)));
            }
        });

        // Cycles 0, 1, ... 5 and then wraps, so a tap at 5 gives 0.
        btn_flag.setOnClickListener(v -> {
            CURRENT_FLAG++;
            if (CURRENT_FLAG > 5) CURRENT_FLAG = 0;
            SetFlagIndex(CURRENT_FLAG);
        });

        btn_note_menu.setOnClickListener(v -> {
            if(layout_note_menu.isShown()) {
                layout_note_menu.setVisibility(View.GONE);
            }
            else {
                layout_note_menu.setVisibility(View.VISIBLE);
            }
        });

        // Both tag buttons open the tag screen with from set to 1, and the chosen id comes back
        // under request code 100.
        btn_tag.setOnClickListener(v -> {
            Intent intent = new Intent(NoteActivity.this, TagActivity.class);
            intent.putExtra("from", 1);
            startActivityForResult(intent, 100);
        });

        btn_note_tag.setOnClickListener(v -> {
            Intent intent = new Intent(NoteActivity.this, TagActivity.class);
            intent.putExtra("from", 1);
            startActivityForResult(intent, 100);
        });

        btn_rec_exist.setOnClickListener(v -> {
            PlayRecFile();
        });

        // A long press on the recording button asks to delete it, while a short press plays it.
        btn_rec_exist.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShowDialogMsg(ePopup.RECORD, getString(R.string.delete), getString(R.string.do_you_want_to_delete_record));
                return true;
            }
        });

        // Shares a JPEG made from ImgBitmap, not the stored file, but only after that file exists,
        // so a picture that was picked and not yet saved is not shared. Without read permission
        // the request is made and this tap does nothing more.
        btn_viewer_share.setOnClickListener(v -> {

            if(!grantReadPermission()) return;

            if (ImgBitmap == null) return;

            try{

                String storage = UTIL.GetImagePath();
                File file = new File(storage, ImgName);
                if(!file.exists()) {
                    return;
                }

                // Every share overwrites the same cache file images/image.jpg at quality 100;
                // FileProvider.getUriForFile needs the authority string to match a provider
                // registered for the app and a path that provider exposes.
                File imagePath = new File(ctx.getCacheDir(), "images");
                imagePath.mkdirs();
                FileOutputStream stream = new FileOutputStream(imagePath + "/image.jpg");
                ImgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                stream.close();


                File newFile = new File(imagePath, "image.jpg");
                Uri Uri_path = FileProvider.getUriForFile(ctx, "com.torvivik.myapplication",
                        newFile);
                if (Uri_path != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The read grant lets the receiving app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(Uri_path, getContentResolver().getType(Uri_path));
                    intent.putExtra(Intent.EXTRA_STREAM, Uri_path);

                    startActivity(Intent.createChooser(intent, "Select App"));

                }
            }
            catch (Exception e){

            }
        });

        btn_viewer_close.setOnClickListener(v -> {
            layout_viewer_pic.setVisibility(View.GONE);
            iv_viewer_pic.setImageBitmap(null);
        });

        btn_note_record.setOnClickListener(v -> {
            // Permission is checked on every tap; when it is missing a dialog asks first, and the
            // user must tap again after granting.
            bWritePermit = grantExternalStoragePermission();

            if(bWritePermit)
            {
                // With a recording already present the tap offers deletion instead of recording
                // again.
                if(btn_rec_exist.isShown()){
                    ShowDialogMsg(ePopup.RECORD, getString(R.string.delete), getString(R.string.do_you_want_to_delete_record));
                }else {

                    Intent i = null;
                    try {
                        // An app handling RECORD_SOUND_ACTION answers under code 400; if no app
                        // handles it, startActivityForResult throws and a message is shown.
                        i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                        startActivityForResult(i, 400);
                    }catch (Exception e){
                        UTIL.ShowMessage(ctx, getString(R.string.not_found_record_player));
                    }
                }
            }
        });

        btn_note_pic.setOnClickListener(v -> {
            bWritePermit = grantExternalStoragePermission();

            if(bWritePermit)
            {
                // Same permission gate as recording; with an image shown the tap offers removal,
                // otherwise the gallery pick returns under code 300.
                if(layout_note_image.isShown()) {
                    ShowDialogMsg(ePopup.IMAGE, getString(R.string.delete_note),
                            getString(R.string.remove_image));
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 300);
                }
            }
        });

        iv_note_image.setOnClickListener(v -> {
            if(ImgBitmap != null) {

                int iw = ImgBitmap.getWidth();
                int ih = ImgBitmap.getHeight();

                Bitmap bitmap;
                // Bitmaps wider than tall are turned 270 degrees for the full-screen viewer, so
                // 1080x500 becomes 500x1080; square or tall bitmaps are shown as they are.
                if(iw > ih){
                    Matrix mat = new Matrix();
                    mat.postRotate(270);
                    bitmap = Bitmap.createBitmap(ImgBitmap, 0, 0, ImgBitmap.getWidth(), ImgBitmap.getHeight(), mat, false);
                    iv_viewer_pic.setImageBitmap(bitmap);
                }
                else {
                    bitmap = ImgBitmap;
                    iv_viewer_pic.setImageBitmap(ImgBitmap);
                }
                layout_viewer_pic.setVisibility(View.VISIBLE);
            }
        });

        iv_note_image.setOnLongClickListener(v -> {
            ShowDialogMsg(ePopup.IMAGE, getString(R.string.delete_note), getString(R.string.remove_image));
            return true;
        });

        // A long press anywhere on the viewer closes it and drops the bitmap reference, as the
        // close button does.
        layout_viewer_pic.setOnLongClickListener(v -> {
            layout_viewer_pic.setVisibility(View.GONE);
            iv_viewer_pic.setImageBitmap(null);
            return true;
        });

        // Any touch reaching the popup's own frame closes it; touches on list rows are consumed by
        // the list and go to its click handler.
        popup_folder_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popup_folder_move.setVisibility(View.GONE);
                return true;
            }
        });

        et_note.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(layout_note_menu.isShown()) layout_note_menu.setVisibility(View.GONE);

                // Returns false so the EditText still handles the touch after the menu is hidden.
                return false;
            }
        });

        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

        // Applies the typeface that LoadFontData loaded and the configured size; the colors were
        // already set by SetTagItem.
        et_note.setTypeface(Current_Typeface);
        tv_date.setTypeface(Current_Typeface);
        btn_tag.setTypeface(Current_Typeface);
        et_note.setTextSize(ConfigManager.CURRENT_FONT_SIZE);
    }

    /**
     * Below API 23 the permission is granted at install, so true is returned. From API 23 a
     * missing permission shows an explanation dialog whose OK makes the real request with code 1,
     * and false is returned for this tap.
     */
    private boolean grantExternalStoragePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            ShowDialogMsg(ePopup.EXTERNAL_PERMISSION, getString(R.string.permission_gallery),
                    getString(R.string.permission_aceess_gallery));
            return false;
        }
        return true;
    }

    /**
     * Same test for read permission, but it requests directly with code 2 and no explanation
     * dialog.
     */
    private boolean grantReadPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);

            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 records the write grant in bWritePermit and code 2 only reports the result;
        // neither repeats the action that asked, so the user taps again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(requestCode == 1) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bWritePermit = true;
                    UTIL.ShowMessage(ctx, getString(R.string.success_write_permission));

                } else {
                    UTIL.ShowMessage(ctx, getString(R.string.failed_write_permission));
                }
            }
            else if(requestCode == 2){
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UTIL.ShowMessage(ctx, getString(R.string.success_read_permission));
                } else {
                    UTIL.ShowMessage(ctx, getString(R.string.failed_read_permission));
                }
            }
        }
    }

    /**
     * Deletes the image file at once, not at save time, then clears the view, the editor weight
     * and both fields; file errors are ignored, so the screen is reset either way.
     */
    void RemoveImage(){

        try{

            if(ImgName.length() > 6){
                String storage = UTIL.GetImagePath();
                File file = new File(storage, ImgName);
                if(file.exists()){
                    file.delete();
                }
            }
        }catch (Exception e){

        }

        layout_note_image.setVisibility(View.GONE);
        iv_note_image.setImageBitmap(null);

        SetEditTextWeight(false);

        ImgBitmap = null;
        ImgName = "";
    }

    /**
     * Deletes the recording file at once and clears the button and name; file errors are ignored.
     */
    void RemoveRecord(){
        try{

            if(RecName.length() > 6){
                String storage = UTIL.GetRecordPath();
                File file = new File(storage, RecName);
                if(file.exists()){
                    file.delete();
                }
            }
        }catch (Exception e){

        }

        btn_rec_exist.setVisibility(View.GONE);
        RecName = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The tag screen's choice becomes the note's tag, defaulting to 1 when the extra
                // is absent, and the colors are repainted.
                CURRENT_TAG_ID = data.getIntExtra("tag_id", 1);

                SetTagItem(CURRENT_TAG_ID);
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // The font screen changed values in ConfigManager, which are reapplied here.
                SetTypeFace();
            }
        }
        else if(requestCode == 300) {

            if (resultCode == RESULT_OK) {
                try{
                    Uri imageUri = data.getData();
                    try(InputStream in = getContentResolver().openInputStream(imageUri)) {
                        // Decoded at full size from the content URI; try-with-resources closes the
                        // stream.
                        ImgBitmap = BitmapFactory.decodeStream(in);
                    }
                    // A fresh name from UTIL with no file behind it yet; SaveNote writes the
                    // bitmap under this name because the file does not exist.
                    ImgName = UTIL.GetImageFileName();

                    iv_note_image.setImageBitmap(ImgBitmap);
                    layout_note_image.setVisibility(View.VISIBLE);

                    SetEditTextWeight(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    SetEditTextWeight(false);
                    UTIL.ShowMessage(ctx, getString(R.string.failed_gallery));
                }
            }
        }
        else if(requestCode == 400){

            if(resultCode == RESULT_OK){
                // copy the recording into the app's record folder, then remove the original
                Uri uri = data.getData();

                try{
                    // The source path comes from the MediaStore DATA column of the returned URI.
                    String orgFilePath = getAudioFilePathFromUri(uri);
                    RecFile = new File(orgFilePath);
                    RecName = UTIL.GetRecordFileName();

                    SaveRecFile();

                    btn_rec_exist.setVisibility(View.VISIBLE);

                    // The original is removed both through the content resolver and, if still
                    // present, from its path.
                    getContentResolver().delete(uri, null, null);
                    File delFile = new File(orgFilePath);
                    if(delFile.exists()){
                        delFile.delete();
                    }

                }catch (Exception e){
                    UTIL.ShowMessage(ctx, getString(R.string.failed_record));
                    btn_rec_exist.setVisibility(View.GONE);
                }
            }
        }
    }

    void SetEditTextWeight(boolean isImage){
        // A height of 0 with a weight lets the LinearLayout share out the space: 60 with an image,
        // 100 without.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        if(isImage){
            param.weight = 60;
            et_note.setLayoutParams(param);
        }
        else {
            param.weight = 100;
            et_note.setLayoutParams(param);
        }
    }

    String getAudioFilePathFromUri(Uri uri) {
        // Reads the DATA column of the first row and closes the cursor on return; a null cursor
        // throws at moveToFirst, which the code 400 handler catches as a failed recording.
        try(Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        }
    }

    /**
     * Writes ImgBitmap to the image folder under ImgName; SaveNote calls it only when that file is
     * not there yet.
     */
    void SaveBitmapFile(){

        String storage = UTIL.GetImagePath();
        UTIL.SaveBitmapToFileCache(ImgBitmap, storage, ImgName);
    }

    /**
     * Copies RecFile into the record folder under RecName through UTIL.
     */
    void SaveRecFile(){

        String storage = UTIL.GetRecordPath();
        UTIL.SaveRecordFile(ctx, RecFile, storage, RecName);
    }

    void PlayRecFile(){
        String storage = UTIL.GetRecordPath();
        File file = new File(storage, RecName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "audio/*");
        startActivity(intent);
    }

    /**
     * Searches forward from the end of the current selection, so repeated taps step through
     * matches, and wraps to the start when none is left. With text abab and keyword ab, the first
     * tap selects 0 to 2, the second 2 to 4, the third finds nothing after 4 and puts the caret at
     * 0, and the fourth selects 0 to 2 again.
     */
    void SearchText(){
        String keyword = et_text_search.getText().toString();
        int keyword_length = keyword.length();

        String text = et_note.getText().toString();

        // An empty keyword, an empty note and a keyword found nowhere each show a message and
        // stop.
        if(keyword_length==0) {
            UTIL.ShowMessage(ctx, getString(R.string.insert_search));
            return;
        }

        if(text.length()==0) {
            UTIL.ShowMessage(ctx, getString(R.string.no_contents));
            return;
        }

        if(!text.contains(keyword)){
            UTIL.ShowMessage(ctx, getString(R.string.not_found));
            return;
        }

        int current_index = et_note.getSelectionEnd();
        int index = text.indexOf(keyword, current_index);

        if(index < 0)
            et_note.setSelection(0);
        else {
            et_note.requestFocus();
            et_note.setSelection(index, index + keyword_length);
        }
    }

    /**
     * Hides the list, then asks; OK only sets CURRENT_FOLDER_ID and tells the user that the move
     * happens on save, and Cancel leaves the folder unchanged.
     */
    void ShowMoveFolderPopup(int id){
        popup_folder_move.setVisibility(View.GONE);

        String message = getResources().getString(R.string.do_you_want_to_move_folder);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id2) {
                                CURRENT_FOLDER_ID = id;
                                UTIL.ShowMessage(ctx, getString(R.string.folder_change_when_note_save));
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), null);



        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only asks; the TRASH branch of ShowDialogMsg does the deleting.
     */
    void DeleteNote(){
            ShowDialogMsg(ePopup.TRASH, getString(R.string.delete_note), getString(R.string.if_deleted_note_not_recover));
    }

    /**
     * Copies the whole text to the clipboard as plain-text clip data; empty text gets a message
     * instead.
     */
    void CopyNote(){
        String data = et_note.getText().toString();
        if(data.length()==0) {
            UTIL.ShowMessage(ctx, getString(R.string.no_contents));
            return;
        }
        
        ClipData clip = ClipData.newPlainText("secret note", data);
        clipboard.setPrimaryClip(clip);

        UTIL.ShowMessage(ctx, getString(R.string.contents_copied));
    }

    /**
     * Lists the moveArr names and paints green the folder whose id equals
     * ConfigManager.FOLDER_SELECTED_ID, others black; that is the globally selected folder, not
     * CURRENT_FOLDER_ID, so a pending move is not highlighted. getItem and getItemId return null
     * and 0, and clicks are resolved through folderArr.
     */
    public class MoveAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return moveArr.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, so text and color are set on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.movecell, null);
            }

            TextView textView = convertView
                    .findViewById(R.id.tv_movecell);
            textView.setText(moveArr.get(position));

            FolderItem item = folderArr.get(position);
            if(ConfigManager.FOLDER_SELECTED_ID == item.id) textView.setTextColor(Color.GREEN);
            else textView.setTextColor(Color.BLACK);

            return convertView;
        }
    }

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v == btn_note_copy){
                CopyNote();
            }
            else if(v == btn_note_trash) {
                DeleteNote();
            }
            else if(v == btn_undo){

                // At the oldest snapshot nothing happens.
                if(undoRedoIndex==0) return;

                // For example, a queue [a, abcdefg] at index 1 with the text abcdefgh becomes [a,
                // abcdefg, abcdefgh] at index 2, and this undo then shows abcdefg.
                if(undoRedoIndex == undoRedoQueue.size()-1){

                    String currentText = et_note.getText().toString();
                    String lastText = undoRedoQueue.get(undoRedoQueue.size()-1);
                    if(!currentText.equals(lastText)){ // undo를 처음 누를경우, 최신 텍스트를 백업
                        undoRedoQueue.add(currentText);
                        undoRedoIndex = undoRedoQueue.size()-1;
                    }
                }

                // Must come before setText, which runs the watcher synchronously, and the watcher
                // clears the flag.
                bUndoRedo = true;
                undoRedoIndex--;
                String value = undoRedoQueue.get(undoRedoIndex);
                et_note.setText(value);
            }
            else if(v == btn_redo){

                // There is no redo past the newest snapshot; typing after an undo appends at the
                // end and moves the index there, so older redo entries stay in the queue but are
                // passed over.
                if(undoRedoIndex >= undoRedoQueue.size()-1)
                    return;

                bUndoRedo = true;
                undoRedoIndex++;
                String value = undoRedoQueue.get(undoRedoIndex);
                et_note.setText(value);
            }
            else if(v == btn_change_folder){
                popup_folder_move.setVisibility(View.VISIBLE);
            }
            else if(v == btn_font){
                Intent intent = new Intent(NoteActivity.this, FontActivity.class);
                startActivityForResult(intent, 200);
            }
            else if(v == btn_direction_left){
                // Works from the selection start, so a selection collapses to one place left of
                // its start; at 0 nothing moves.
                int index = et_note.getSelectionStart();
                if(index > 0) et_note.setSelection(index - 1);
            }
            else if(v == btn_direction_right){

                // The caret moves one place right of the selection start, up to the text length.
                int end = et_note.length();
                int index = et_note.getSelectionStart();
                if(index < end) et_note.setSelection(index + 1);
            }
            else if(v == btn_direction_up || v == btn_direction_down){
                // Moves the caret to the line above or below at the same horizontal place; the first
                // and last lines stay.
                Layout layout = et_note.getLayout();
                int index = et_note.getSelectionStart();
                int line = layout.getLineForOffset(index) + (v == btn_direction_up ? -1 : 1);
                // getOffsetForHorizontal picks the offset on the target line nearest the caret's x
                // position; on a shorter line that is the end of the line.
                if(line >= 0 && line < layout.getLineCount()) et_note.setSelection(layout.getOffsetForHorizontal(line, layout.getPrimaryHorizontal(index)));
            }
            else if(v == btn_text_search){
                // The search and character panels exclude each other, so opening one hides the
                // other.
                layout_chars.setVisibility(View.GONE);

                if(layout_search.isShown()) layout_search.setVisibility(View.GONE);
                else {
                    layout_search.setVisibility(View.VISIBLE);
                    et_text_search.requestFocus();
                    ShowKeyBoard(et_text_search);
                }
            }
            else if(v == btn_search){
                SearchText();
            }
            else if(v == btn_characters){
                layout_search.setVisibility(View.GONE);

                if(layout_chars.isShown()) layout_chars.setVisibility(View.GONE);
                else {
                    layout_chars.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    View.OnClickListener charsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Inserts the tapped key's text at the selection end, keeping any selected text, and
            // puts the caret one place after that point. With abc and the caret at 1, tapping x
            // gives axbc with the caret at 2. The whole text is replaced through setText, so the
            // watcher treats it as an edit.
            TextView textView = (TextView)v;
            int start = et_note.getSelectionStart();
            int end = et_note.getSelectionEnd();

            String origin = et_note.getText().toString();
            String value = textView.getText().toString();

            if(origin.length()==0) et_note.setText(value);
            else if(end == 0){
                value += origin;
                et_note.setText(value);
            }
            else {
                if(origin.length()==end){
                    value = origin + value;
                    et_note.setText(value);
                }
                else {
                    value = origin.substring(0, end) + value + origin.substring(end, origin.length());
                    et_note.setText(value);
                }
            }

            // end was taken before the insert, and the +1 fits a one-character key.
            et_note.setSelection(end + 1);
        }
    };

    /**
     * Reapplies the font, size and shared text color after the font screen; the note and date take
     * ConfigManager.CURRENT_COLOR even when a tag color was painted before.
     */
    void SetTypeFace(){
        Current_Typeface = ConfigManager.GetTypeFace(ctx, ConfigManager.CURRENT_TYPEFACE);
        et_note.setTypeface(Current_Typeface);
        tv_date.setTypeface(Current_Typeface);
        btn_tag.setTypeface(Current_Typeface);
        et_note.setTextSize(ConfigManager.CURRENT_FONT_SIZE);

        et_note.setTextColor(ConfigManager.CURRENT_COLOR);
        tv_date.setTextColor(ConfigManager.CURRENT_COLOR);
    }

    /**
     * Paints the tag button, note text, date and background for the tag id; a negative id keeps
     * the defaults, which are the no-tag label, the blank rectangle and the shared colors.
     */
    void SetTagItem(int id){
        int bg = ConfigManager.CURRENT_BG;
        int color = ConfigManager.CURRENT_COLOR;
        String text = getString(R.string.no_tag);
        int round = R.drawable.tag_bg_blank_rect;

        try{
            if(id < 0);
            else {
                // ConfigManager maps the tag's stored background to an index, and that index to a
                // background and a font color.
                TagItem tagItem = DBManager.GetInstance(ctx).GetTagItem(id);
                round = tagItem.tag_bg;

                int index = ConfigManager.GetTagBgRect(round);
                bg = ConfigManager.GetTagBgColor(index);
                color = ConfigManager.GetTagFontColor(index);

                String _text = tagItem.tag_name;

                if(_text==null || _text.equals("")) text = getString(R.string.no_tag);
                else text = _text;

                CURRENT_TAG_BG = index;
            }

            // A blank rectangle or a stored value of 0 or 1 means the tag has no color of its own,
            // so the shared background and text color are used.
            if(round == R.drawable.tag_bg_blank_rect || round == 0 || round == 1){
                et_note.setTextColor(ConfigManager.CURRENT_COLOR);
                tv_date.setTextColor(ConfigManager.CURRENT_COLOR);
                btn_tag.setTextColor(Color.BLACK);

                layout_bg_color.setBackgroundResource(ConfigManager.CURRENT_BG);
            }
            else {
                et_note.setTextColor(color);
                tv_date.setTextColor(color);

                layout_bg_color.setBackgroundResource(bg);
            }

            // In dark mode the button gets white text on tag_bg_blank_white_rect whatever the tag
            // is; otherwise it takes the tag's font color.
            if(ConfigManager.USE_DARKMODE){
                btn_tag.setTextColor(Color.WHITE);
                btn_tag.setText(text);

                btn_tag.setBackgroundResource(R.drawable.tag_bg_blank_white_rect);
            }
            else {
                btn_tag.setTextColor(color);
                btn_tag.setText(text);

                btn_tag.setBackgroundResource(R.drawable.tag_bg_blank_rect);
            }
        }
        catch (Exception e){
            // On any exception only the text, date and background fall back to the shared colors;
            // the tag button keeps whatever it had before.
            et_note.setTextColor(ConfigManager.CURRENT_COLOR);
            tv_date.setTextColor(ConfigManager.CURRENT_COLOR);
            layout_bg_color.setBackgroundResource(ConfigManager.CURRENT_BG);
        }


    }

    /**
     * Only stores the typeface; InitSetting and SetTypeFace apply it.
     */
    void LoadFontData() {
        Current_Typeface = ConfigManager.GetTypeFace(ctx, ConfigManager.CURRENT_TYPEFACE);
    }

    void GetNote(){
        // When the database has no note for index, the screen stays blank with initString empty,
        // so any typing counts as unsaved.
        NoteItem noteItem = DBManager.GetInstance(this).GetNote(index);
        if(noteItem==null) return;

        String contents = noteItem.contents;
        // Stored text passes through UTIL.CheckDBString before display, and SaveNote sends edits
        // through UTIL.CheckEditTextString.
        contents = UTIL.CheckDBString(contents);

        tv_date.setText(noteItem.date);
        et_note.setText(contents);

        // Baseline for the unsaved-text check in the back button, onBackPressed and onDestroy.
        initString = contents;

        CURRENT_FLAG = noteItem.nFlag;
        SetFlagIndex(CURRENT_FLAG);

        CURRENT_TAG_ID = noteItem.tag_id;
        SetTagItem(CURRENT_TAG_ID);

        // onCreate reads these next, through InitImage and InitRec.
        ImgName = noteItem.imgName;
        RecName = noteItem.recName;
    }

    void SetFlagIndex(int index){
        // Any value outside 1 to 5, including 0, shows the white flag.
        switch (index){
            case 0:
            default:
                btn_flag.setBackgroundResource(R.drawable.flag_white);
                break;
            case 1:
                btn_flag.setBackgroundResource(R.drawable.flag_black);
                break;
            case 2:
                btn_flag.setBackgroundResource(R.drawable.flag_green);
                break;
            case 3:
                btn_flag.setBackgroundResource(R.drawable.flag_blue);
                break;
            case 4:
                btn_flag.setBackgroundResource(R.drawable.flag_brown);
                break;
            case 5:
                btn_flag.setBackgroundResource(R.drawable.flag_red);
                break;
        }
    }

    void SaveNote(){
        try{
            String contents = et_note.getText().toString();
            contents = UTIL.CheckEditTextString(contents);

            // The first line becomes the title: Shopping followed by a newline and milk gives
            // Shopping, and text with no newline is its own title.
            String []values = contents.split("\n");

            String title = "";
            if(values.length > 0) title = values[0];

            Calendar c = Calendar.getInstance();
            Date date = c.getTime();

            // The date is stored both as formatted text and as epoch milliseconds, both from the
            // same instant.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String formatedDate = df.format(date);
            long l_date = date.getTime();


            NoteItem noteItem = new NoteItem();
            noteItem.date = formatedDate;
            noteItem.date_long = l_date;
            noteItem.title = title;
            noteItem.contents = contents;
            noteItem.bChecked = false;

            noteItem.folderIndex = CURRENT_FOLDER_ID;
            noteItem.nFlag = CURRENT_FLAG;
            noteItem.tag_id = CURRENT_TAG_ID;

            noteItem.isCheckList = false;

            // A name longer than 6 characters marks an attached file. A newly picked image is
            // written only now, under ImgName; a stored one is kept as it is.
            if(ImgName.length() > 6){
                noteItem.imgName = ImgName;
                if(!new File(UTIL.GetImagePath(), ImgName).exists()) SaveBitmapFile();
            }
            else {
                noteItem.imgName = "";
            }

            if(RecName.length() > 6) {
                noteItem.recName = RecName;
            }
            else {
                noteItem.recName = "";
            }

            // Existing notes update the row at index, and new notes are inserted.
            if(isUpdate){
                DBManager.GetInstance(this).UpdateNoteItem(index, noteItem);
            }
            else {
                DBManager.GetInstance(this).InsertNoteItem(noteItem);
            }

            UTIL.ShowMessage(this, getResources().getString(R.string.note_saved));
            CloseNote();
        }catch (Exception e){
            // Any exception, from the database or the image write, shows an error dialog and keeps
            // the screen open with the text intact.
            ShowDialogMsg(ePopup.ERROR, getResources().getString(R.string.save_failed),
                    getResources().getString(R.string.save_failed_contact_developer));
        }
    }

    /**
     * Returns RESULT_OK with an empty Intent and finishes; saving and discarding from the
     * unsaved-text dialog both end here.
     */
    void CloseNote(){
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Selects what the ShowDialogMsg buttons do; SAVE and ERROR have no branch there, so either
     * button only dismisses the dialog.
     */
    enum ePopup {
        SAVE, BACK, DESTROY, TRASH, IMAGE, ERROR, EXTERNAL_PERMISSION, RECORD
    }

    /**
     * Builds a dialog with a title and message whose OK acts by kind: BACK and DESTROY save,
     * EXTERNAL_PERMISSION makes the write request with code 1, TRASH deletes, and IMAGE and RECORD
     * remove the attachment. Cancel acts only for BACK and DESTROY, where it leaves without
     * saving.
     */
    void ShowDialogMsg(ePopup popup, String title, String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(popup == ePopup.BACK || popup == ePopup.DESTROY) SaveNote();
                        else if(popup == ePopup.EXTERNAL_PERMISSION){
                            ActivityCompat.requestPermissions(act,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                        else if(popup == ePopup.TRASH){
                            // A note that was never saved has no row, so trash just leaves;
                            // otherwise the row and the image file are removed first.
                            if(index == -1) finish();
                            else {
                                DBManager.GetInstance(getApplication()).DeleteSingleNote(index);
                                RemoveImage();
                                finish();
                            }
                        }
                        else if(popup == ePopup.IMAGE){
                            RemoveImage();
                        }
                        else if(popup == ePopup.RECORD){
                            RemoveRecord();
                        }
                    }
                });



        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(popup == ePopup.BACK || popup == ePopup.DESTROY) {
                            CloseNote();
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    void InitScreen(){

    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            return true;

        }
    }

    View.OnTouchListener mTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getPointerCount() > 1) {
                isPicMoving = false;
                scaleGestureDetector.onTouchEvent(event);
                return true;
            }

            else {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    isPicMoving = true;

                    pic_x = v.getX() - event.getRawX();
                    pic_y = v.getY() - event.getRawY();
                }

                else if(event.getAction() == MotionEvent.ACTION_MOVE){
                    if(isPicMoving){

                        float x = event.getRawX() + pic_x;
                        float y = event.getRawY() + pic_y;

                        v.setX(x);
                        v.setY(y);

                    }
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    isPicMoving = false;
                }

                return true;
            }
        }
    };
}
