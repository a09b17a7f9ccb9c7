/*
 * Runs the checklist editor for a single note. It loads an existing note's title, flag, tag and
 * items from DBManager when an "index" extra is given, and otherwise starts empty. Items live in
 * checkItemList, which mAdapter reads on every redraw, so each edit, drag or delete only has to
 * change that list and notify the adapter. Title colour, the checkbox drawable and the tag button
 * are derived together from the tag, dark mode and ConfigManager's shared colour state. SaveNote
 * writes the note row first and then rewrites all of its checklist rows, either under the existing
 * id or under a newly inserted one.
 */
package com.torvivik.myapplication;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

import com.google.android.gms.ads.AdView;
import com.torvivik.myapplication.constant.CheckListItem;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.FolderItem;
import com.torvivik.myapplication.constant.NoteItem;
import com.torvivik.myapplication.constant.TagItem;
import com.torvivik.myapplication.constant.UTIL;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

public class CheckListActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        AbsListView.OnScrollListener,
        SlideAndDragListView.OnDragDropListener,
        SlideAndDragListView.OnSlideListener,
        SlideAndDragListView.OnMenuItemClickListener,
        SlideAndDragListView.OnItemDeleteListener {
    //속성
    Context ctx;
    /**
     * Same object as ctx, kept as an Activity for the permission request made from inside the
     * dialog listener.
     */
    Activity act;

    //***********[LAYOUT]***********

    FrameLayout layout_darkmode; 
    FrameLayout layout_top;
    FrameLayout layout_bg_color; 
    FrameLayout layout_ad;
    EditText edit_title; 
    TextView tv_date; 
    Button btn_flag;
    Button btn_tag;
    Button btn_check_tag;
    Button btn_back;
    Button btn_save;
    Button btn_note_pic;
    Button btn_help;
    Button btn_note_menu;
    ConstraintLayout layout_note_root; 
    LinearLayout layout_note_menu;
    LinearLayout btn_note_copy;
    LinearLayout btn_note_trash;
    LinearLayout btn_share;
    Button btn_redo;
    Button btn_undo;
    Button btn_change_folder;
    Button btn_font;

    ClipboardManager clipboard; 


    /**
     * Set by checklist edits such as add, check, drag, delete and item click; onBackPressed
     * combines it with a title comparison to decide whether to offer saving.
     */
    boolean isModified = false;

    //***********[CHECK ITEM]***********

    EditText edit_checklist_add;
    /**
     * Its label doubles as the mode flag: text equal to R.string.modify means the input edits an
     * existing row, while any other text means it appends a new one.
     */
    Button btn_checklist_add;

    //edit mode 일 경우 데이터 수정하기 위해서
    int current_position = -1;
    /**
     * Read by mAdapter.getView to pick the white or dark checkbox drawable; set by SetDarkMode and
     * SetTagItem.
     */
    boolean isCheckBoxWhite = false;

    /**
     * Copied from the loaded note in GetNote.
     */
    String ImgName = "";




    //***********[AD]***********
    AdView mAdView; 



    //***********[FOLDER MOVE]***********
    FrameLayout popup_folder_move;
    ListView lv_move_folder;
    ArrayList<String> undoRedoQueue;
    int undoRedoIndex = 0;
    boolean bUndoRedo = false;

    /**
     * Parallel to moveArr: index i in the move list is folderArr.get(i), and the folder click
     * handler relies on this to read the folder id.
     */
    ArrayList<FolderItem> folderArr = new ArrayList<FolderItem>();


    ArrayList<String> moveArr = new ArrayList<String>();


    //***********[CHECK LIST OR DEFAULT]***********
    boolean isCheckList = false;
    /**
     * Database id of the note being edited, or -1 for a new note; it also serves as the note id
     * for deletes and checklist reloads.
     */
    int index = -1;
    boolean isUpdate = false;

    /**
     * Title as loaded from the database; onBackPressed compares the current title against it to
     * detect unsaved title edits.
     */
    String initString = "";

    /**
     * Flag index in the range 0 to 5, cycled by btn_flag and mapped to a drawable by SetFlagIndex.
     */
    int CURRENT_FLAG = 0;
    int CURRENT_TAG_ID = 1;
    int CURRENT_TAG_BG = R.drawable.tag_bg_blank_rect;

    /**
     * Captured from the global selection when the activity is constructed; a confirmed folder move
     * replaces it, and it reaches the database only through SaveNote.
     */
    int CURRENT_FOLDER_ID = ConfigManager.FOLDER_SELECTED_ID;

    Typeface Current_Typeface;

    //dragitemlistview
    private ArrayList<CheckListItem> checkItemList;
    private SlideAndDragListView mListView;
    /**
     * Item held while a drag is in progress, so onDragViewDown can put it back at the drop
     * position.
     */
    private CheckListItem mDraggedEntity;
    private Menu mMenu;


    enum ePopup {
        SAVE, BACK, DESTROY, TRASH, IMAGE, ERROR, EXTERNAL_PERMISSION
    }

    /**
     * Setup order matters: views must be found before listeners are attached and before
     * GetFolderList sets the folder adapter, and InitDragListView must create checkItemList and
     * mListView before InitSetting loads a note into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);

        ctx = this;
        act = this;

        Intent intent = getIntent();
        isCheckList = intent.getBooleanExtra("isChecklist", false);

        // An absent "index" extra yields -1, which makes this a new note.
        index = intent.getIntExtra("index", -1);
        if (index == -1) {
            isUpdate = false;
        } else {
            isUpdate = true;
        }
        Init();
        InitLayout();
        InitListener();
        InitDragListView(); //Drag listView 초기화

        GetFolderList();
        LoadFontData();

        InitSetting();
    }

    //Dragitemlistview
    void InitDragListView(){
        // Creates the empty item list, then the slide menu, then binds both to the list view;
        // initUiAndListener needs mMenu to already exist.
        initData();
        initMenu();
        initUiAndListener();
    }


    void Init() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        undoRedoQueue = new ArrayList<String>();
    }

    /**
     * Replaces folderArr with a fresh database list and rebuilds the display names and adapter
     * from it.
     */
    void GetFolderList() {
        folderArr.clear();
        folderArr = DBManager.GetInstance(this).GetFolderList();
        SetFolderMove();
    }

    void SetFolderMove() {
        moveArr.clear();

        for (int i = 0; i < folderArr.size(); i++) {
            moveArr.add(folderArr.get(i).name);
        }
        lv_move_folder.setAdapter(new MoveAdapter());
    }


    /**
     * Focuses the add-item input before asking the input method to show, so the keyboard opens for
     * that field.
     */
    void ShowKeyBoard() {
        edit_checklist_add.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_checklist_add, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each press undoes only the topmost state: first the folder popup closes, then modify mode is
     * left, then the note menu closes, and only then does the screen exit. On exit it asks to save
     * if items or the title changed; the dialog's OK saves and its cancel closes without saving.
     */
    @Override
    public void onBackPressed() {
        if (popup_folder_move.isShown()) {
            popup_folder_move.setVisibility(View.GONE);
        } else if (btn_checklist_add.getText().toString().equals(getString(R.string.modify))) {
            // Only the label is reset; the input text and current_position stay as they were.
            btn_checklist_add.setText(getString(R.string.add));
        } else if (layout_note_menu.isShown()) {
            layout_note_menu.setVisibility(View.GONE);
        } else {
            if (isModified || !initString.equals(edit_title.getText().toString())) {
                ShowDialogMsg(NoteActivity.ePopup.DESTROY, getResources().getString(R.string.note_save),
                        getResources().getString(R.string.note_edited_save_anyway));
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Dark mode writes ConfigManager.CURRENT_BG and CURRENT_COLOR, which are global, so later
     * SetTagItem and SetTypeFace calls pick up the dark values; light mode leaves those globals as
     * they are.
     */
    void SetDarkMode(boolean isDarkMode) {
        if (isDarkMode) {
            isCheckBoxWhite = true;
            layout_darkmode.setVisibility(View.VISIBLE);

            ConfigManager.CURRENT_BG = ConfigManager.BG_BLACK;
            ConfigManager.CURRENT_COLOR = Color.WHITE;

            edit_title.setHintTextColor(ConfigManager.CURRENT_COLOR);
            edit_title.setBackgroundResource(R.drawable.tag_bg_blank_white_rect);
            edit_checklist_add.setBackgroundColor(0xFF7A7A7A);
        } else {
            layout_darkmode.setVisibility(View.GONE);

            edit_title.setHintTextColor(0xFF606060);
            edit_title.setBackgroundResource(R.drawable.tag_bg_blank_rect);
            edit_checklist_add.setBackgroundColor(0xFF515151);
        }
    }


    /**
     * Looks up every view this screen uses; the note menu and the folder move popup start hidden.
     */
    void InitLayout() {
        layout_darkmode = findViewById(R.id.layout_darkmode);

        //*****[레이아웃 초기화]********************************************************
        edit_title = findViewById(R.id.edit_title); //제목
        edit_checklist_add = findViewById(R.id.edit_checklist_add);
        btn_checklist_add = findViewById(R.id.btn_checklist_add);

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        layout_note_root = findViewById(R.id.layout_note_root);
        layout_top = findViewById(R.id.layout_top);
        layout_bg_color = findViewById(R.id.layout_bg_color);
        btn_back = findViewById(R.id.btn_back);
        btn_save = findViewById(R.id.btn_save);
        btn_flag = findViewById(R.id.btn_flag);
        btn_note_menu = findViewById(R.id.btn_note_menu);
        tv_date = findViewById(R.id.tv_date);
        btn_tag = findViewById(R.id.btn_tag);
        btn_note_pic = findViewById(R.id.btn_note_pic);
        btn_help = findViewById(R.id.btn_help);
        layout_note_menu = findViewById(R.id.layout_note_menu);
        layout_note_menu.setVisibility(View.GONE);

        btn_share = findViewById(R.id.btn_share);
        btn_note_copy = findViewById(R.id.btn_note_copy);
        btn_note_trash = findViewById(R.id.btn_note_trash);
        btn_undo = findViewById(R.id.btn_undo);
        btn_redo = findViewById(R.id.btn_redo);
        btn_change_folder = findViewById(R.id.btn_change_folder);
        btn_font = findViewById(R.id.btn_font);
        btn_check_tag = findViewById(R.id.btn_check_tag);

        popup_folder_move = findViewById(R.id.popup_folder_move);
        popup_folder_move.setVisibility(View.GONE);
        lv_move_folder = findViewById(R.id.lv_move_folder);


    }

    /**
     * btn_back finishes without the unsaved-changes prompt that the system back press shows.
     */
    void InitListener() {
        btn_note_copy.setOnClickListener(mClick);
        btn_note_trash.setOnClickListener(mClick);
        btn_redo.setOnClickListener(mClick);
        btn_undo.setOnClickListener(mClick);

        btn_change_folder.setOnClickListener(mClick);
        btn_font.setOnClickListener(mClick);

        btn_checklist_add.setOnClickListener(mClick);

        lv_move_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes folderArr directly, which is valid because moveArr was
                // built from it in the same order.
                int folderId = folderArr.get(i).id;
                ShowMoveFolderPopup(folderId);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveNote();
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty checklist shows a message and starts no share intent, even if the title
                // has text.
                if (checkItemList.size() == 0) {
                    UTIL.ShowMessage(ctx, getString(R.string.no_contents));
                    return;
                }

                String str = GetCheckListText();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, str);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.share_note));
                startActivity(shareIntent);
            }
        });


        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowHelpPopup();
            }
        });

        btn_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0 through 5 and wraps: after 5, a press sets 6, which resets to 0.
                CURRENT_FLAG++;
                if (CURRENT_FLAG > 5) {
                    CURRENT_FLAG = 0;
                }
                SetFlagIndex(CURRENT_FLAG);
            }
        });


        btn_note_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout_note_menu.isShown()) {
                    layout_note_menu.setVisibility(View.GONE);
                } else {
                    layout_note_menu.setVisibility(View.VISIBLE);
                }
            }
        });

        // Both tag buttons open TagActivity with request code 100; onActivityResult reads the
        // chosen tag from its result.
        btn_tag.setOnClickListener((v) -> {
            Intent intent = new Intent(CheckListActivity.this, TagActivity.class);
            intent.putExtra("from", 1);
            startActivityForResult(intent, 100);
        });


        btn_check_tag.setOnClickListener((v) -> {
            Intent intent = new Intent(CheckListActivity.this, TagActivity.class);
            intent.putExtra("from", 1);
            startActivityForResult(intent, 100);
        });


        // Any touch on the overlay outside the folder list closes it and is consumed.
        popup_folder_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popup_folder_move.setVisibility(View.GONE);
                return true;
            }
        });


    }


    /**
     * Values 1 to 5 select a coloured flag, and every other value, including 0 or an out-of-range
     * stored flag, shows the white one.
     */
    void SetFlagIndex(int index) {
        switch (index) {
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
            default:
                btn_flag.setBackgroundResource(R.drawable.flag_white);
                break;
        }
    }


    /**
     * Builds share and copy text: the title line first, then one line per item, with a filled
     * marker for checked items and an outline marker for unchecked ones. For example, title "Shop"
     * with milk checked and eggs unchecked gives "Shop\n ▶  milk\n ▷  eggs\n".
     */
    String GetCheckListText() {
        StringBuilder sb = new StringBuilder();
        sb.append(edit_title.getText().toString() + "\n");

        for (int i = 0; i < checkItemList.size(); i++) {
            CheckListItem item = checkItemList.get(i);
            String content = item.content;

            if (item.isChecked) {
                sb.append(" ▶  " + content + "\n");
            } else {
                sb.append(" ▷  " + content + "\n");
            }
        }

        return sb.toString();
    }

    /**
     * Dark mode is applied first so that the global colours SetTagItem falls back to are already
     * the dark ones.
     */
    void InitSetting() {
        SetDarkMode(ConfigManager.USE_DARKMODE);

        // A new note gets the default untagged colours; an existing note is loaded from the
        // database, and GetNote applies its tag.
        if (index == -1) {
            SetTagItem(-1);
        } else {
            GetNote();
        }
        edit_title.setTypeface(Current_Typeface);
        tv_date.setTypeface(Current_Typeface);
        btn_tag.setTypeface(Current_Typeface);


        edit_title.setTextSize(ConfigManager.CURRENT_FONT_SIZE);

        // Only new notes get the keyboard opened on the add-item input.
        if (!isUpdate) {
            //로딩 후 edittext 자동 포커스
            ShowKeyBoard();
        }
    }


    /**
     * Returns true when the write permission is already held or the SDK is below 23. Otherwise it
     * returns false at once and shows a dialog whose OK makes the actual request, so the caller
     * has to try again after the user answers.
     */
    private boolean grantExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;

            } else {
                ShowDialogMsg(NoteActivity.ePopup.EXTERNAL_PERMISSION, getString(R.string.permission_gallery), getString(R.string.permission_aceess_gallery));
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    //사용안함
    private boolean grantReadPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request code 2 distinguishes this read request from the write request made with
                // code 1 in ShowDialogMsg.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // A result without "tag_id" falls back to tag 1. The adapter is refreshed
                // afterwards because rows take their text colour and checkbox drawable from state
                // that SetTagItem just changed.
                CURRENT_TAG_ID = data.getIntExtra("tag_id", 1);
                SetTagItem(CURRENT_TAG_ID);
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 200) {
            // FontActivity returns here; SetTypeFace re-reads the typeface, size and colour from
            // ConfigManager.
            if (resultCode == RESULT_OK) {
                SetTypeFace();
            }
        }
    }


    /**
     * Called with current_position, which is the row last opened for modification, or -1 if none
     * was. Whether it edits or appends depends on the button label, not on the position.
     */
    void AddCheckItem(int position) {
        isModified = true;
        boolean isModify = btn_checklist_add.getText().toString().equals(getString(R.string.modify));

        // If the row being edited no longer exists, for example after a delete that shrank a
        // 3-item list below a remembered position of 2, the text is appended as a new item
        // instead.
        if (position >= checkItemList.size()) {
            btn_checklist_add.setText(getString(R.string.add));
            isModify = false;
        }

        String content = edit_checklist_add.getText().toString();

        // Empty input is rejected with a message and leaves the mode and the input unchanged.
        if (content.length() == 0) {
            UTIL.ShowMessage(ctx, getString(R.string.insert_checklist));
            return;
        }

        if (isModify) {
            CheckListItem item = checkItemList.get(position);
            item.content = content;

            mAdapter.notifyDataSetChanged();
        } else {
            CheckListItem item = new CheckListItem();
            item.note_id = index;
            item.content = content;
            item.isChecked = false;
            // This provisional sort value is overwritten by ReSortCheckList before any save, so
            // only list order matters.
            item.sort = checkItemList.size() - 1;
            checkItemList.add(item);
            mAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(checkItemList.size());
        }

        edit_checklist_add.setText("");
        btn_checklist_add.setText(getString(R.string.add));
    }

    /**
     * Loads the row's text into the input and switches the button to modify mode; the next add
     * click writes the text back through AddCheckItem using current_position.
     */
    void ModifyCheckListItem(int position) {
        current_position = position;

        edit_checklist_add.setText(checkItemList.get(position).content);
        btn_checklist_add.setText(R.string.modify);

        ShowKeyBoard();

        mListView.smoothScrollToPosition(position);
    }


    void ShowMoveFolderPopup(int folderId) {
        popup_folder_move.setVisibility(View.GONE);

        String strMsg = getResources().getString(R.string.do_you_want_to_move_folder);

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setMessage(strMsg)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the in-memory folder id changes here; the note moves when SaveNote
                        // stores CURRENT_FOLDER_ID as folderIndex.
                        CURRENT_FOLDER_ID = folderId;
                        UTIL.ShowMessage(ctx, getString(R.string.folder_change_when_note_save));
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), null);
        normalDialog.create().show();
    }

    /**
     * The confirmation dialog's OK performs the delete in ShowDialogMsg, removing both the note
     * row and its checklist rows.
     */
    void DeleteNote() {
        ShowDialogMsg(NoteActivity.ePopup.TRASH, getString(R.string.delete_note), getString(R.string.if_deleted_note_not_recover));
    }

    void CopyNote() {
        String str = GetCheckListText();

        ClipData clip = ClipData.newPlainText("Checklist", str);
        clipboard.setPrimaryClip(clip);
        UTIL.ShowMessage(ctx, getString(R.string.contents_copied));
    }

    /**
     * Applies the current ConfigManager font and colour to the title, date and tag button; the
     * checklist rows follow edit_title's colour on their next redraw.
     */
    void SetTypeFace() {
        Current_Typeface = ConfigManager.GetTypeFace(ctx, ConfigManager.CURRENT_TYPEFACE);
        edit_title.setTypeface(Current_Typeface);
        tv_date.setTypeface(Current_Typeface);
        btn_tag.setTypeface(Current_Typeface);

        edit_title.setTextSize(ConfigManager.CURRENT_FONT_SIZE);

        edit_title.setTextColor(ConfigManager.CURRENT_COLOR);
        tv_date.setTextColor(ConfigManager.CURRENT_COLOR);
    }


    /**
     * A negative tag_id means no tag and uses the global colours. Otherwise the tag's stored
     * background selects a background resource and a font colour, and a black font colour keeps
     * the dark checkbox. Any exception during the lookup or the view updates falls back to the
     * global colours.
     */
    void SetTagItem(int tag_id) {
        int nBg;
        int nColor;
        int drawableBG;
        String tags = getString(R.string.no_tag);

        try {
            if (tag_id < 0) {
                nBg = ConfigManager.CURRENT_BG;
                nColor = ConfigManager.CURRENT_COLOR;
                drawableBG = R.drawable.tag_bg_blank_rect;
            } else {
                TagItem item = DBManager.GetInstance(ctx).GetTagItem(tag_id);
                drawableBG = item.tag_bg;
                // The tag background drawable is mapped to a rect resource, and both the fill
                // colour and the font colour are derived from that rect.
                int bgRect = ConfigManager.GetTagBgRect(item.tag_bg);
                nBg = ConfigManager.GetTagBgColor(bgRect);
                nColor = ConfigManager.GetTagFontColor(bgRect);

                if (nColor == Color.BLACK) {
                    isCheckBoxWhite = false;
                } else {
                    isCheckBoxWhite = true;
                }

                String tag_name = item.tag_name;
                if (tag_name == null || tag_name.equals("")) {
                    tags = getString(R.string.no_tag);
                } else {
                    tags = tag_name;
                }
                CURRENT_TAG_BG = bgRect;
            }

            // The blank drawable, or a stored value of 0 or 1, is treated as an untagged
            // background and uses the global colours rather than the tag's.
            if (drawableBG == R.drawable.tag_bg_blank_rect || drawableBG == 0 || drawableBG == 1) {
                edit_title.setTextColor(ConfigManager.CURRENT_COLOR);
                tv_date.setTextColor(ConfigManager.CURRENT_COLOR);
                btn_tag.setTextColor(Color.BLACK);
                layout_bg_color.setBackgroundResource(ConfigManager.CURRENT_BG);
            } else {
                edit_title.setTextColor(nColor);
                tv_date.setTextColor(nColor);
                layout_bg_color.setBackgroundResource(nBg);
            }

            // In dark mode the tag button is always drawn white and the checkbox is forced white,
            // whatever the tag's own colour.
            if (ConfigManager.USE_DARKMODE) {
                isCheckBoxWhite = true;
                btn_tag.setTextColor(Color.WHITE);
                btn_tag.setText(tags);
                btn_tag.setBackgroundResource(R.drawable.tag_bg_blank_white_rect);
            } else {
                btn_tag.setTextColor(nColor);
                btn_tag.setText(tags);
                btn_tag.setBackgroundResource(R.drawable.tag_bg_blank_rect);
            }


        } catch (Exception e) {
            edit_title.setTextColor(ConfigManager.CURRENT_COLOR);
            tv_date.setTextColor(ConfigManager.CURRENT_COLOR);
            layout_bg_color.setBackgroundResource(ConfigManager.CURRENT_BG);
        }
    }

    void LoadFontData() {
        Current_Typeface = ConfigManager.GetTypeFace(ctx, ConfigManager.CURRENT_TYPEFACE);
    }


    //체크리스트 가져오기
    void GetNote() {
        // Returns early without touching any fields if the note cannot be found, which leaves the
        // screen as if it were new but with isUpdate still true.
        NoteItem item = DBManager.GetInstance(this).GetNote(index);
        if (item == null) {
            return;
        }

        // The title is stored in the note's contents column, and SaveNote writes it to both the
        // title and contents columns.
        String title = UTIL.CheckDBString(item.contents);
        tv_date.setText(item.date);
        edit_title.setText(title);
        // This becomes the baseline for the unsaved-title check in onBackPressed.
        initString = title;

        SetFlagIndex(item.nFlag);
        CURRENT_FLAG = item.nFlag;

        SetTagItem(item.tag_id);
        CURRENT_TAG_ID = item.tag_id;

        ImgName = item.imgName;
        GetCheckListArray();
    }

    void GetCheckListArray() {
        // Replaces the list object itself; mAdapter reads the field on every call, so notifying it
        // is enough, but mDraggedEntity and other references to the old list are not updated.
        checkItemList = DBManager.GetInstance(this).GetCheckListArray(index);
        mAdapter.notifyDataSetChanged();
    }

    //노트 저장 하기
    void SaveNote() {
        // Each save stamps the current time and marks the note as a checklist. Any exception
        // leaves the activity open and shows an error dialog instead of closing.
        try {
            String contents = edit_title.getText().toString();
            String title = UTIL.CheckEditTextString(contents);

            String curTime = UTIL.GetCurrentTime();

            NoteItem item = new NoteItem();
            item.date = curTime;
            item.date_long = System.currentTimeMillis();
            item.title = title;
            item.contents = title;
            item.bChecked = false;
            item.folderIndex = CURRENT_FOLDER_ID;
            item.nFlag = CURRENT_FLAG;
            item.tag_id = CURRENT_TAG_ID;
            item.recName = "";
            item.isCheckList = true;

            // Sort values are rewritten from list order just before writing. For example, after
            // dragging the third item to the top, the items are stored with sort 0, 1, 2 in their
            // new order.
            ReSortCheckList();

            if (isUpdate) {
                DBManager.GetInstance(this).UpdateNoteItem(index, item);

                // Updating deletes all of this note's checklist rows and inserts the current list
                // again, so removed items disappear from the database and reordered items get
                // their new sort values.
                DBManager.GetInstance(this).DeleteCheckListByNoteId(index);
                DBManager.GetInstance(this).InsertCheckListItemArray(index, checkItemList);

            } else {
                // A new note's checklist rows are stored under the id returned by the note insert,
                // not under index, which is still -1.
                int nId = DBManager.GetInstance(this).InsertNoteItem(item);
                DBManager.GetInstance(this).InsertCheckListItemArray(nId, checkItemList);
            }

            UTIL.ShowMessage(this, getResources().getString(R.string.saved));
            CloseNote();

        } catch (Exception e) {
            ShowDialogMsg(NoteActivity.ePopup.ERROR, getResources().getString(R.string.save_failed), getResources().getString(R.string.save_failed_contact_developer));
        }
    }


    /**
     * Numbers the items 0 to n-1 in their current display order; an empty list needs no work.
     */
    void ReSortCheckList() {
        if (checkItemList.size() == 0)
            return;

        for (int i = 0; i < checkItemList.size(); i++) {
            CheckListItem item = checkItemList.get(i);
            item.sort = i;
        }
    }


    /**
     * Returns RESULT_OK with an empty intent and finishes, whether or not anything was saved.
     */
    void CloseNote() {
        Intent intent = new Intent();

        setResult(RESULT_OK, intent);
        finish();
    }


    void ShowHelpPopup() {
        String strHelp = "";

        // The Korean text is chosen only when the configured language code equals KO, ignoring
        // case; every other language gets the English text.
        if (ConfigManager.CURRENT_LANGUAGE.equalsIgnoreCase("KO")) {
            strHelp = "\r\n" +
                    "[사용법]\r\n\r\n" +
                    "\r\n항목 추가\r\n" +
                    "하단의 입력 칸에 항목을 입력한 후 추가버튼 클릭\r\n" +
                    "\r\n삭제하기\r\n" +
                    "리스트에서 왼 쪽으로 드래그  \r\n" +
                    "\r\n수정하기\n" +
                    "리스트에서 오른 쪽으로 드래그 \r\n" +
                    "\r\n위 아래 이동\r\n" +
                    "리스트 오른 쪽 메뉴 버튼 클릭 후 위 아래 이동";
        } else {
            strHelp = "\r\n" +
                    "[Tutorial]\r\n\r\n" +
                    "\r\n" +
                    "Item Add\r\n" +
                    "Input item name and click the ADD button at the bottom\r\n" +
                    "\r\n Delete\r\n" +
                    "Slide to the left on the list \r\n" +
                    "\r\nModify\n" +
                    "Slide to the right on the list \r\n" +
                    "\r\n" +
                    "Move up down\r\n" +
                    "Click the right button on the list and slide up or down";
        }


        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setMessage(strHelp);
        normalDialog.setPositiveButton("OK", null);
        normalDialog.create().show();
    }


    /**
     * One dialog builder serves every popup type, and the type decides what OK and cancel do.
     * ERROR has no action on either button, and for TRASH and EXTERNAL_PERMISSION the cancel
     * button only dismisses.
     */
    void ShowDialogMsg(NoteActivity.ePopup popup, String title, String msg) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle(title);
        normalDialog.setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (popup == NoteActivity.ePopup.BACK || popup == NoteActivity.ePopup.DESTROY) {
                            SaveNote();
                        } else if (popup == NoteActivity.ePopup.EXTERNAL_PERMISSION) {
                            ActivityCompat.requestPermissions(act, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else if (popup == NoteActivity.ePopup.TRASH) {
                            // A note that was never saved has no database rows, so discarding it
                            // only needs to finish the activity.
                            if (index == -1) {
                                finish();
                            } else {
                                DBManager.GetInstance(ctx).DeleteSingleNote(index);
                                DBManager.GetInstance(ctx).DeleteCheckListByNoteId(index);
                                finish();
                            }
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the save prompt still closes the note, discarding unsaved changes.
                if (popup == NoteActivity.ePopup.BACK || popup == NoteActivity.ePopup.DESTROY) {
                    CloseNote();
                }
            }
        });

        // 显示
        normalDialog.create().show();
    }

    /**
     * Shared click handler for the menu buttons and the add button, dispatched by comparing the
     * view reference.
     */
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == btn_note_copy) {
                CopyNote();
            } else if (view == btn_checklist_add) {
                AddCheckItem(current_position);
            } else if (view == btn_note_trash) {
                DeleteNote();
            } else if (view == btn_undo) {
                if (undoRedoIndex == 0) {
                    return;
                }
            } else if (view == btn_redo) {

            } else if (view == btn_change_folder) {
                popup_folder_move.setVisibility(View.VISIBLE);
            } else if (view == btn_font) {
                Intent intent = new Intent(CheckListActivity.this, FontActivity.class);
                startActivityForResult(intent, 200);
            }


        }
    };


    /**************************************************************************
     * List View Adapter
     **************************************************************************/
    private BaseAdapter mAdapter = new BaseAdapter() {

        // mAdapter reads checkItemList on every call, so any code that replaces or changes the
        // list only has to call notifyDataSetChanged.
        @Override
        public int getCount() {
            return checkItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return checkItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item's hashCode is used as the id, so an id stays with its item object as the
            // item moves through the list during drags.
            return checkItemList.get(position).hashCode();
        }

        // Rows are recycled, so every visual state, including the checkbox, the strike-through,
        // the drawable and the click listener, is set on every call rather than only when the row
        // is created.
        @Override
        public View getView(final int positions, View convertView, ViewGroup parent) {
            final CustomViewHolder cvh;
            // Row text takes whatever colour the title currently has, which SetTagItem and
            // SetTypeFace keep up to date.
            int nFontColor = edit_title.getCurrentTextColor();

            if (convertView == null) {
                cvh = new CustomViewHolder();
                convertView = LayoutInflater.from(CheckListActivity.this).inflate(R.layout.draglistview_cell, null);

                cvh.check_dragcell = convertView.findViewById(R.id.check_dragcell);
                cvh.tv_dragcell = convertView.findViewById(R.id.tv_dragcell);
                cvh.iv_dragcell = convertView.findViewById(R.id.iv_dragcell);

                cvh.iv_dragcell.setOnTouchListener(mOnTouchListener);
                convertView.setTag(cvh);
            } else {
                cvh = (CustomViewHolder) convertView.getTag();
            }

            final CheckListItem item = checkItemList.get(positions);
            boolean isChecked = item.isChecked;

            cvh.check_dragcell.setChecked(isChecked);
            cvh.tv_dragcell.setText(item.content);
            // The drag handle carries the row position so mOnTouchListener knows which row to
            // start dragging.
            cvh.iv_dragcell.setTag(positions);
            cvh.tv_dragcell.setTextColor(nFontColor);

            if (isCheckBoxWhite) {
                cvh.check_dragcell.setBackgroundResource(R.drawable.custom_checkbox_white);
            } else {
                cvh.check_dragcell.setBackgroundResource(R.drawable.custom_checkbox);
            }


            // Strike-through is added or cleared explicitly because a recycled view may still
            // carry the previous row's flag.
            if (isChecked) {
                cvh.tv_dragcell.setPaintFlags(cvh.tv_dragcell.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                cvh.tv_dragcell.setPaintFlags(cvh.tv_dragcell.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

            // The listener is replaced on every bind so a recycled checkbox changes the item it is
            // showing now; it toggles the item and the strike-through directly, without a redraw.
            cvh.check_dragcell.setOnClickListener((btn) -> {
                item.isChecked = ((CheckBox) btn).isChecked();
                isModified = true;
                if (item.isChecked) {
                    cvh.tv_dragcell.setPaintFlags(cvh.tv_dragcell.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    cvh.tv_dragcell.setPaintFlags(cvh.tv_dragcell.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
            });
            return convertView;
        }

        //Handler to drag items
        private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
            // Touching a row's handle starts a drag of the position stored in its tag. Returning
            // false lets the touch keep flowing to the list view.
            public boolean onTouch(View v, MotionEvent event) {
                if (null != v) {
                    Object obj = v.getTag();
                    if (null != obj && obj instanceof Integer) {
                        mListView.startDrag((int) obj);
                    }
                }
                return false;
            }
        };

        // Holds a row's child views so recycled rows skip the findViewById lookups.
        class CustomViewHolder {
            public CheckBox check_dragcell;
            public TextView tv_dragcell;
            public ImageView iv_dragcell;
        }
    };


    /**************************************************************************
     * Adapter for Modify Folder
     **************************************************************************/
    public class MoveAdapter extends BaseAdapter {
        /**
         * Lists folder names from moveArr for the move popup; clicks are resolved through
         * folderArr, since getItem and getItemId return only placeholders.
         */
        @Override
        public int getCount() {
            return moveArr.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            View v = view;

            if (v == null) {
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.movecell, null);
            }

            TextView titleText = v.findViewById(R.id.tv_movecell);

            titleText.setText(moveArr.get(index));
            //현재 선택된 폴더는 색으로 표시
            FolderItem item = folderArr.get(index);
            // The highlight marks the globally selected folder from ConfigManager, not the
            // CURRENT_FOLDER_ID chosen on this screen.
            if (ConfigManager.FOLDER_SELECTED_ID == item.id) {
                titleText.setTextColor(Color.GREEN);
            } else {
                titleText.setTextColor(Color.BLACK);
            }

            return v;
        }
    }




    /**************************************************************************
     * DragListView 반드시 필요한 부분
     **************************************************************************/
    public void initData() {
        // An empty list is required before the adapter is attached, because getCount dereferences
        // checkItemList; GetNote later replaces it with the loaded items.
        checkItemList = new ArrayList<>();
    }

    /**
     * SlideMenu 반드시 필요한 부분
     */
    public void initMenu() {
        // The first button uses the default direction and is the modify action; the second, with
        // direction -1, is the delete action. onMenuItemClick tells them apart by these
        // directions.
        mMenu = new Menu(true);

        //item
        MenuItem mi = new MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width) + 40)
                .setBackground(UTIL.getDragListViewDrawable(this, R.drawable.btn_right0))
                .setText(getString(R.string.modify))
                .setTextColor(Color.WHITE)
                .setTextSize(12)
                .build();
        mMenu.addItem(mi);

        //item
        mi = new MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width) + 40)
                .setBackground(UTIL.getDragListViewDrawable(this, R.drawable.btn_left1))
                .setText(getString(R.string.delete))
                .setDirection(-1)
                .setTextColor(Color.WHITE)
                .setTextSize(12)
                .build();
        mMenu.addItem(mi);
    }

    /**
     * SlideMenu 반드시 필요한 부분
     */
    public void initUiAndListener() {
        // All list callbacks go to this activity. onItemLongClick is implemented but not
        // registered here.
        mListView = findViewById(R.id.lv_edit);
        mListView.setMenu(mMenu);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnDragDropListener(this);
        mListView.setOnSlideListener(this);
        mListView.setOnMenuItemClickListener(this);
        mListView.setOnItemDeleteListener(this);
        mListView.setOnScrollListener(this);
    }

    /**
     * Tapping a row leaves modify mode by resetting the button label, but current_position keeps
     * its old value.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        isModified = true;
        btn_checklist_add.setText(getString(R.string.add));
    }

    /**
     * Shows the slide hint and returns false, so the long press is not marked as handled.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        UTIL.ShowMessage(ctx, getString(R.string.checklist_slide_left_right));
        return false;
    }

    /**
     * The dragged item is captured here so onDragViewDown can store it at the final position.
     */
    @Override
    public void onDragViewStart(int position) {
        mDraggedEntity = checkItemList.get(position);
    }

    /**
     * Keeps checkItemList in the same order as the rows during a drag: each step removes the item
     * at fromPosition and reinserts it at toPosition.
     */
    @Override
    public void onDragDropViewMoved(int fromPosition, int toPosition) {
        isModified = true;

        CheckListItem item = checkItemList.remove(fromPosition);
        checkItemList.add(toPosition, item);
    }

    /**
     * Writes the captured item into the drop slot, which after the moves above already holds that
     * same item.
     */
    @Override
    public void onDragViewDown(int position) {
        checkItemList.set(position, mDraggedEntity);
    }

    @Override
    public void onSlideOpen(View view, View parentView, int position, int direction) {
    }

    @Override
    public void onSlideClose(View view, View parentView, int position, int direction) {
    }

    /**
     * The library reports positions that include header views, so the header count is subtracted
     * to get the index into checkItemList.
     */
    @Override
    public void onItemDeleteAnimationFinished(View view, int position) {
        checkItemList.remove(position - mListView.getHeaderViewsCount());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Direction 1 with button 0 opens the row for modification and returns 1. Direction -1 with
     * button 0 marks the note modified and returns 2, and the row itself is removed later in
     * onItemDeleteAnimationFinished. Every other combination returns 0.
     */
    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        switch (direction) {
            case 1:
                switch (buttonPosition) {
                    case 0:
                        ModifyCheckListItem(itemPosition);
                        return 1;
                }
                break;
            // There is no break after this inner switch, so a direction -1 button other than 0 or
            // 1 reaches the final return 0.
            case -1:
                switch (buttonPosition) {
                    case 0:
                        isModified = true;
                        return 2;
                    case 1:
                        return 1;
                }

        }
        return 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


}
