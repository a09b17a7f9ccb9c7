/*
 * Presents a font settings screen where the user picks a typeface, a text size and a text color,
 * sees each choice applied at once to a preview TextView, and then either saves or discards the
 * choices. The choices are held in three TEMP_ fields, seeded from ConfigManager's static CURRENT_
 * values when the activity object is built. Only the save button copies them back into
 * ConfigManager and calls SetFontItem, so backing out leaves the stored settings unchanged.
 * onCreate wires views and listeners in InitLayout and draws the preview from the stored values in
 * InitSetting. CheckAds then either hides the bottom area or builds an adaptive AdMob banner
 * through InitBanner and getAdSize. Three listeners each map the clicked view, compared by
 * reference, to a value through an if-else chain.
 */
package com.torvivik.myapplication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.UTIL;

/**
 * Each listener identifies its button with ==, so a button reacts only if InitLayout assigned its
 * field, registered it with the matching listener, and that listener's chain has a branch for it.
 */
public class FontActivity extends AppCompatActivity {

    /**
     * Application context set in InitLayout, not the activity. It is what the typeface lookup, the
     * save call, the saved toast and the ad-closed handler receive.
     */
    Context ctx;
    Button btn_font_back;
    Button btn_font_save;
    TextView tv_font_preview;
    /**
     * Container behind the preview text; InitSetting gives it the background resource
     * ConfigManager.CURRENT_BG.
     */
    FrameLayout layout_font_preview_bg;
    /**
     * Bottom container for the banner. InitBanner adds the AdView to it, and CheckAds hides the
     * whole area for premium users.
     */
    FrameLayout layout_font_bottom;
    /**
     * Overlay that SetDarkMode shows or hides according to ConfigManager.USE_DARKMODE.
     */
    FrameLayout layout_darkmode;
    // typeface
    Button btn_font_type1;     // 1
    Button btn_font_type2;     // 2
    Button btn_font_type3;     // 3
    Button btn_font_type4;     // 4
    Button btn_font_type5;     // 5
    Button btn_font_type6;     // 6
    Button btn_font_type7;     // 7
    Button btn_font_type8;     // 8
    Button btn_font_type9;     // 9
    Button btn_font_type10;    // 10
    Button btn_font_type11;    // 11
    Button btn_font_type12;    // 12
    Button btn_font_type13;    // 13
    Button btn_font_type14;    // 14
    Button btn_font_type15;    // 15
    Button btn_font_type16;    // 16
    Button btn_font_type5_1;    // 5_1
    Button btn_font_type5_2;    // 5_2
    Button btn_font_type5_3;    // 5_3
    Button btn_font_type5_4;    // 5_4
    Button btn_font_type6_1;    // 6_1
    Button btn_font_type6_2;    // 6_2
    Button btn_font_type6_3;    // 6_3
    Button btn_font_type6_4;    // 6_4
    // font size
    Button btn_font_size1;      // 6
    Button btn_font_size2;      // 8
    Button btn_font_size3;      // 10
    Button btn_font_size4;      // 14
    Button btn_font_size5;      // 16
    Button btn_font_size6;      // 20
    Button btn_font_size7;      // 24
    Button btn_font_size8;      // 26
    Button btn_font_size9;      // 28
    Button btn_font_size10;     // 32
    Button btn_font_size11;     // 34
    Button btn_font_size12;     // 38
    // color button
    Button btn_color_red;
    Button btn_color_yellow;
    Button btn_color_white;
    Button btn_color_black;
    Button btn_color_green;
    Button btn_color_blue;
    Button btn_color_purple;
    Button btn_color_brown;
    Button btn_color_darkorange;
    Button btn_color_darkred;
    Button btn_color_indianred;
    Button btn_color_lightblue;
    Button btn_color_lightcyan;
    Button btn_color_peach;
    Button btn_color_steelblue;
    Button btn_color_16;
    Button btn_color_17;
    Button btn_color_18;
    Button btn_color_19;
    Button btn_color_20;

    /** ADView for admob ADS*/
    AdView adView_admob;

    /**
     * Pending choices, copied from ConfigManager when the activity instance is constructed, before
     * onCreate runs. Clicks change only these and the preview, and save writes them back. If no
     * button of a group is pressed, save stores the original value again: a stored size of 16
     * stays 16.
     */
    int TEMP_TYPEFACE = ConfigManager.CURRENT_TYPEFACE;
    int TEMP_SIZE = ConfigManager.CURRENT_FONT_SIZE;
    int TEMP_COLOR = ConfigManager.CURRENT_COLOR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font);
        // InitLayout must run first: it assigns ctx and every view that InitSetting and the click
        // listeners dereference.
        InitLayout();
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
     * Builds and loads the AdMob banner. It must run at most once per AdView, because the view is
     * added to layout_font_bottom here and ViewGroup.addView throws IllegalStateException for a
     * child that already has a parent. In this class its only caller is CheckAds, which runs once
     * from onCreate.
     */
    void InitBanner(boolean fastLoad) {
        // Premium users get no ad request at all. Returning here also skips the addView, so the
        // AdView never joins the layout.
        if(ConfigManager.IS_PREMIUM_USER){
            adView_admob.setVisibility(View.GONE);
            return;
        }

        // ========================= for Admob ============================
        adView_admob.setAdUnitId(ConfigManager.ADMOB_BANNER_FONT);

        layout_font_bottom.addView(adView_admob);
        // The adaptive anchored size is computed from the current screen width and set before the
        // request is loaded.
        AdSize adSize = getAdSize();
        adView_admob.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView_admob.loadAd(adRequest);
        adView_admob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {

            }

            // When the user returns from an opened ad, the click counter in ConfigManager is
            // incremented and SetAdClick is called with the application context. This banner is
            // then hidden.
            @Override
            public void onAdClosed() {
                ConfigManager.AD_CLICK_COUNT++;
                ConfigManager.SetAdClick(ctx);
                adView_admob.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

        // Final visibility follows IS_AD_CLICKED. CheckAds only reaches InitBanner when that flag
        // is false, and it sets VISIBLE again right after this returns.
        if(ConfigManager.IS_AD_CLICKED){
            adView_admob.setVisibility(View.GONE);
        } else {
            adView_admob.setVisibility(View.VISIBLE);
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width in dp to use for the ad width,
        // then get the adaptive ad size for it.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // The int cast drops the fraction. 1080 px at density 2.625 gives 411.43, so 411 dp is
        // requested; 720 px at density 2.0 gives exactly 360.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Chooses among four outcomes in order of precedence. Premium hides both the bottom container
     * and the ad; an earlier ad click hides only the ad; the ADS_ADFIT setting hides the ad
     * without loading one; any other CONFIG_ADS value, ADS_FACEBOOK included, builds the AdMob
     * banner. Requires InitLayout to have created adView_admob and found layout_font_bottom.
     */
    void CheckAds(){

        if(ConfigManager.IS_PREMIUM_USER){
            layout_font_bottom.setVisibility(View.GONE);
            adView_admob.setVisibility(View.GONE);
        } else {
            if(ConfigManager.IS_AD_CLICKED){
                adView_admob.setVisibility(View.GONE);
            } else {
                if (ConfigManager.CONFIG_ADS == ConfigManager.ADS_ADFIT) {
                    adView_admob.setVisibility(View.GONE);
                } else if (ConfigManager.CONFIG_ADS == ConfigManager.ADS_FACEBOOK) {
                    // The ADS_FACEBOOK branch and the final else do the same thing: both call
                    // InitBanner and force the AdView visible.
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
     * Shows the overlay for true and removes it from layout with GONE for false. It is called
     * once, from InitSetting with ConfigManager.USE_DARKMODE, so this screen does not follow later
     * changes to that flag until the activity is created again.
     */
    void SetDarkMode(boolean isDarkMode){
        if(isDarkMode){
            layout_darkmode.setVisibility(View.VISIBLE);
        } else {
            layout_darkmode.setVisibility(View.GONE);
        }
    }

    // ===================== initial setting ========================
    // UI 객체 초기화
    void InitLayout() {
        // Every view used later is looked up here. findViewById returns null for an id missing
        // from activity_font, and the setOnClickListener calls below would then throw
        // NullPointerException.
        layout_darkmode = findViewById(R.id.layout_darkmode);
        // The AdView is created in code with the activity as its context. It stays detached until
        // InitBanner adds it to layout_font_bottom. CheckAds changes its visibility even on paths
        // that never attach it, so it must exist before CheckAds runs.
        adView_admob = new AdView(this);

        ctx = getApplicationContext();
        layout_font_bottom = findViewById(R.id.layout_font_bottom);
        btn_font_back = findViewById(R.id.btn_font_back);
        btn_font_save = findViewById(R.id.btn_font_save);

        tv_font_preview = findViewById(R.id.tv_font_preview);
        layout_font_preview_bg = findViewById(R.id.layout_font_preview_bg);

        btn_font_type1 = findViewById(R.id.btn_font_type1);
        btn_font_type2 = findViewById(R.id.btn_font_type2);
        btn_font_type3 = findViewById(R.id.btn_font_type3);
        btn_font_type4 = findViewById(R.id.btn_font_type4);
        btn_font_type5 = findViewById(R.id.btn_font_type5);
        btn_font_type6 = findViewById(R.id.btn_font_type6);
        btn_font_type7 = findViewById(R.id.btn_font_type7);
        btn_font_type8 = findViewById(R.id.btn_font_type8);
        btn_font_type9 = findViewById(R.id.btn_font_type9);
        btn_font_type10= findViewById(R.id.btn_font_type10);
        btn_font_type11= findViewById(R.id.btn_font_type11);
        btn_font_type12= findViewById(R.id.btn_font_type12);
        btn_font_type13= findViewById(R.id.btn_font_type13);
        btn_font_type14= findViewById(R.id.btn_font_type14);
        btn_font_type15= findViewById(R.id.btn_font_type15);
        btn_font_type16= findViewById(R.id.btn_font_type16);

        btn_font_type5_1= findViewById(R.id.btn_font_type5_1);
        btn_font_type5_2= findViewById(R.id.btn_font_type5_2);
        btn_font_type5_3= findViewById(R.id.btn_font_type5_3);
        btn_font_type5_4= findViewById(R.id.btn_font_type5_4);

        btn_font_type6_1= findViewById(R.id.btn_font_type6_1);
        btn_font_type6_2= findViewById(R.id.btn_font_type6_2);
        btn_font_type6_3= findViewById(R.id.btn_font_type6_3);
        btn_font_type6_4= findViewById(R.id.btn_font_type6_4);

        btn_font_size1 = findViewById(R.id.btn_font_size1);
        btn_font_size2 = findViewById(R.id.btn_font_size2);
        btn_font_size3 = findViewById(R.id.btn_font_size3);
        btn_font_size4 = findViewById(R.id.btn_font_size4);
        btn_font_size5 = findViewById(R.id.btn_font_size5);
        btn_font_size6 = findViewById(R.id.btn_font_size6);
        btn_font_size7 = findViewById(R.id.btn_font_size7);
        btn_font_size8 = findViewById(R.id.btn_font_size8);
        btn_font_size9 = findViewById(R.id.btn_font_size9);
        btn_font_size10= findViewById(R.id.btn_font_size10);
        btn_font_size11= findViewById(R.id.btn_font_size11);
        btn_font_size12= findViewById(R.id.btn_font_size12);

        btn_color_black = findViewById(R.id.btn_color_black);
        btn_color_white = findViewById(R.id.btn_color_white);
        btn_color_red = findViewById(R.id.btn_color_red);
        btn_color_yellow = findViewById(R.id.btn_color_yellow);
        btn_color_green = findViewById(R.id.btn_color_green);
        btn_color_blue = findViewById(R.id.btn_color_blue);
        btn_color_purple = findViewById(R.id.btn_color_purple);
        btn_color_brown = findViewById(R.id.btn_color_brown);
        btn_color_darkorange = findViewById(R.id.btn_color_darkorange);
        btn_color_darkred = findViewById(R.id.btn_color_darkred);
        btn_color_indianred= findViewById(R.id.btn_color_indianred);
        btn_color_lightblue= findViewById(R.id.btn_color_lightblue);
        btn_color_lightcyan= findViewById(R.id.btn_color_lightcyan);
        btn_color_peach= findViewById(R.id.btn_color_peach);
        btn_color_steelblue= findViewById(R.id.btn_color_steelblue);
        btn_color_16= findViewById(R.id.btn_color_16);
        btn_color_17= findViewById(R.id.btn_color_17);
        btn_color_18= findViewById(R.id.btn_color_18);
        btn_color_19= findViewById(R.id.btn_color_19);
        btn_color_20= findViewById(R.id.btn_color_20);

        // Each group shares one listener that tells buttons apart by identity. A new typeface
        // button needs a field, a lookup above, a registration here and a branch in
        // mTypeFaceClick.
        btn_font_type1.setOnClickListener(mTypeFaceClick);
        btn_font_type2.setOnClickListener(mTypeFaceClick);
        btn_font_type3.setOnClickListener(mTypeFaceClick);
        btn_font_type4.setOnClickListener(mTypeFaceClick);
        btn_font_type5.setOnClickListener(mTypeFaceClick);
        btn_font_type6.setOnClickListener(mTypeFaceClick);
        btn_font_type7.setOnClickListener(mTypeFaceClick);
        btn_font_type8.setOnClickListener(mTypeFaceClick);
        btn_font_type9.setOnClickListener(mTypeFaceClick);
        btn_font_type10.setOnClickListener(mTypeFaceClick);
        btn_font_type11.setOnClickListener(mTypeFaceClick);
        btn_font_type12.setOnClickListener(mTypeFaceClick);
        btn_font_type13.setOnClickListener(mTypeFaceClick);
        btn_font_type14.setOnClickListener(mTypeFaceClick);
        btn_font_type15.setOnClickListener(mTypeFaceClick);
        btn_font_type16.setOnClickListener(mTypeFaceClick);

        btn_font_type5_1.setOnClickListener(mTypeFaceClick);
        btn_font_type5_2.setOnClickListener(mTypeFaceClick);
        btn_font_type5_3.setOnClickListener(mTypeFaceClick);
        btn_font_type5_4.setOnClickListener(mTypeFaceClick);

        btn_font_type6_1.setOnClickListener(mTypeFaceClick);
        btn_font_type6_2.setOnClickListener(mTypeFaceClick);
        btn_font_type6_3.setOnClickListener(mTypeFaceClick);
        btn_font_type6_4.setOnClickListener(mTypeFaceClick);

        // Size buttons share mSizeClick. The number each button applies is set in that listener.
        btn_font_size1.setOnClickListener(mSizeClick);
        btn_font_size2.setOnClickListener(mSizeClick);
        btn_font_size3.setOnClickListener(mSizeClick);
        btn_font_size4.setOnClickListener(mSizeClick);
        btn_font_size5.setOnClickListener(mSizeClick);
        btn_font_size6.setOnClickListener(mSizeClick);
        btn_font_size7.setOnClickListener(mSizeClick);
        btn_font_size8.setOnClickListener(mSizeClick);
        btn_font_size9.setOnClickListener(mSizeClick);
        btn_font_size10.setOnClickListener(mSizeClick);
        btn_font_size11.setOnClickListener(mSizeClick);
        btn_font_size12.setOnClickListener(mSizeClick);

        // Back and save go through mColorClick, which checks them before the color buttons.
        // Because of that, these two clicks also end by reapplying TEMP_COLOR to the preview.
        btn_font_back.setOnClickListener(mColorClick);
        btn_font_save.setOnClickListener(mColorClick);

        btn_color_black.setOnClickListener(mColorClick);
        btn_color_white.setOnClickListener(mColorClick);
        btn_color_red.setOnClickListener(mColorClick);
        btn_color_yellow.setOnClickListener(mColorClick);
        btn_color_green.setOnClickListener(mColorClick);
        btn_color_blue.setOnClickListener(mColorClick);
        btn_color_purple.setOnClickListener(mColorClick);
        btn_color_brown.setOnClickListener(mColorClick);
        btn_color_darkorange.setOnClickListener(mColorClick);
        btn_color_darkred.setOnClickListener(mColorClick);
        btn_color_indianred.setOnClickListener(mColorClick);
        btn_color_lightblue.setOnClickListener(mColorClick);
        btn_color_lightcyan.setOnClickListener(mColorClick);
        btn_color_peach.setOnClickListener(mColorClick);
        btn_color_steelblue.setOnClickListener(mColorClick);
        btn_color_16.setOnClickListener(mColorClick);
        btn_color_17.setOnClickListener(mColorClick);
        btn_color_18.setOnClickListener(mColorClick);
        btn_color_19.setOnClickListener(mColorClick);
        btn_color_20.setOnClickListener(mColorClick);
    }

    // initial and default setting
    void InitSetting(){
        // Renders the preview from the stored values, not the TEMP_ fields. The two agree here
        // because the TEMP_ fields were copied from the same statics at construction.
        Typeface currentTypeface = ConfigManager.GetTypeFace(ctx, ConfigManager.CURRENT_TYPEFACE);
        tv_font_preview.setTypeface(currentTypeface);
        tv_font_preview.setTextColor(ConfigManager.CURRENT_COLOR);
        // setTextSize with a bare number is read in sp, the same unit mSizeClick uses. A stored 16
        // therefore looks the same here as after pressing the 16 button.
        tv_font_preview.setTextSize(ConfigManager.CURRENT_FONT_SIZE);

        // CURRENT_BG is used as a drawable resource id. This screen only displays the background
        // behind the preview and offers no control to change it.
        layout_font_preview_bg.setBackgroundResource(ConfigManager.CURRENT_BG);

        SetDarkMode(ConfigManager.USE_DARKMODE);
    }


    // ====================== EVENT ==========================
    View.OnClickListener mTypeFaceClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Maps the clicked button to a ConfigManager typeface constant. A view that matches no
            // branch keeps the previous TEMP_TYPEFACE, and the preview is refreshed with it
            // anyway.
            if(view == btn_font_type1){
                TEMP_TYPEFACE = ConfigManager.TYPE_DEFAULT;
            } else if(view == btn_font_type2){
                TEMP_TYPEFACE = ConfigManager.TYPE_MAPO_GOLDEN;
            } else if(view == btn_font_type3){
                TEMP_TYPEFACE = ConfigManager.TYPE_HUMAN;
            } else if(view == btn_font_type4){
                TEMP_TYPEFACE = ConfigManager.TYPE_MAPO_DACAPO;
            } else if(view == btn_font_type5){
                TEMP_TYPEFACE = ConfigManager.TYPE_CURSIVE;
            } else if(view == btn_font_type6){
                TEMP_TYPEFACE = ConfigManager.TYPE_CASUAL;
            } else if(view == btn_font_type7){
                TEMP_TYPEFACE = ConfigManager.TYPE_MONOSPACE;
            } else if(view == btn_font_type8){
                TEMP_TYPEFACE = ConfigManager.TYPE_SERIF;
            } else if(view == btn_font_type9){
                TEMP_TYPEFACE = ConfigManager.TYPE_MAPO_NARU;
            } else if(view == btn_font_type10){
                TEMP_TYPEFACE = ConfigManager.TYPE_MAPO_BACKPACKING;
            } else if(view == btn_font_type11){
                TEMP_TYPEFACE = ConfigManager.TYPE_NEXON_GOTHIC;
            } else if(view == btn_font_type12){
                TEMP_TYPEFACE = ConfigManager.TYPE_NEXON_BAZZI;
            } else if(view == btn_font_type13){
                TEMP_TYPEFACE = ConfigManager.TYPE_MAPO_FLOWER;
            } else if(view == btn_font_type14){
                TEMP_TYPEFACE = ConfigManager.TYPE_MAPO_PEACEFUL;
            } else if(view == btn_font_type15){
                TEMP_TYPEFACE = ConfigManager.TYPE_NEXON_FOOTBALL_GOTHIC;
            } else if(view == btn_font_type16){
                TEMP_TYPEFACE = ConfigManager.TYPE_NEXON_MAPLESTORY;
            } else if(view == btn_font_type5_1){
                TEMP_TYPEFACE = ConfigManager.TYPE_5_1;
            } else if(view == btn_font_type5_2){
                TEMP_TYPEFACE = ConfigManager.TYPE_5_2;
            } else if(view == btn_font_type5_3){
                TEMP_TYPEFACE = ConfigManager.TYPE_5_3;
            } else if(view == btn_font_type5_4){
                TEMP_TYPEFACE = ConfigManager.TYPE_5_4;
            } else if(view == btn_font_type6_1){
                TEMP_TYPEFACE = ConfigManager.TYPE_6_1;
            } else if(view == btn_font_type6_2){
                TEMP_TYPEFACE = ConfigManager.TYPE_6_2;
            } else if(view == btn_font_type6_3){
                TEMP_TYPEFACE = ConfigManager.TYPE_6_3;
            } else if(view == btn_font_type6_4){
                TEMP_TYPEFACE = ConfigManager.TYPE_6_4;
            }
            // The Typeface is resolved through ConfigManager with the application context on every
            // click and applied only to the preview. Nothing is stored until save.
            Typeface selectedTypeface = ConfigManager.GetTypeFace(ctx, TEMP_TYPEFACE);
            tv_font_preview.setTypeface(selectedTypeface);
        }
    };

    View.OnClickListener mSizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Values match the field comments, from 6 for size1 up to 38 for size12, skipping 12,
            // 18, 22, 30 and 36. For example, pressing btn_font_size6 sets TEMP_SIZE to 20 and the
            // preview shows 20 sp text.
            if(view == btn_font_size1){
                TEMP_SIZE = 6;
            } else if(view == btn_font_size2){
                TEMP_SIZE = 8;
            } else if(view == btn_font_size3){
                TEMP_SIZE = 10;
            } else if(view == btn_font_size4){
                TEMP_SIZE = 14;
            } else if(view == btn_font_size5){
                TEMP_SIZE = 16;
            } else if(view == btn_font_size6){
                TEMP_SIZE = 20;
            } else if(view == btn_font_size7){
                TEMP_SIZE = 24;
            } else if(view == btn_font_size8){
                TEMP_SIZE = 26;
            } else if(view == btn_font_size9){
                TEMP_SIZE = 28;
            } else if(view == btn_font_size10){
                TEMP_SIZE = 32;
            } else if(view == btn_font_size11){
                TEMP_SIZE = 34;
            } else if(view == btn_font_size12){
                TEMP_SIZE = 38;
            }
            tv_font_preview.setTextSize(TEMP_SIZE);
        }
    };

    View.OnClickListener mColorClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back finishes without setResult, so the caller gets the default RESULT_CANCELED and
            // ConfigManager keeps its previous values.
            if(view == btn_font_back){
                finish();
            } else if(view == btn_font_save){
                // Save commits all three pending values together, including any the user never
                // changed, and then calls ConfigManager.SetFontItem with the application context.
                ConfigManager.CURRENT_TYPEFACE = TEMP_TYPEFACE;
                ConfigManager.CURRENT_FONT_SIZE = TEMP_SIZE;
                ConfigManager.CURRENT_COLOR = TEMP_COLOR;
                ConfigManager.SetFontItem(ctx);
                UTIL.ShowMessage(ctx,getResources().getString(R.string.saved));
                // RESULT_OK comes with an empty Intent, so the only thing passed back to the
                // caller is the result code.
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            } else if(view == btn_color_black){
                // Color branches only pick a ConfigManager constant. That integer is handed
                // straight to setTextColor, which reads it as a packed color int.
                TEMP_COLOR = ConfigManager.COLOR_BLACK;
            } else if(view == btn_color_white){
                TEMP_COLOR = ConfigManager.COLOR_WHITE;
            } else if(view == btn_color_red){
                TEMP_COLOR = ConfigManager.COLOR_RED;
            } else if(view == btn_color_yellow){
                TEMP_COLOR = ConfigManager.COLOR_YELLOW;
            } else if(view == btn_color_green){
                TEMP_COLOR = ConfigManager.COLOR_GREEN;
            } else if(view == btn_color_blue){
                TEMP_COLOR = ConfigManager.COLOR_BLUE;
            } else if(view == btn_color_purple){
                TEMP_COLOR = ConfigManager.COLOR_PURPLE;
            } else if(view == btn_color_brown){
                TEMP_COLOR = ConfigManager.COLOR_BROWN;
            } else if(view == btn_color_darkorange){
                TEMP_COLOR = ConfigManager.COLOR_DARKORANGE;
            } else if(view == btn_color_darkred){
                TEMP_COLOR = ConfigManager.COLOR_DARKRED;
            } else if(view == btn_color_indianred){
                TEMP_COLOR = ConfigManager.COLOR_INDIANRED;
            } else if(view == btn_color_lightblue){
                TEMP_COLOR = ConfigManager.COLOR_LIGHTBLUE;
            } else if(view == btn_color_lightcyan){
                TEMP_COLOR = ConfigManager.COLOR_LIGHTCYAN;
            } else if(view == btn_color_peach){
                TEMP_COLOR = ConfigManager.COLOR_PEACH;
            } else if(view == btn_color_steelblue){
                TEMP_COLOR = ConfigManager.COLOR_STEELBLUE;
            } else if(view == btn_color_16){
                TEMP_COLOR = ConfigManager.COLOR_FONT_16;
            } else if(view == btn_color_17){
                TEMP_COLOR = ConfigManager.COLOR_FONT_17;
            } else if(view == btn_color_18){
                TEMP_COLOR = ConfigManager.COLOR_FONT_18;
            } else if(view == btn_color_19){
                TEMP_COLOR = ConfigManager.COLOR_FONT_19;
            } else if(view == btn_color_20){
                TEMP_COLOR = ConfigManager.COLOR_FONT_20;
            }
            // Runs after every branch, back and save included, because finish() only asks for the
            // activity to close and does not leave onClick.
            tv_font_preview.setTextColor(TEMP_COLOR);
        }
    };
}
