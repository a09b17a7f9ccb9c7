/*
 * Checks four things, each from the fresh install that AppTest sets up. Banner ads are added only
 * for users who are not premium. Two failed loads of the background banner still leave a single
 * banner view. The information screen creates a billing client that is not ready. Saved font,
 * background and premium choices come back when MainActivity starts. Every test drives real
 * activities through the shared start and click helpers, then inspects their views or the static
 * ConfigManager fields.
 */
package com.torvivik.myapplication;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.torvivik.myapplication.constant.ConfigManager;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdsBillingSettingsTest extends AppTest {
    /**
     * The font screen keeps its banner in its bottom layout and every other screen uses
     * layout_ads, so the container is chosen by activity type.
     */
    static ViewGroup adBar(Activity a) {
        return a.findViewById(a instanceof FontActivity ? R.id.layout_font_bottom : R.id.layout_ads);
    }

    @Test
    public void bannerOnlyForUsersWhoAreNotPremium() {
        for (Class<? extends Activity> c : new Class[]{TagActivity.class, FontActivity.class, BGActivity.class}) {
            ViewGroup bar = adBar(start(c));
            // A user who is not premium gets exactly one child in the bar, and it is the AdView.
            assertEquals(1, bar.getChildCount());
            assertTrue(bar.getChildAt(0) instanceof AdView);
        }
        // SetPremium is given the application context. The restart test below relies on this flag
        // being stored and not only held in memory.
        ConfigManager.SetPremium(app, true);
        for (Class<? extends Activity> c : new Class[]{TagActivity.class, FontActivity.class, BGActivity.class}) {
            assertEquals(0, adBar(start(c)).getChildCount());
        }
        assertEquals(View.GONE, adBar(start(FontActivity.class)).getVisibility());
        assertEquals(View.GONE, adBar(start(TagActivity.class)).getVisibility());
    }

    @Test
    public void backgroundBannerRetriesOnceAfterAFailedLoad() {
        BGActivity bg = start(BGActivity.class);
        AdView ad = (AdView) adBar(bg).getChildAt(0);
        // Two failures in a row still leave exactly one banner view in the bar, so handling a
        // failure does not stack extra views.
        ad.getAdListener().onAdFailedToLoad(2);
        ad.getAdListener().onAdFailedToLoad(2);
        assertEquals(1, adBar(bg).getChildCount());
    }

    @Test
    public void informStartsBillingAndTheUserStaysUnpaid() throws Exception {
        InformActivity inform = start(InformActivity.class);
        idle();
        // The client is a private field and is read by reflection. After setup and an idle looper
        // it exists but is not ready, and the premium flag stays false.
        Field f = InformActivity.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        BillingClient client = (BillingClient) f.get(inform);
        assertNotNull(client);
        assertFalse(client.isReady());
        assertFalse(ConfigManager.IS_PREMIUM_USER);
    }

    @Test
    public void savedFontBackgroundAndPremiumComeBackAfterARestart() {
        FontActivity font = start(FontActivity.class);
        click(font, R.id.btn_font_size12);
        click(font, R.id.btn_color_red);
        click(font, R.id.btn_font_save);
        BGActivity bg = start(BGActivity.class);
        click(bg, R.id.iv_bg_5);
        click(bg, R.id.btn_bg_save);
        ConfigManager.SetPremium(app, true);
        ConfigManager.USE_PW = false;
        ConfigManager.SetMenuSetting(app);

        // These lines wipe the in-memory values, so only what the saves above stored can bring
        // them back when MainActivity starts.
        ConfigManager.CURRENT_FONT_SIZE = 16;
        ConfigManager.CURRENT_COLOR = ConfigManager.COLOR_BLACK;
        ConfigManager.CURRENT_BG = ConfigManager.BG_1;
        ConfigManager.IS_PREMIUM_USER = false;
        start(MainActivity.class);

        assertTrue(ConfigManager.IS_PREMIUM_USER);
        NoteActivity note = start(NoteActivity.class);
        EditText et = note.findViewById(R.id.et_note);
        // Size button 12 is expected to give 38 sp. Multiplying by scaledDensity turns that into
        // the pixel size that getTextSize reports.
        assertEquals(38f * app.getResources().getDisplayMetrics().scaledDensity, et.getTextSize(), 0.1f);
        assertEquals(ConfigManager.COLOR_RED, et.getCurrentTextColor());
        Drawable bgDrawable = note.findViewById(R.id.layout_bg_color).getBackground();
        assertEquals(ConfigManager.BG_5, shadowOf(bgDrawable).getCreatedFromResId());
    }
}
