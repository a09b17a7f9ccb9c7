/*
 * Shows the app's information screen: the installed and store version numbers with an update or
 * rate button, links to release notes, a blog, email contact, a password screen and a license
 * screen, plus Play in-app purchase setup. onCreate binds the views first. It then starts a
 * background thread that reads the installed versionName and a remote version line into
 * ConfigManager and posts SetUpdateBtn back to the main thread. Next it applies the dark-mode
 * overlay and connects the BillingClient. Billing state is shared through mSkuDetails, which SKU
 * query callbacks fill and BuyPremium reads, while CheckPurchase and onPurchasesUpdated both route
 * purchases into handlePurchase for acknowledgement.
 */
package com.torvivik.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.UTIL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class InformActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Both hold this activity; the anonymous listeners use them for UTIL.ShowMessage calls and the
     * billing client builder.
     */
    Context ctx;
    Activity act;

    // 인앱 결제 관련
    private BillingClient billingClient;
    /**
     * Product details for the purchasable item, set only from SKU query callbacks; it stays null
     * until a response returns a matching SKU, and BuyPremium passes it into the billing flow as
     * it is.
     */
    SkuDetails mSkuDetails;

    /**
     * Product id that is queried once the billing connection is ready and matched against each
     * returned SkuDetails.
     */
    String skuID = "secretnote_premium";

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main
     * looper; the version thread posts its UI work through it.
     */
    Handler mHandler = new Handler();

    /**
     * Overlay that SetDarkMode shows or hides; InitLayout must bind it before that runs.
     */
    FrameLayout layout_darkmode;

    Button btn_bg_back, btn_version_update, btn_popup_blog, btn_popup_email, btn_popup_freeimage, btn_popup_release_note, btn_popup_password;
    TextView tv_inform_update, tv_local_version, tv_store_version;

    // In-app Review
    ReviewManager reviewManager;
    ReviewInfo reviewInfo;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_inform);

        ctx = this;
        act = this;

        // Order matters: InitLayout binds every view that InitSetting and CheckVersion's posted
        // task touch, so it has to run first. CheckVersion returns at once, and its result reaches
        // the screen later through mHandler.
        InitLayout();
        CheckVersion();
        InitSetting();
        InitBilling();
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

    void InitSetting() {
        SetDarkMode(ConfigManager.USE_DARKMODE);
    }

    // 구글 플레이 인앱 결제 관련 초기화
    void InitBilling() {
        // Billing Client 초기화
        billingClient = BillingClient.newBuilder(act)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // 어플 연결 활성화
        billingClient.startConnection(new BillingClientStateListener() {
            // Runs when the connection attempt ends; nothing is queried unless the response is OK.
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On OK, owned purchases are checked before the SKU query, so an existing purchase
                // is still acknowledged even if the query later fails.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    CheckPurchase();

                    // 구매 가능한 리스트 받아오기
                    List<String> skuList = new ArrayList<>();
                    skuList.add(skuID);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        // Scans every returned item and keeps the one whose id
                                        // equals skuID; the price values read here are not stored
                                        // anywhere.
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();
                                            String price_amount = skuDetails.getOriginalPrice();

                                            // 구매 가능한 목록 중 premium 키만 찾기
                                            if (skuID.equals(sku)) {
                                                mSkuDetails = skuDetails;
                                            }
                                        }
                                    } else {
                                        // A failed query or a null list only shows a message;
                                        // mSkuDetails keeps its previous value.
                                        UTIL.ShowMessage(ctx, "please try later");
                                    }
                                }
                            });
                }
            }
            // Nothing reconnects on disconnect; later billing calls use the same client as it is.
            @Override
            public void onBillingServiceDisconnected() { }
        });



        // 구글 플레이에 등록된 초기화
        List<String> skuList = new ArrayList<>();
        // A second query for a different product id is sent as soon as startConnection returns,
        // without waiting for setup to finish. Both queries write mSkuDetails, so whichever
        // matching response arrives last decides what BuyPremium buys.
        skuList.add("premium_upgrade");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            // Unlike the first query, a failed response here shows no message.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                String price_amount = skuDetails.getOriginalPrice();

                                if ("premium_upgrade".equals(sku)) {
                                    mSkuDetails = skuDetails;
                                }
                            }
                        }
                    }
                });
    }

    void CheckPurchase() {
        // Reads the purchases the billing library holds for in-app items; only those in the
        // PURCHASED state are passed to handlePurchase, and any other state is skipped here.
        Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = queryPurchase.getPurchasesList();

        // Because handlePurchase shows its success message for each PURCHASED item, an item owned
        // from an earlier session triggers that message every time billing connects.
        for(int i = 0 ; i < purchases.size() ; ++i)
        {
            if(purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                this.handlePurchase(purchases.get(i));
            }
        }
    }

    /**
     * Opens the purchase sheet for mSkuDetails, so one of the SKU queries must have succeeded
     * first. The purchase outcome comes back through onPurchasesUpdated, not from the launch call,
     * whose response code is only shown as a message.
     */
    void BuyPremium() {
        final BillingFlowParams billingFlowParams;
        // The launch depends on this isFeatureSupported response: OK launches, while
        // FEATURE_NOT_SUPPORTED and every other code only show a message.
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);

        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // 구글 상점에 등록한 인 앱 키를 가지고 온 것 SkuDetiails에 저장한다
            billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails).build();

            int response = billingClient.launchBillingFlow(this, billingFlowParams).getResponseCode();
            UTIL.ShowMessage(ctx, "responseCode : " + response);
        }
        else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
        {
            UTIL.ShowMessage(ctx, "device is not supportable");
        }
        else
        {
            UTIL.ShowMessage(ctx, "system has problem. please try later.");
        }
    }

    // 구글 플레이 결제 처리
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with a non-null list is processed; a cancel and all other codes fall
        // into empty branches and change nothing.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for(Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //결제가 멈출 시.
        }
        else {
            //결제가 멈출 경우 또는 이미 구매되었을 경우
        }
    }

    // 인앱 구매시 처리 해야 할 처리 사항
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        // Shared by every acknowledgePurchase call; the callback body is empty, so the
        // acknowledgement result causes no change on screen.
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };

    // 구글 플레이 결제 처리
    void handlePurchase(Purchase purchase) {
        // 결제 성공 시 인지 처리
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // The check above means pending or otherwise unfinished purchases get neither this
            // message nor an acknowledgement.
            UTIL.ShowMessage(ctx, "구매에 성공 하였습니다.");


            // Acknowledges only once: an already-acknowledged purchase is skipped. The purchase
            // token tells the billing client which purchase to acknowledge.
            if(!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Switches the overlay between VISIBLE and GONE; GONE also removes it from layout, so it takes
     * no space when dark mode is off.
     */
    void SetDarkMode(boolean _dark) {
        if(_dark) {
            layout_darkmode.setVisibility(View.VISIBLE);
        }
        else {
            layout_darkmode.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves all the buttons wired in InitLayout. It dispatches by comparing the
     * clicked view's identity to each button field, so a view with no matching branch does
     * nothing.
     */
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == btn_bg_back) {
                finish();
            }
            else if(view == btn_popup_password) {
                startActivity(new Intent(InformActivity.this, FindActivity.class));
            }
            else if(view == btn_popup_release_note) {
                // The release-note page depends on CURRENT_LANGUAGE: exactly "KO" opens one page,
                // and any other value opens the other.
                if(ConfigManager.CURRENT_LANGUAGE.equals("KO")) {
                    Uri url = Uri.parse("https://blog.example/notes/222024282531");
                    startActivity(new Intent(Intent.ACTION_VIEW, url));
                }
                else {
                    Uri url = Uri.parse("https://blog.example/notes/222024495928");
                    startActivity(new Intent(Intent.ACTION_VIEW, url));
                }
            }
            else if(view == btn_version_update) {
                // Opens the store listing chosen by IS_ONESTORE_VERSION, whether the button
                // currently reads as an update prompt or a rating prompt.
                if(ConfigManager.IS_ONESTORE_VERSION) {
                    Uri url = Uri.parse(ConfigManager.ONE_STORE_URI);
                    Intent it = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(it);
                }
                else {
                    Uri url = Uri.parse(ConfigManager.GOOGLE_PLAY_URI);
                    Intent it = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(it);
                }
            }
            else if(view == btn_popup_blog) {
                Uri url = Uri.parse("https://blog.example/notes");
                startActivity(new Intent(Intent.ACTION_VIEW, url));
            }
            else if(view == btn_popup_email) {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject is
                // filled in and the body left empty.
                Uri url = Uri.fromParts("mailto", "contact@mail.example",null);
                Intent email = new Intent(Intent.ACTION_SENDTO, url);
                email.putExtra(Intent.EXTRA_SUBJECT, "Secret Note Request");
                email.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(email, getResources().getString(R.string.select_email)));
            }
            else if(view == btn_popup_freeimage) {
                startActivity(new Intent(InformActivity.this, LicenseActivity.class));
            }
        }
    };

    /**
     * Binds every view and attaches the shared mClick listener to the seven buttons, which are the
     * only views mClick dispatches on.
     */
    void InitLayout() {
        layout_darkmode = findViewById(R.id.layout_darkmode);

        btn_bg_back = findViewById(R.id.btn_bg_back);
        btn_version_update = findViewById(R.id.btn_version_update);
        btn_popup_blog = findViewById(R.id.btn_popup_blog);
        btn_popup_email = findViewById(R.id.btn_popup_email);
        btn_popup_freeimage = findViewById(R.id.btn_popup_freeimage);
        btn_popup_release_note = findViewById(R.id.btn_popup_release_note);
        btn_popup_password = findViewById(R.id.btn_popup_password);
        tv_local_version = findViewById(R.id.tv_local_version);
        tv_store_version = findViewById(R.id.tv_store_version);
        tv_inform_update = findViewById(R.id.tv_inform_update);

        btn_bg_back.setOnClickListener(mClick);
        btn_version_update.setOnClickListener(mClick);
        btn_popup_blog.setOnClickListener(mClick);
        btn_popup_email.setOnClickListener(mClick);
        btn_popup_freeimage.setOnClickListener(mClick);
        btn_popup_release_note.setOnClickListener(mClick);
        btn_popup_password.setOnClickListener(mClick);
    }

    public void CheckVersion() {
        // Package and network lookups run off the main thread; results go into static
        // ConfigManager fields, and the UI update is handed back through mHandler.
        Thread checkUpdate = new Thread(new Runnable() {
            public void run() {
                BufferedReader in = null;
                try {
                    PackageInfo info = null;
                    info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // LOCAL_VERSION is set before the network read, so it is filled even when that
                    // read fails.
                    ConfigManager.LOCAL_VERSION = info.versionName;

                    URL url = new URL(ConfigManager.VERSION_ADDR);
                    in = new BufferedReader(
                            new InputStreamReader(url.openStream()));
                    String curversion;
                    // Each line read overwrites STORE_VERSION, so the last line wins: a body of
                    // "1.4.0" then "1.5.0" leaves "1.5.0". An empty body leaves STORE_VERSION
                    // unchanged.
                    while ((curversion = in.readLine()) != null) {
                        ConfigManager.STORE_VERSION = curversion;
                    }
                    in.close();
                } catch (MalformedURLException e) {
                    System.out.println("Malformed URL: " + e.getMessage());
                } catch (IOException e) {
                    System.out.println("I/O Error: " + e.getMessage());
                } catch (Exception e) {
                    Log.e("InformActivity", "CheckVersion Exception : " + e.toString());
                } finally {
                    try { if (in != null) in.close(); } catch (IOException e) {}
                }
                // Posted after the try block, so the screen is refreshed even after an exception;
                // SetUpdateBtn then takes its catch branch if a version is still null or
                // non-numeric.
                mHandler.post(setUpdateBtnTask);
            }
        });
        checkUpdate.start();
    }

    /**
     * Another check that uses the Play in-app update API: it asks for update info and, on success,
     * calls SetUpdateBtn with whether an update is available and allowed as an immediate update.
     */
    public void CheckVersion(final Context ctx, final Activity act)
    {
        // In App Update
        Task<AppUpdateInfo> appUpdateInfoTask = AppUpdateManagerFactory.create(getApplicationContext()).getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo result) {

                if(result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                    SetUpdateBtn(true);
                else {
                    SetUpdateBtn(false);
                }
                }
        });
    }

    /**
     * Wraps SetUpdateBtn so the version thread can have it run on the main thread.
     */
    Runnable setUpdateBtnTask = new Runnable() {
        @Override
        public void run() {
            SetUpdateBtn(true);
        }
    };

    /**
     * Works out the update state from ConfigManager.STORE_VERSION and LOCAL_VERSION, then sets the
     * labels and the button's text and color.
     */
    void SetUpdateBtn(boolean is_update) {
        try {
            boolean updateNeed;
            // Versions are compared part by part as numbers, so "1.10" is above "1.9" and "1.2.3"
            // above "1.2". A missing part counts as 0. A null or non-numeric value throws and ends
            // in the catch block.
            String[] store_ver = ConfigManager.STORE_VERSION.split("\\.");
            String[] local_ver = ConfigManager.LOCAL_VERSION.split("\\.");
            int compare = 0;
            // The loop stops at the first part that differs. Trace: store "2.0", local "1.9.5":
            // i=0 compares 2 with 1, compare becomes 1, and an update is flagged. Store "1.2",
            // local "1.2.0": the parts tie through i=2 (0 against 0), compare stays 0, and no
            // update is flagged.
            for(int i = 0; compare == 0 && i < Math.max(store_ver.length, local_ver.length); i++)
                compare = Integer.compare(i < store_ver.length ? Integer.parseInt(store_ver[i]) : 0,
                        i < local_ver.length ? Integer.parseInt(local_ver[i]) : 0);

            // Only a strictly newer store version counts; an equal or older store version means no
            // update.
            if(compare > 0) {
                updateNeed = true;
            }
            else {
                updateNeed = false;
            }

            tv_local_version.setText(getResources().getString(R.string.current_version) + " : " + ConfigManager.LOCAL_VERSION);
            tv_store_version.setText(getResources().getString(R.string.store_version) + " : " + ConfigManager.STORE_VERSION);

            if(updateNeed) {
                tv_inform_update.setText(getResources().getString(R.string.new_version_found));
                btn_version_update.setTextColor(Color.RED);
                btn_version_update.setText(getResources().getString(R.string.go_update));
            }
            else {
                // When no update is needed the store line is rewritten with the local version, so
                // a local build newer than the store shows its own number there too.
                tv_store_version.setText(getResources().getString(R.string.store_version) + " : " + ConfigManager.LOCAL_VERSION);
                tv_inform_update.setText(getResources().getString(R.string.now_latest_version));
                btn_version_update.setTextColor(Color.WHITE);
                btn_version_update.setText(getResources().getString(R.string.rate_us));
            }
        }
        catch(Exception e) {
            // Reached when a version is null or has a non-numeric part; the exception happens
            // before either version label is set, so both keep their earlier text.
            tv_inform_update.setText(getResources().getString(R.string.fail_check_version));
            btn_version_update.setTextColor(Color.WHITE);
            btn_version_update.setText(getResources().getString(R.string.rate_us));
        }
    }

    void CheckUpdate() {
    }
}
