/*
 * Lets the user pick one of twenty background images, previews it behind sample text drawn with
 * the saved typeface and color, and saves or discards the choice. onCreate finds the views,
 * applies the saved style and dark-mode overlay, and then decides whether to show a banner ad. A
 * tile tap goes through mClick to SelectImage, which stores the pending choice in TEMP_BG, shows
 * that tile's highlight overlay and repaints the preview. Only the save button copies TEMP_BG into
 * ConfigManager.CURRENT_BG and calls SetBGItem. CheckAds filters on the premium, clicked and
 * provider flags before InitBanner attaches an adaptive-width AdView, which may retry loading
 * once.
 */
package com.torvivik.myapplication;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.UTIL;

public class BGActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and passed to ConfigManager and UTIL calls that need a
     * Context, including from the ad listener.
     */
    Context ctx;
    FrameLayout layout_darkmode;
    FrameLayout layout_ads;
    /**
     * Built in code rather than found in the layout, so it has no parent until InitBanner adds it
     * to layout_ads.
     */
    AdView adView_admob;
    Button btn_bg_back;
    Button btn_bg_save;
    FrameLayout layout_bg_preview;
    TextView tv_bg_preview;
    /**
     * Each tile iv_bg_n is paired with an overlay iv_bg_n_click. Only the tiles get click
     * listeners, and SelectImage shows the overlay of the chosen tile.
     */
    ImageView iv_bg_1;
    ImageView iv_bg_1_click;
    ImageView iv_bg_2;
    ImageView iv_bg_2_click;
    ImageView iv_bg_3;
    ImageView iv_bg_3_click;
    ImageView iv_bg_4;
    ImageView iv_bg_4_click;
    ImageView iv_bg_5;
    ImageView iv_bg_5_click;
    ImageView iv_bg_6;
    ImageView iv_bg_6_click;
    ImageView iv_bg_7;
    ImageView iv_bg_7_click;
    ImageView iv_bg_8;
    ImageView iv_bg_8_click;
    ImageView iv_bg_9;
    ImageView iv_bg_9_click;
    ImageView iv_bg_10;
    ImageView iv_bg_10_click;
    ImageView iv_bg_11;
    ImageView iv_bg_11_click;
    ImageView iv_bg_12;
    ImageView iv_bg_12_click;
    ImageView iv_bg_13;
    ImageView iv_bg_13_click;
    ImageView iv_bg_14;
    ImageView iv_bg_14_click;
    ImageView iv_bg_15;
    ImageView iv_bg_15_click;
    ImageView iv_bg_16;
    ImageView iv_bg_16_click;
    ImageView iv_bg_17;
    ImageView iv_bg_17_click;
    ImageView iv_bg_18;
    ImageView iv_bg_18_click;
    ImageView iv_bg_19;
    ImageView iv_bg_19_click;
    ImageView iv_bg_20;
    ImageView iv_bg_20_click;

    /**
     * Pending choice, copied from ConfigManager.CURRENT_BG when the activity instance is created.
     * If the user saves without tapping a tile, the saved value stays unchanged.
     */
    int TEMP_BG = ConfigManager.CURRENT_BG;

    /**
     * Handles every click in the screen. Back discards TEMP_BG, save writes it to ConfigManager,
     * and each tile n maps to SelectImage(n - 1). For example, iv_bg_1 maps to index 0.
     */
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn_bg_back) {
                // Leaves without writing TEMP_BG back, so the stored background stays as it was.
                finish();
            }
            else if (v == btn_bg_save) {
                // The static field is assigned before SetBGItem runs, so that call sees the new
                // value when it is given the context.
                ConfigManager.CURRENT_BG = TEMP_BG;
                ConfigManager.SetBGItem(ctx);
                UTIL.ShowMessage(ctx, getResources().getString(R.string.bg_saved));
                finish();
            }
            else if (v == iv_bg_1) {
                SelectImage(0);
            }
            else if (v == iv_bg_2) {
                SelectImage(1);
            }
            else if (v == iv_bg_3) {
                SelectImage(2);
            }
            else if (v == iv_bg_4) {
                SelectImage(3);
            }
            else if (v == iv_bg_5) {
                SelectImage(4);
            }
            else if (v == iv_bg_6) {
                SelectImage(5);
            }
            else if (v == iv_bg_7) {
                SelectImage(6);
            }
            else if (v == iv_bg_8) {
                SelectImage(7);
            }
            else if (v == iv_bg_9) {
                SelectImage(8);
            }
            else if (v == iv_bg_10) {
                SelectImage(9);
            }
            else if (v == iv_bg_11) {
                SelectImage(10);
            }
            else if (v == iv_bg_12) {
                SelectImage(11);
            }
            else if (v == iv_bg_13) {
                SelectImage(12);
            }
            else if (v == iv_bg_14) {
                SelectImage(13);
            }
            else if (v == iv_bg_15) {
                SelectImage(14);
            }
            else if (v == iv_bg_16) {
                SelectImage(15);
            }
            else if (v == iv_bg_17) {
                SelectImage(16);
            }
            else if (v == iv_bg_18) {
                SelectImage(17);
            }
            else if (v == iv_bg_19) {
                SelectImage(18);
            }
            else if (v == iv_bg_20) {
                SelectImage(19);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg);
        // Assigned before InitLayout and InitSetting, because InitSetting passes ctx to
        // ConfigManager.GetTypeFace.
        ctx = BGActivity.this;
        // InitLayout must run before InitSetting, because InitSetting uses the preview and
        // dark-mode views found there.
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

    void InitLayout ()
    {
        // The dark-mode layer starts hidden, and InitSetting shows it again when USE_DARKMODE is
        // set.
        layout_darkmode = findViewById(R.id.layout_darkmode); layout_darkmode.setVisibility(View.GONE);
        layout_ads = findViewById(R.id.layout_ads);
        // The AdView is created here, but its unit id, size and parent are set only when
        // InitBanner runs with bFirst true.
        adView_admob = new AdView(this);
        btn_bg_back = findViewById(R.id.btn_bg_back);
        btn_bg_save = findViewById(R.id.btn_bg_save);
        layout_bg_preview = findViewById(R.id.layout_bg_preview);
        tv_bg_preview = findViewById(R.id.tv_bg_preview);
        iv_bg_1 = findViewById(R.id.iv_bg_1);
        iv_bg_1_click = findViewById(R.id.iv_bg_1_click);
        iv_bg_2 = findViewById(R.id.iv_bg_2);
        iv_bg_2_click = findViewById(R.id.iv_bg_2_click);
        iv_bg_3 = findViewById(R.id.iv_bg_3);
        iv_bg_3_click = findViewById(R.id.iv_bg_3_click);
        iv_bg_4 = findViewById(R.id.iv_bg_4);
        iv_bg_4_click = findViewById(R.id.iv_bg_4_click);
        iv_bg_5 = findViewById(R.id.iv_bg_5);
        iv_bg_5_click = findViewById(R.id.iv_bg_5_click);
        iv_bg_6 = findViewById(R.id.iv_bg_6);
        iv_bg_6_click = findViewById(R.id.iv_bg_6_click);
        iv_bg_7 = findViewById(R.id.iv_bg_7);
        iv_bg_7_click = findViewById(R.id.iv_bg_7_click);
        iv_bg_8 = findViewById(R.id.iv_bg_8);
        iv_bg_8_click = findViewById(R.id.iv_bg_8_click);
        iv_bg_9 = findViewById(R.id.iv_bg_9);
        iv_bg_9_click = findViewById(R.id.iv_bg_9_click);
        iv_bg_10 = findViewById(R.id.iv_bg_10);
        iv_bg_10_click = findViewById(R.id.iv_bg_10_click);
        iv_bg_11 = findViewById(R.id.iv_bg_11);
        iv_bg_11_click = findViewById(R.id.iv_bg_11_click);
        iv_bg_12 = findViewById(R.id.iv_bg_12);
        iv_bg_12_click = findViewById(R.id.iv_bg_12_click);
        iv_bg_13 = findViewById(R.id.iv_bg_13);
        iv_bg_13_click = findViewById(R.id.iv_bg_13_click);
        iv_bg_14 = findViewById(R.id.iv_bg_14);
        iv_bg_14_click = findViewById(R.id.iv_bg_14_click);
        iv_bg_15 = findViewById(R.id.iv_bg_15);
        iv_bg_15_click = findViewById(R.id.iv_bg_15_click);
        iv_bg_16 = findViewById(R.id.iv_bg_16);
        iv_bg_16_click = findViewById(R.id.iv_bg_16_click);
        iv_bg_17 = findViewById(R.id.iv_bg_17);
        iv_bg_17_click = findViewById(R.id.iv_bg_17_click);
        iv_bg_18 = findViewById(R.id.iv_bg_18);
        iv_bg_18_click = findViewById(R.id.iv_bg_18_click);
        iv_bg_19 = findViewById(R.id.iv_bg_19);
        iv_bg_19_click = findViewById(R.id.iv_bg_19_click);
        iv_bg_20 = findViewById(R.id.iv_bg_20);
        iv_bg_20_click = findViewById(R.id.iv_bg_20_click);



        // The same listener serves all 22 views, and onClick tells them apart by comparing
        // references.
        btn_bg_back.setOnClickListener(mClick);
        btn_bg_save.setOnClickListener(mClick);
        iv_bg_1.setOnClickListener(mClick);
        iv_bg_2.setOnClickListener(mClick);
        iv_bg_3.setOnClickListener(mClick);
        iv_bg_4.setOnClickListener(mClick);
        iv_bg_5.setOnClickListener(mClick);
        iv_bg_6.setOnClickListener(mClick);
        iv_bg_7.setOnClickListener(mClick);
        iv_bg_8.setOnClickListener(mClick);
        iv_bg_9.setOnClickListener(mClick);
        iv_bg_10.setOnClickListener(mClick);
        iv_bg_11.setOnClickListener(mClick);
        iv_bg_12.setOnClickListener(mClick);
        iv_bg_13.setOnClickListener(mClick);
        iv_bg_14.setOnClickListener(mClick);
        iv_bg_15.setOnClickListener(mClick);
        iv_bg_16.setOnClickListener(mClick);
        iv_bg_17.setOnClickListener(mClick);
        iv_bg_18.setOnClickListener(mClick);
        iv_bg_19.setOnClickListener(mClick);
        iv_bg_20.setOnClickListener(mClick);

        // Overlays start hidden, and on first display no overlay marks the current background.
        iv_bg_1_click.setVisibility(View.GONE);
        iv_bg_2_click.setVisibility(View.GONE);
        iv_bg_3_click.setVisibility(View.GONE);
        iv_bg_4_click.setVisibility(View.GONE);
        iv_bg_5_click.setVisibility(View.GONE);
        iv_bg_6_click.setVisibility(View.GONE);
        iv_bg_7_click.setVisibility(View.GONE);
        iv_bg_8_click.setVisibility(View.GONE);
        iv_bg_9_click.setVisibility(View.GONE);
        iv_bg_10_click.setVisibility(View.GONE);
    }

    void CheckAds ()
    {
        // The banner is shown only when the user is not premium, no ad has been clicked, and
        // CONFIG_ADS is not ADS_ADFIT. Otherwise the view is hidden and InitBanner is never
        // called.
        if (ConfigManager.IS_PREMIUM_USER) {
            adView_admob.setVisibility(View.GONE);
        } else {
            if (ConfigManager.IS_AD_CLICKED) {
                adView_admob.setVisibility(View.GONE);
            }
            else {
                if (ConfigManager.CONFIG_ADS == ConfigManager.ADS_ADFIT) {
                    adView_admob.setVisibility(View.GONE);
                } else {
                    // Both branches do the same thing, so any CONFIG_ADS value other than
                    // ADS_ADFIT loads the AdMob banner.
                    if (ConfigManager.CONFIG_ADS == ConfigManager.ADS_FACEBOOK) {
                        InitBanner(true);
                        adView_admob.setVisibility(View.VISIBLE);
                    } else {
                        InitBanner(true);
                        adView_admob.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    void SetDarkMode (boolean is_dark)
    {
        // Shows or hides the dark-mode layer that InitLayout finds. InitSetting calls this with
        // ConfigManager.USE_DARKMODE.
        if (is_dark) {
            layout_darkmode.setVisibility(View.VISIBLE);
        } else {
            layout_darkmode.setVisibility(View.GONE);
        }
    }
/**
 * ADMOB Banner
 * ********************************************
 */

    void InitBanner(final boolean bFirst) {

        // Checked again here because the retry path from onAdFailedToLoad enters this method
        // without passing through CheckAds.
        if (ConfigManager.IS_PREMIUM_USER) {
            adView_admob.setVisibility(View.GONE);
            return;
        }

        // The unit id, the size and the parent can each be set only once, so the retry only asks
        // for an ad again.
        if (bFirst) {
            adView_admob.setAdUnitId(ConfigManager.ADMOB_BANNER_BG);
            layout_ads.addView(adView_admob);
            AdSize adSize = getAdSize();
            adView_admob.setAdSize(adSize);
        }
        // A new listener is set on every call and captures that call's bFirst. The retry call's
        // listener therefore has bFirst false, and a second failure does not load again.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView_admob.loadAd(adRequest);
        adView_admob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Trace: first call with bFirst true fails, so InitBanner(false) runs and reuses
                // the view already added to layout_ads. If that load also fails, the chain ends.
                if (bFirst) { // 처음 광고 로딩이실패할경우 한번더 로딩함
                    InitBanner(false);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // The counter is raised in memory and then passed to ConfigManager.SetAdClick
                // along with the context.
                ConfigManager.AD_CLICK_COUNT++;
                ConfigManager.SetAdClick(ctx);
                adView_admob.setVisibility(View.GONE); // 광고가 클릭되면 안보이도록 처리
            }
        });


        // Runs after the load has started, so an ad that loads stays hidden whenever IS_AD_CLICKED
        // is already set.
        if (ConfigManager.IS_AD_CLICKED) { // 광고 무시카운트  클릭시 광고가 안보이도록 처리
            adView_admob.setVisibility(View.GONE);
        } else {
            adView_admob.setVisibility(View.VISIBLE);
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Width is turned from pixels into density-independent units, the unit the adaptive size
        // call expects.
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Example: 1080 px at density 2.625 gives 411.43, which the int cast truncates to 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    void InitSetting ()
    {
        // The preview text takes the saved typeface and color, so the user sees each background
        // under the text style already in use.
        Typeface tf = ConfigManager.GetTypeFace(ctx, ConfigManager.CURRENT_TYPEFACE);
        tv_bg_preview.setTypeface(tf);
        tv_bg_preview.setTextColor(ConfigManager.CURRENT_COLOR);
        // Uses CURRENT_BG directly. This equals TEMP_BG at this point, since neither has changed
        // since the activity was created.
        layout_bg_preview.setBackgroundResource(ConfigManager.CURRENT_BG);
        SetDarkMode(ConfigManager.USE_DARKMODE);
    }

    void SelectImage (int num)
    {
        // All twenty overlays are hidden first, so at most one is visible after the switch. The
        // earlier highlight is cleared even when the same tile is tapped again.
        iv_bg_1_click.setVisibility(View.GONE);
        iv_bg_2_click.setVisibility(View.GONE);
        iv_bg_3_click.setVisibility(View.GONE);
        iv_bg_4_click.setVisibility(View.GONE);
        iv_bg_5_click.setVisibility(View.GONE);
        iv_bg_6_click.setVisibility(View.GONE);
        iv_bg_7_click.setVisibility(View.GONE);
        iv_bg_8_click.setVisibility(View.GONE);
        iv_bg_9_click.setVisibility(View.GONE);
        iv_bg_10_click.setVisibility(View.GONE);
        iv_bg_11_click.setVisibility(View.GONE);
        iv_bg_12_click.setVisibility(View.GONE);
        iv_bg_13_click.setVisibility(View.GONE);
        iv_bg_14_click.setVisibility(View.GONE);
        iv_bg_15_click.setVisibility(View.GONE);
        iv_bg_16_click.setVisibility(View.GONE);
        iv_bg_17_click.setVisibility(View.GONE);
        iv_bg_18_click.setVisibility(View.GONE);
        iv_bg_19_click.setVisibility(View.GONE);
        iv_bg_20_click.setVisibility(View.GONE);
        // Index num maps to tile num + 1 and to ConfigManager.BG_(num + 1). For example, 19 shows
        // iv_bg_20_click and picks BG_20. A value outside 0 to 19 leaves every overlay hidden and
        // TEMP_BG unchanged.
        switch (num)
        {
            case 0:
                iv_bg_1_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_1;
                break;
            case 1:
                iv_bg_2_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_2;
                break;
            case 2:
                iv_bg_3_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_3;
                break;
            case 3:
                iv_bg_4_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_4;
                break;
            case 4:
                iv_bg_5_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_5;
                break;
            case 5:
                iv_bg_6_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_6;
                break;
            case 6:
                iv_bg_7_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_7;
                break;
            case 7:
                iv_bg_8_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_8;
                break;
            case 8:
                iv_bg_9_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_9;
                break;
            case 9:
                iv_bg_10_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_10;
                break;
            case 10:
                iv_bg_11_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_11;
                break;
            case 11:
                iv_bg_12_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_12;
                break;
            case 12:
                iv_bg_13_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_13;
                break;
            case 13:
                iv_bg_14_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_14;
                break;
            case 14:
                iv_bg_15_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_15;
                break;
            case 15:
                iv_bg_16_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_16;
                break;
            case 16:
                iv_bg_17_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_17;
                break;
            case 17:
                iv_bg_18_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_18;
                break;
            case 18:
                iv_bg_19_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_19;
                break;
            case 19:
                iv_bg_20_click.setVisibility(View.VISIBLE);
                TEMP_BG = ConfigManager.BG_20;
                break;
        }
        // Repaints the preview from TEMP_BG after every selection, so the preview always matches
        // the pending choice rather than the saved one.
        layout_bg_preview.setBackgroundResource(TEMP_BG);
    }
}
