/*
 * Shows the stored tags in a list and lets the user add, rename, recolour and delete them, or,
 * when started with extra "from" equal to 1, pick one and hand its id back to the caller. onCreate
 * must bind views, then attach listeners, then load data and create the adapter, and only then set
 * up ads, because each step uses fields filled by the one before it. The list, the long-click
 * menu, the name popup and the save button share state through tagArr and the CURRENT_* fields.
 * The save button's label decides whether saving inserts a new tag or updates the selected one.
 */
package com.torvivik.myapplication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.TagItem;
import com.torvivik.myapplication.constant.UTIL;

import java.util.ArrayList;

public class TagActivity extends AppCompatActivity {
    Context ctx;

    FrameLayout layout_darkmode, layout_ads;
    AdView adView_admob;

    FrameLayout btn_tag_add;
    Button btn_tag_add2;

    ListView lv_tag;

    FrameLayout popup_tag_name;
    LinearLayout popup_tag_color_select;
    EditText et_tag_name;
    Button btn_tag_save;

    FrameLayout layout_tag_bg;

    Button btn_tag_color_1, btn_tag_color_2, btn_tag_color_3, btn_tag_color_4, btn_tag_color_5;
    Button btn_tag_color_6, btn_tag_color_7, btn_tag_color_8, btn_tag_color_9, btn_tag_color_10;
    Button btn_tag_color_11, btn_tag_color_12, btn_tag_color_13, btn_tag_color_14, btn_tag_color_15;
    Button btn_tag_color_16, btn_tag_color_17, btn_tag_color_18, btn_tag_color_19, btn_tag_color_20;
    TextView tv_tag_name_title;
    FrameLayout popup_tag_longclick;
    Button btn_tag_change, btn_tag_delete;

    ArrayList<TagItem> tagArr;
    TagAdapter mAdapter;

    /**
     * Read from the launching intent; 1 switches item clicks into pick-and-return mode, any other
     * value leaves clicks inert.
     */
    int from = 0;

    /**
     * Index into tagArr of the tag picked by the last click or long click; set to -1 while adding
     * a new tag.
     */
    int CURRENT_TAG_POSITION = 0;
    /**
     * Database id of the tag being edited or deleted; -1 while adding, and passed to UpdateTagItem
     * only in modify mode.
     */
    int CURRENT_TAG_ID = 1;
    /**
     * Holds a drawable resource id, not the colour index stored in TagItem.tag_bg; SaveTag
     * converts it back with GetTagBgRectIndex.
     */
    int CURRENT_SELECTED_BG = ConfigManager.TAG_BG_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        ctx = this;
        from = getIntent().getIntExtra("from", 0);

        InitLayout();
        InitListener();
        InitSetting();
        CheckAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Premium hides both the ad container and the banner; a recorded ad click hides only the
     * banner. The ADFIT setting hides the banner, and every other setting, FACEBOOK included,
     * loads it.
     */
    void CheckAds() {
        if (ConfigManager.IS_PREMIUM_USER) {
            layout_ads.setVisibility(View.GONE);
            adView_admob.setVisibility(View.GONE);
        } else {
            if (ConfigManager.IS_AD_CLICKED) {
                adView_admob.setVisibility(View.GONE);
            } else {
                if (ConfigManager.CONFIG_ADS == ConfigManager.ADS_ADFIT) {
                    adView_admob.setVisibility(View.GONE);
                } else if (ConfigManager.CONFIG_ADS == ConfigManager.ADS_FACEBOOK) {
                    InitBanner(true);
                    adView_admob.setVisibility(View.VISIBLE);
                } else {
                    InitBanner(true);
                    adView_admob.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only the on branch applies the background, so the off branch keeps whatever layout_tag_bg
     * had from the XML.
     */
    void SetDarkMode(boolean isOn) {
        if (isOn) {
            layout_darkmode.setVisibility(View.VISIBLE);
            layout_tag_bg.setBackgroundResource(ConfigManager.CURRENT_BG);
        } else {
            layout_darkmode.setVisibility(View.GONE);
        }
    }

    void InitLayout() {
        layout_tag_bg               = findViewById(R.id.layout_tag_bg);
        layout_darkmode             = findViewById(R.id.layout_darkmode);

        // The banner is created in code rather than inflated; InitBanner attaches it to
        // layout_ads.
        adView_admob                = new AdView(this);
        layout_ads                  = findViewById(R.id.layout_ads);

        btn_tag_add                 = findViewById(R.id.btn_tag_add);
        btn_tag_add2                = findViewById(R.id.btn_tag_add2);

        lv_tag                      = findViewById(R.id.lv_tag);

        popup_tag_name              = findViewById(R.id.popup_tag_name);
        popup_tag_color_select      = findViewById(R.id.popup_tag_color_select);

        btn_tag_change              = findViewById(R.id.btn_tag_change);
        btn_tag_delete              = findViewById(R.id.btn_tag_delete);

        popup_tag_longclick         = findViewById(R.id.popup_tag_longclick);
        et_tag_name                 = findViewById(R.id.et_tag_name);

        btn_tag_save                = findViewById(R.id.btn_tag_save);
        // Both popups start hidden and are shown only by the add button, the change button or a
        // long click.
        popup_tag_name.setVisibility(View.GONE);
        popup_tag_longclick.setVisibility(View.GONE);

        tv_tag_name_title           = findViewById(R.id.tv_tag_name_title);
        btn_tag_color_1             = findViewById(R.id.btn_tag_color_1);
        btn_tag_color_2             = findViewById(R.id.btn_tag_color_2);
        btn_tag_color_3             = findViewById(R.id.btn_tag_color_3);
        btn_tag_color_4             = findViewById(R.id.btn_tag_color_4);
        btn_tag_color_5             = findViewById(R.id.btn_tag_color_5);

        btn_tag_color_6             = findViewById(R.id.btn_tag_color_6);
        btn_tag_color_7             = findViewById(R.id.btn_tag_color_7);
        btn_tag_color_8             = findViewById(R.id.btn_tag_color_8);
        btn_tag_color_9             = findViewById(R.id.btn_tag_color_9);
        btn_tag_color_10            = findViewById(R.id.btn_tag_color_10);

        btn_tag_color_11            = findViewById(R.id.btn_tag_color_11);
        btn_tag_color_12            = findViewById(R.id.btn_tag_color_12);
        btn_tag_color_13            = findViewById(R.id.btn_tag_color_13);
        btn_tag_color_14            = findViewById(R.id.btn_tag_color_14);
        btn_tag_color_15            = findViewById(R.id.btn_tag_color_15);

        btn_tag_color_16            = findViewById(R.id.btn_tag_color_16);
        btn_tag_color_17            = findViewById(R.id.btn_tag_color_17);
        btn_tag_color_18            = findViewById(R.id.btn_tag_color_18);
        btn_tag_color_19            = findViewById(R.id.btn_tag_color_19);
        btn_tag_color_20            = findViewById(R.id.btn_tag_color_20);
    }

    /**
     * Must run at most once per activity, because it adds the same AdView instance to layout_ads
     * and a view can have only one parent. The isBottom argument is not read.
     */
    void InitBanner(boolean isBottom) {
        if (ConfigManager.IS_PREMIUM_USER) {
            adView_admob.setVisibility(View.GONE);
        } else {
            adView_admob.setAdUnitId(ConfigManager.ADMOB_BANNER_TAG);
            layout_ads.addView(adView_admob);

            AdSize adSize = getAdSize();
            adView_admob.setAdSize(adSize);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView_admob.loadAd(adRequest);
            // Only onAdClosed acts. It counts the click, persists the click state through
            // SetAdClick, and hides the banner for the rest of this screen.
            adView_admob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {}
                @Override
                public void onAdFailedToLoad(int error) {}
                @Override
                public void onAdClicked() {}
                @Override
                public void onAdClosed() {
                    ConfigManager.AD_CLICK_COUNT++;
                    ConfigManager.SetAdClick(ctx);

                    adView_admob.setVisibility(View.GONE);
                }
                @Override
                public void onAdLeftApplication() {}
                @Override
                public void onAdOpened() {}
            });

            // Re-checks the click flag so a banner loaded after an earlier click stays hidden.
            if (ConfigManager.IS_AD_CLICKED) { adView_admob.setVisibility(View.GONE); } else { adView_admob.setVisibility(View.VISIBLE); }
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Converts the screen width from pixels to dp, as the adaptive size API expects; e.g. 1080
        // px at density 2.75 gives (int) 392.7 = 392 dp.
        int adWidth = (int) (outMetrics.widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    void InitListener() {
        btn_tag_add.setOnClickListener(mClick);
        btn_tag_add2.setOnClickListener(mClick);
        // Opens the name popup in modify mode for the long-clicked tag. CURRENT_SELECTED_BG was
        // already set by the long click, so saving without tapping a colour keeps the tag's
        // current colour.
        btn_tag_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagItem item = tagArr.get(CURRENT_TAG_POSITION);
                String tagname = item.tag_name;
                int tagbg = item.tag_bg;
                // tag_bg is an index; GetTagBgRect turns it into the drawable id the preview and
                // the font-colour lookup need.
                tagbg = ConfigManager.GetTagBgRect(tagbg);
                int color = ConfigManager.GetTagFontColor(tagbg);

                et_tag_name.setText(tagname);
                tv_tag_name_title.setText(tagname);
                tv_tag_name_title.setTextColor(color);
                tv_tag_name_title.setBackgroundResource(tagbg);
                // The "modify" label is what the save handler later reads to choose an update over
                // an insert.
                btn_tag_save.setText(getString(R.string.modify));
                popup_tag_longclick.setVisibility(View.GONE);
                popup_tag_name.setVisibility(View.VISIBLE);
            }
        });
        btn_tag_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion waits for the confirmation dialog; this only shows it.
                DeleteTag(CURRENT_TAG_ID);
                popup_tag_longclick.setVisibility(View.GONE);
            }
        });
        btn_tag_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two names are refused before anything is written: an empty name and the reserved
                // default tag name, which would duplicate the seeded entry.
                String tag = et_tag_name.getText().toString();
                if (tag.length() == 0) {
                    UTIL.ShowMessage(ctx, getString(R.string.insert_name));
                    return;
                }

                if (tag.equals(getString(R.string.no_tag))) {
                    UTIL.ShowMessage(ctx, getString(R.string.default_tag_not_allowed_use));
                    return;
                }

                // The mode is carried only by the button text, set by mClick to "save" and by the
                // change button to "modify".
                boolean isModify = btn_tag_save.getText().equals(getString(R.string.modify));
                SaveTag(isModify);

                // Reloads from the database before notifying, because the adapter reads the tagArr
                // field, which GetTagList replaces with a new list.
                GetTagList();
                mAdapter.notifyDataSetChanged();
                popup_tag_name.setVisibility(View.GONE);
                HideKeyBoard();
            }
        });

        // Mirrors each keystroke into the preview title, so the preview shows the typed name in
        // the chosen colour.
        et_tag_name.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_tag_name_title.setText(s.toString());
            }
            @Override public void afterTextChanged(Editable s) { }
        });

        btn_tag_color_1.setOnClickListener(colorBtnClick);
        btn_tag_color_2.setOnClickListener(colorBtnClick);
        btn_tag_color_3.setOnClickListener(colorBtnClick);
        btn_tag_color_4.setOnClickListener(colorBtnClick);
        btn_tag_color_5.setOnClickListener(colorBtnClick);

        btn_tag_color_6.setOnClickListener(colorBtnClick);
        btn_tag_color_7.setOnClickListener(colorBtnClick);
        btn_tag_color_8.setOnClickListener(colorBtnClick);
        btn_tag_color_9.setOnClickListener(colorBtnClick);
        btn_tag_color_10.setOnClickListener(colorBtnClick);

        btn_tag_color_11.setOnClickListener(colorBtnClick);
        btn_tag_color_12.setOnClickListener(colorBtnClick);
        btn_tag_color_13.setOnClickListener(colorBtnClick);
        btn_tag_color_14.setOnClickListener(colorBtnClick);
        btn_tag_color_15.setOnClickListener(colorBtnClick);

        btn_tag_color_16.setOnClickListener(colorBtnClick);
        btn_tag_color_17.setOnClickListener(colorBtnClick);
        btn_tag_color_18.setOnClickListener(colorBtnClick);
        btn_tag_color_19.setOnClickListener(colorBtnClick);
        btn_tag_color_20.setOnClickListener(colorBtnClick);

        // Every click records the position, but only pick mode reads the tag and returns;
        // otherwise the click has no visible effect.
        lv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CURRENT_TAG_POSITION = position;
                // Only when opened for tag selection: return the chosen tag
                if (from != 0 && from == 1) {
                    TagItem item = tagArr.get(position);
                    CURRENT_TAG_ID = item.tag_id;
                    int bg = ConfigManager.GetTagBgRect(item.tag_bg);
                    CURRENT_SELECTED_BG = bg;

                    Intent intent = new Intent();
                    // Only the id is returned; the computed background stays in this activity.
                    intent.putExtra("tag_id", CURRENT_TAG_ID);

                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Row 0 and any tag named like the default tag cannot be edited or deleted. Returning
        // false there leaves the long press unconsumed.
        lv_tag.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                CURRENT_TAG_POSITION = position;
                TagItem item = tagArr.get(position);

                CURRENT_TAG_ID = item.tag_id;
                int bg = ConfigManager.GetTagBgRect(item.tag_bg);
                CURRENT_SELECTED_BG = bg;

                if (CURRENT_TAG_POSITION != 0 && !item.tag_name.equals(getString(R.string.no_tag))) {
                    popup_tag_longclick.setVisibility(View.VISIBLE);
                } else {
                    UTIL.ShowMessage(ctx, getString(R.string.default_tag_not_allowed_modify));
                    return false;
                }
                return true;
            }
        });

        // Event coordinates are relative to popup_tag_name while getLeft/getTop are relative to
        // the colour panel's parent, so the hit test holds only while the panel is a direct child
        // of the popup. Returning true swallows every touch, so the list underneath cannot be
        // reached while the popup is open.
        popup_tag_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int ox = (int) motionEvent.getX();
                int oy = (int) motionEvent.getY();

                int l_set_setting = popup_tag_color_select.getLeft();
                int r_set_setting = popup_tag_color_select.getRight();
                int t_set_setting = popup_tag_color_select.getTop();
                int b_set_setting = popup_tag_color_select.getBottom();
                Rect rect = new Rect(l_set_setting, t_set_setting, r_set_setting, b_set_setting);

                // Touching outside the color panel closes the popup
                if (!rect.contains(ox, oy)) {
                    popup_tag_name.setVisibility(View.GONE);
                    HideKeyBoard();
                }
                return true;
            }
        });

        // Any touch that reaches the overlay itself closes the menu. Touches on its change and
        // delete buttons are handled by those buttons first.
        popup_tag_longclick.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popup_tag_longclick.setVisibility(View.GONE);
                return true;
            }
        });
    }

    /**
     * On first use the table is empty, so a default tag with background index 1 and the reserved
     * name is inserted and the list is reloaded. This guarantees row 0 is that tag, which the
     * long-click guard relies on.
     */
    void InitSetting() {
        tagArr = new ArrayList<>();
        GetTagList();
        if (tagArr.size() == 0) {
            TagItem item = new TagItem();
            item.tag_bg = 1;
            item.tag_name = getString(R.string.no_tag);
            DBManager.GetInstance(ctx).InsertTagItem(item);

            GetTagList();
        }
        // The adapter is created only after tagArr is filled, so its first getCount sees the
        // loaded rows.
        mAdapter = new TagAdapter();
        lv_tag.setAdapter(mAdapter);

        SetDarkMode(ConfigManager.USE_DARKMODE);
    }

    /**
     * Repeats the empty-name check so the method refuses empty names even when called outside the
     * save button. The selected drawable id is converted back into the index form that the
     * database stores.
     */
    void SaveTag(boolean isModify) {
        String tag = et_tag_name.getText().toString();
        if (tag.length() == 0) {
            UTIL.ShowMessage(ctx, getString(R.string.insert_name));
            return;
        }

        int tagbg = ConfigManager.GetTagBgRectIndex(CURRENT_SELECTED_BG);

        TagItem item = new TagItem();
        item.tag_bg = tagbg;
        item.tag_name = tag;

        if (isModify) {
            DBManager.GetInstance(ctx).UpdateTagItem(CURRENT_TAG_ID, item);
        } else {
            DBManager.GetInstance(ctx).InsertTagItem(item);
        }
    }

    /**
     * Replaces the field with the list DBManager returns rather than filling the existing one.
     * Code holding the old reference sees an empty list after clear().
     */
    void GetTagList() {
        tagArr.clear();
        tagArr = DBManager.GetInstance(ctx).GetTagList();
    }

    /**
     * tag_id is captured by the dialog callback, so the tag deleted is the one chosen when the
     * dialog opened, even if CURRENT_TAG_ID changes later.
     */
    void DeleteTag(int tag_id) {
        String myQuestion = getResources().getString(R.string.do_you_want_to_delete_tag);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(myQuestion)
                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DBManager.GetInstance(ctx).DeleteTag(tag_id);

                        GetTagList();
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns RESULT_OK with no tag_id extra, unlike the pick-mode click path.
     */
    void CloseTag() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Resets every piece of edit state to add mode: default colour, no position or id, empty name,
     * the "save" label, and a white-on-default preview.
     */
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == btn_tag_add || view == btn_tag_add2) {
                CURRENT_SELECTED_BG = ConfigManager.TAG_BG_DEFAULT;
                CURRENT_TAG_POSITION = -1;
                CURRENT_TAG_ID = -1;

                et_tag_name.setText("");
                btn_tag_save.setText(getString(R.string.save));
                tv_tag_name_title.setText(getString(R.string.tag_name));
                tv_tag_name_title.setTextColor(Color.WHITE);
                tv_tag_name_title.setBackgroundResource(ConfigManager.TAG_BG_DEFAULT);
                popup_tag_name.setVisibility(View.VISIBLE);
                ShowKeyboard();
            }
        }
    };

    /**
     * Clicks on views other than the 20 colour buttons keep the current selection, because bg
     * starts as CURRENT_SELECTED_BG.
     */
    View.OnClickListener colorBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int bg = CURRENT_SELECTED_BG;
            if (view == btn_tag_color_1)        { bg = R.drawable.tag_bg_white_rect; }
            else if (view == btn_tag_color_2)   { bg = R.drawable.tag_bg_beige_rect; }
            else if (view == btn_tag_color_3)   { bg = R.drawable.tag_bg_darkorange_rect; }
            else if (view == btn_tag_color_4)   { bg = R.drawable.tag_bg_darkred_rect; }
            else if (view == btn_tag_color_5)   { bg = R.drawable.tag_bg_ghostwhite_rect; }
            else if (view == btn_tag_color_6)   { bg = R.drawable.tag_bg_indianred_rect; }
            else if (view == btn_tag_color_7)   { bg = R.drawable.tag_bg_khaki_rect; }
            else if (view == btn_tag_color_8)   { bg = R.drawable.tag_bg_lightblue_rect; }
            else if (view == btn_tag_color_9)   { bg = R.drawable.tag_bg_lightcyan_rect; }
            else if (view == btn_tag_color_10)  { bg = R.drawable.tag_bg_lightgrey_rect; }

            else if (view == btn_tag_color_11)  { bg = R.drawable.tag_bg_lightyellow_rect; }
            else if (view == btn_tag_color_12)  { bg = R.drawable.tag_bg_limegreen_rect; }
            else if (view == btn_tag_color_13)  { bg = R.drawable.tag_bg_palevioletred_rect; }
            else if (view == btn_tag_color_14)  { bg = R.drawable.tag_bg_peachpuff_rect; }
            else if (view == btn_tag_color_15)  { bg = R.drawable.tag_bg_plum_rect; }
            else if (view == btn_tag_color_16)  { bg = R.drawable.tag_bg_saddlebrown_rect; }
            else if (view == btn_tag_color_17)  { bg = R.drawable.tag_bg_slateblue_rect; }
            else if (view == btn_tag_color_18)  { bg = R.drawable.tag_bg_snow_rect; }
            else if (view == btn_tag_color_19)  { bg = R.drawable.tag_bg_steelblue_rect; }
            else if (view == btn_tag_color_20)  { bg = R.drawable.tag_bg_teal_rect; }

            // Stores the drawable id, the form SaveTag expects to convert back to an index.
            CURRENT_SELECTED_BG = bg;

            // The font colour is derived from the chosen background so the preview stays readable.
            int color = ConfigManager.GetTagFontColor(bg);
            tv_tag_name_title.setBackgroundResource(bg);
            tv_tag_name_title.setTextColor(color);
        }
    };

    /**
     * The focus request happens immediately and the showSoftInput call is posted 50 ms later on
     * this thread's looper, so it runs after the focus change has been applied.
     */
    void ShowKeyboard() {
        et_tag_name.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_tag_name, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 50);
    }

    /**
     * The 300 ms delay is applied to both the save path and the outside-touch path. It uses
     * et_tag_name's window token, so it works while the popup is hidden.
     */
    void HideKeyBoard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_tag_name.getWindowToken(), 0);
            }
        }, 300);
    }

    /**
     * Reads the activity's tagArr field on every call, so it follows the list that GetTagList
     * swaps in without needing to be recreated.
     */
    public class TagAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tagArr.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for every row, so callers must index tagArr themselves, as the click
            // handlers do.
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Row ids are database tag ids, so the id argument in the list listeners equals
            // item.tag_id.
            TagItem item = tagArr.get(i);
            return item.tag_id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when the list offers one and inflates tagcell only
            // otherwise. Inflating with a null parent drops any layout params set on the cell's
            // root.
            View cell = view;
            if (cell == null) {
                cell = getLayoutInflater().inflate(R.layout.tagcell, null);
            }

            TextView tv_tag = cell.findViewById(R.id.tv_tagcell_tag);

            TagItem item = tagArr.get(i);
            int nTagItemTable_Tag_ID        = item.tag_id;
            int nTagItemTable_Tag_BG        = item.tag_bg;
            String nTagItemTable_Tag_Name   = item.tag_name;

            int tagbg = ConfigManager.GetTagBgRect(nTagItemTable_Tag_BG);
            int color = ConfigManager.GetTagFontColor(tagbg);
            // If setting the text, background or colour throws, for example because a stored index
            // maps to a resource that cannot be resolved, the row falls back to the default tag
            // name on a blank background in black.
            try {
                tv_tag.setText(nTagItemTable_Tag_Name);
                tv_tag.setBackgroundResource(tagbg);
                tv_tag.setTextColor(color);
            } catch (Exception e) {
                tv_tag.setText(getString(R.string.no_tag));
                tv_tag.setBackgroundResource(R.drawable.tag_bg_blank_rect);
                tv_tag.setTextColor(Color.BLACK);
            }

            return cell;
        }
    }
}
