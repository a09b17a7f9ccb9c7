/*
 * Drives the settings screen: a menu of buttons that open other screens, two overlay popups for
 * app information and support, a rewarded ad that counts views, and an update check. onCreate
 * binds the views first, then starts the rewarded ad load and the update query, both of which
 * later write into views that initLayout has found. One listener, mClick, routes every button by
 * comparing the clicked view with the stored fields. The ad view count and the click flag live as
 * static fields in ConfigManager and are reloaded from and saved back to it through ctx. The
 * popups are FrameLayouts switched between GONE and VISIBLE, and back closes an open one before
 * leaving.
 */
package com.torvivik.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.UTIL;

public class ConfigActivity extends AppCompatActivity {

    /**
     * Set to the activity in onCreate, then replaced by the application context inside initLayout,
     * so every later toast, ConfigManager call and count lookup runs with the application context.
     */
    Context ctx;
    /**
     * Kept separately because RewardedAd.show needs an Activity, and ctx is no longer one after
     * initLayout.
     */
    Activity mActivity;

    Button btn_setting_backup;
    Button btn_setting_load_backup;
    Button btn_setting_inform;
    Button btn_setting_font;
    Button btn_setting_bg;
    Button btn_support;
    Button btn_back;

    // inform layout
    FrameLayout layout_inform;
    /**
     * Views of the information popup; initLayout hides its container, and SetUpdateBtn fills the
     * version texts and the update button label.
     */
    Button btn_version_update;
    Button btn_popup_close;
    Button btn_popup_blog;
    Button btn_popup_email;
    TextView tv_inform_version;
    TextView tv_inform_update;

    // support layout
    FrameLayout layout_support;
    /**
     * Views of the support popup; tv_ad_view_count shows the stored ad view count prefixed with "
     * + ".
     */
    Button btn_support_close;
    Button btn_support_ad;
    Button btn_support_rate;
    TextView tv_ad_view_count;

    // ads
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Rebuilt by initRewardAd after each close so a fresh ad is loaded for the next tap;
     * showRewardAd checks its isLoaded state.
     */
    private RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        mActivity = this;
        ctx = this;

        // Views must be bound before the ad and update code runs, because both write to
        // tv_ad_view_count and the version texts; reversing the order would reach null fields.
        initLayout();

        initRewardAd();
        CheckUpdate();
    }

    void initRewardAd() {
        // Refreshes ConfigManager.AD_VIEW_COUNT from storage before a new ad is loaded, so the
        // reward callback increments the stored value.
        ConfigManager.GetAdViewCount(ctx);

        rewardedAd = new RewardedAd(this, ConfigManager.AD_TEST_IMAGE_ID);
        // Both load outcomes are ignored; on failure isLoaded stays false and showRewardAd falls
        // through to the no-ad toast.
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() { }
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) { }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * Sets up an interstitial ad whose listener counts a click as a view: the count goes up by
     * one, is saved, the click flag is written, the label is refreshed and a new ad is requested
     * so a loaded ad is ready for the next show.
     */
    void initImageAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ConfigManager.AD_IMAGE_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                ConfigManager.AD_VIEW_COUNT++;
                ConfigManager.SetAdViewCount(ctx);
                ConfigManager.SetAdClick(ctx);
                tv_ad_view_count.setText(" + " + ConfigManager.AD_VIEW_COUNT);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdFailedToLoad(int errorCode) { }
            @Override
            public void onAdOpened() { }
            @Override
            public void onAdLeftApplication() { }
            @Override
            public void onAdClosed() { }
        });
    }

    void showRewardAd() {
        // Gate on the stored click flag: once ConfigManager.IS_AD_CLICKED is true the user only
        // gets a message and no ad is shown.
        if(ConfigManager.IS_AD_CLICKED) {
            UTIL.ShowMessage(ctx, getString(R.string.ad_click_once));
            return;
        }

        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() { }

                @Override
                public void onRewardedAdClosed() {
                    // Replaces the used ad with a freshly loaded one so a later tap can show an ad
                    // again.
                    initRewardAd();
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // The count rises only when the reward is actually earned, not when the ad
                    // merely opens or closes; a stored count of 4 becomes 5, is saved, and the
                    // label reads " + 5".
                    ConfigManager.AD_VIEW_COUNT++;
                    ConfigManager.SetAdViewCount(ctx);
                    ConfigManager.SetAdClick(ctx);
                    tv_ad_view_count.setText(" + " + ConfigManager.AD_VIEW_COUNT);
                    ShowAlertPopup(getResources().getString(R.string.completed_watching_ad));
                }
                @Override
                public void onRewardedAdFailedToShow(int errorCode) { }
            };
            rewardedAd.show(mActivity, adCallback);
        }
        else {
            Toast.makeText(ctx, getResources().getString(R.string.no_ad_available), Toast.LENGTH_SHORT).show();
        }
    }

    void showImageAd() {
        // Nothing is queued when no ad has loaded yet; the user only sees a short toast.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Toast.makeText(ctx, getResources().getString(R.string.no_ad_available), Toast.LENGTH_SHORT).show();
        }
    }

    void initLayout() {
        ctx = getApplicationContext();
        btn_back = findViewById(R.id.btn_back);
        btn_setting_backup = findViewById(R.id.btn_setting_backup);
        btn_setting_load_backup = findViewById(R.id.btn_setting_load_backup);
        btn_setting_font = findViewById(R.id.btn_setting_font);
        btn_setting_bg = findViewById(R.id.btn_setting_bg);
        btn_setting_inform = findViewById(R.id.btn_setting_inform);
        btn_support = findViewById(R.id.btn_support);

        // inform layout
        layout_inform = findViewById(R.id.layout_inform);
        btn_version_update = findViewById(R.id.btn_version_update);
        btn_popup_blog = findViewById(R.id.btn_popup_blog);
        btn_popup_email = findViewById(R.id.btn_popup_email);
        tv_inform_version = findViewById(R.id.tv_inform_version);
        tv_inform_update = findViewById(R.id.tv_inform_update);

        // support layout
        layout_support = findViewById(R.id.layout_support);
        btn_support_close = findViewById(R.id.btn_support_close);
        btn_support_ad = findViewById(R.id.btn_support_ad);
        btn_support_rate = findViewById(R.id.btn_support_rate);
        tv_ad_view_count = findViewById(R.id.tv_ad_view_count);

        btn_popup_close = findViewById(R.id.btn_popup_close);

        // Every button shares mClick, which tells them apart by reference.
        btn_back.setOnClickListener(mClick);
        btn_setting_backup.setOnClickListener(mClick);
        btn_setting_load_backup.setOnClickListener(mClick);
        btn_setting_font.setOnClickListener(mClick);
        btn_setting_bg.setOnClickListener(mClick);
        btn_setting_inform.setOnClickListener(mClick);
        btn_support.setOnClickListener(mClick);
        btn_popup_close.setOnClickListener(mClick);
        btn_version_update.setOnClickListener(mClick);
        btn_popup_blog.setOnClickListener(mClick);
        btn_popup_email.setOnClickListener(mClick);
        btn_support_close.setOnClickListener(mClick);
        btn_support_ad.setOnClickListener(mClick);
        btn_support_rate.setOnClickListener(mClick);

        // Both popups start hidden so the menu underneath can be used; they appear only through
        // btn_setting_inform and btn_support.
        layout_inform.setVisibility(View.GONE);
        layout_support.setVisibility(View.GONE);

        ConfigManager.GetAdViewCount(ctx);
        tv_ad_view_count.setText(" + " + ConfigManager.AD_VIEW_COUNT);

        // consume touches so they don't reach the views below the popups
        layout_inform.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) { return true; }
        });
        layout_support.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) { return true; }
        });
    }

    /**
     * Routes clicks by comparing the view with each bound button, and a view that matches none is
     * ignored. Backup and restore only show a message, font and background start their own
     * activities, and both the update and rate buttons open the app's store page through a market
     * URI.
     */
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == btn_back) {
                finish();
            }
            else if(view == btn_setting_backup) {
                UTIL.ShowMessage(ConfigActivity.this.getApplication(), getResources().getString(R.string.fuction_will_update_soon));
            }
            else if(view == btn_setting_load_backup) {
                UTIL.ShowMessage(ConfigActivity.this.getApplication(), getResources().getString(R.string.fuction_will_update_soon));
            }
            else if(view == btn_setting_font) {
                Intent intent = new Intent(ConfigActivity.this, FontActivity.class);
                startActivity(intent);
            }
            else if(view == btn_setting_bg) {
                Intent intent = new Intent(ConfigActivity.this, BGActivity.class);
                startActivity(intent);
            }
            else if(view == btn_setting_inform) {
                layout_inform.setVisibility(View.VISIBLE);
            }
            else if(view == btn_support) {
                layout_support.setVisibility(View.VISIBLE);
            }
            else if(view == btn_popup_close) {
                layout_inform.setVisibility(View.GONE);
            }
            else if(view == btn_version_update) {
                // The same store page opens whether SetUpdateBtn labelled this button as update or
                // as rate.
                Uri marketUri = Uri.parse("market://details?id=com.torvivik.myapplication");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                startActivity(marketIntent);
            }
            else if(view == btn_popup_blog) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/notes")));
            }
            else if(view == btn_popup_email) {
                // The mail starts with an empty subject and body; ACTION_SENDTO with a mailto URI
                // limits the chooser to mail apps.
                String str_subject = "";
                String str_message = "";
                Uri uri = Uri.fromParts("mailto", "contact@mail.example", null);
                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                i.putExtra(Intent.EXTRA_SUBJECT, str_subject);
                i.putExtra(Intent.EXTRA_TEXT, str_message);
                startActivity(Intent.createChooser(i, getResources().getString(R.string.select_email)));
            }
            else if(view == btn_support_close) {
                layout_support.setVisibility(View.GONE);
            }
            else if(view == btn_support_ad) {
                showRewardAd();
            }
            else if(view == btn_support_rate) {
                Uri marketUri = Uri.parse("market://details?id=com.torvivik.myapplication");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                startActivity(marketIntent);
            }
        }
    };

    /**
     * Back closes whichever popup is showing, checking the information popup before the support
     * popup; only when both are hidden does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if(layout_inform.isShown()) {
            layout_inform.setVisibility(View.GONE);
        }
        else if(layout_support.isShown()) {
            layout_support.setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * SetUpdateBtn(false) fills the texts at once with the latest-version state; the query in
     * CheckVersion finishes later and may overwrite them with the update-available state.
     */
    void CheckUpdate() {
        CheckVersion(ctx, this);
        SetUpdateBtn(false);
    }

    void SetUpdateBtn(boolean isUpdated) {
        // Any exception while setting the texts is swallowed, and the views keep their previous
        // text.
        try {
            // The line is the current_version label, then " : ", then BuildConfig.VERSION_NAME.
            tv_inform_version.setText(getResources().getString(R.string.current_version) + " : " + BuildConfig.VERSION_NAME);

            if(isUpdated) {
                tv_inform_update.setText(getResources().getString(R.string.new_version_found));
                btn_version_update.setText(getResources().getString(R.string.go_update));
            }
            else {
                tv_inform_update.setText(getResources().getString(R.string.now_latest_version));
                btn_version_update.setText(getResources().getString(R.string.rate_us));
            }
        } catch(Exception e) {}

    }

    void ShowAlertPopup(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(getResources().getString(R.string.ok), null);
        builder.create().show();
    }

    /**
     * Asks the Play in-app update service for update info asynchronously. The result arrives on
     * the success listener, and no failure listener is attached, so on failure the texts set by
     * CheckUpdate stay.
     */
    public void CheckVersion(Context context, Activity activity) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // An update counts only when one is available and the immediate flow is allowed
                // for it; an available update that allows only the flexible flow shows as latest.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    SetUpdateBtn(true);
                }
                else {
                    SetUpdateBtn(false);
                }
            }
        });
    }
}
