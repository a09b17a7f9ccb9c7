/*
 * Runs MainActivity, FindActivity and InformActivity against a local HTTP server and a GreenMail
 * SMTP server, both started before each test and stopped after it. The HTTP server serves files
 * copied from ../stubs/server into a temp directory; ConfigManager.SetServerAddr points the app at
 * it, and the notes.smtp system properties point mail at GreenMail. A test rewrites a served file
 * (notice, config, user or version) before starting an activity. It then polls with until while
 * background work completes, and reads sent mail with mailTo.
 */
package com.torvivik.myapplication;

import android.graphics.Color;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.mail.internet.MimeMessage;

import static com.torvivik.myapplication.MainFlowTest.*;
import static org.junit.Assert.*;

public class ServerTest extends AppTest {
    HttpServer http;
    GreenMail mail;
    Path dir;

    @Before
    public void standIns() throws Exception {
        int port;
        // Binds port 0 to obtain an unused port, then closes the socket so GreenMail can listen on
        // it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        mail.start();
        System.setProperty("notes.smtp.host", "127.0.0.1");
        System.setProperty("notes.smtp.port", "" + port);
        dir = Files.createTempDirectory("server");
        // Tests overwrite the served files, so they work on a fresh temp copy instead of the
        // source directory.
        for (File f : new File("../stubs/server").listFiles()) Files.copy(f.toPath(), dir.resolve(f.getName()));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // The request path minus its leading slash names a file in dir, so requesting
            // "/version.txt" returns dir/version.txt.
            byte[] b = Files.readAllBytes(dir.resolve(ex.getRequestURI().getPath().substring(1)));
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        ConfigManager.SetServerAddr("http://localhost:" + http.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        http.stop(0);
        mail.stop();
        System.clearProperty("notes.smtp.host");
        System.clearProperty("notes.smtp.port");
    }

    static void until(BooleanSupplier c) throws Exception {
        // Polls up to 100 times with 100 ms sleeps (about 10 s), idling the looper each round so
        // main-thread callbacks posted by background work can run; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) { Thread.sleep(100); idle(); }
        assertTrue(c.getAsBoolean());
    }

    String mailTo(String to) throws Exception {
        // Waits up to 10 s for one message, checks the first recipient of the first message and
        // returns its body as text.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage m = mail.getReceivedMessages()[0];
        assertEquals(to, m.getAllRecipients()[0].toString());
        return m.getContent().toString();
    }

    @Test
    public void stubResetCodeAndCoupon() throws Exception {
        store("1234", "null");
        MainActivity a = start(MainActivity.class);
        // MainActivity fetches the reset code from the server at startup.
        until(() -> ConfigManager.SERVER_PASSWORD_RESET.length() > 0);
        assertEquals("reset_local_2024", ConfigManager.SERVER_PASSWORD_RESET);
        // The coupon string is treated as a wrong password and grants no premium; the reset code
        // clears the password to "null" and mails support.
        login(a, "premium_local_2024");
        assertFalse(ConfigManager.IS_PREMIUM_USER);
        assertEquals(s(R.string.pw_is_wrong), toast());
        login(a, "reset_local_2024");
        assertEquals(s(R.string.pw_reset_completed), toast());
        assertEquals("null", DBManager.GetInstance(app).GetConfigItem().password);
        assertTrue(mailTo("support@notes.example").contains("Find Coupon : reset_local_2024"));
        // A new notice file, read on the next MainActivity start, must set the notice version to 2
        // and the English notice to "EN".
        Files.writeString(dir.resolve("notice.txt"), "2:KO:EN:100:100");
        start(MainActivity.class);
        until(() -> ConfigManager.NOTICE_SERVER_VERSION == 2 && "EN".equals(ConfigManager.SERVER_NOTICE_ENG));
    }

    @Test
    public void userListTakesPremiumAndConfigSetsAds() throws Exception {
        Files.writeString(dir.resolve("config.txt"), "CONFIG_ADS=adfit\n");
        ConfigManager.SetUserID(app);
        // In both user lists the premium flag, set true before each start, is revoked once
        // MainActivity reads user.txt.
        for (String unregistered : new String[]{"someone," + ConfigManager.USER_ID, "Everyone"}) {
            ConfigManager.SetPremium(app, true);
            Files.writeString(dir.resolve("user.txt"), "nobody:" + unregistered + ":nobody");
            start(MainActivity.class);
            until(() -> !ConfigManager.IS_PREMIUM_USER);
        }
        assertEquals(ConfigManager.ADS_ADFIT, ConfigManager.CONFIG_ADS);
        // Reloading with GetPremium still gives false, so the revocation was persisted; a mail
        // reporting the unregistered premium is sent as well.
        ConfigManager.GetPremium(app);
        assertFalse(ConfigManager.IS_PREMIUM_USER);
        assertTrue(mailTo("support@notes.example").contains("UnRegistered Premium"));
    }

    @Test
    public void findPasswordListsHistoryAndMails() throws Exception {
        store("pw12", "me@mail.example");
        FindActivity f = start(FindActivity.class);
        click(f, R.id.btn_find_pw);
        assertEquals(s(R.string.want_to_find_pw), dialogText());
        PasswordFindTest.ok();
        // Confirming find-password reports one result and mails the stored password in brackets to
        // the registered address.
        assertEquals("Found Result (1)", f.tv_no_found_data.getText().toString());
        assertTrue(mailTo("me@mail.example").contains("[pw12]"));
        until(() -> "Mail sent to me@mail.example".equals(toast()));
        f = start(FindActivity.class);
        TextView row = f.lv_find.getAdapter().getView(0, null, f.lv_find).findViewById(R.id.tv_history_cell);
        // History rows use day/month/year order, unlike the year-first note dates.
        assertTrue(row.getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    /**
     * Serves the given version file, opens InformActivity, waits for the status text and returns
     * status, " red " if the update button is red (otherwise a space), then the button label.
     */
    String inform(String version) throws Exception {
        Files.writeString(dir.resolve("version.txt"), version);
        InformActivity a = start(InformActivity.class);
        until(() -> a.tv_inform_update.length() > 0);
        int color = a.btn_version_update.getCurrentTextColor();
        return a.tv_inform_update.getText() + (color == Color.RED ? " red " : " ") + a.btn_version_update.getText();
    }

    @Test
    public void informChecksVersion() throws Exception {
        assertEquals(s(R.string.now_latest_version) + " " + s(R.string.rate_us), inform("9.3\n"));
        assertEquals(s(R.string.new_version_found) + " red " + s(R.string.go_update), inform("9.0\n9.9\n"));
        // Port 1 is unreachable, and the STORE_VERSION field, which is cleared here, leads to
        // fail_check_version.
        ConfigManager.SetServerAddr("http://localhost:1/");
        ConfigManager.STORE_VERSION = "";
        assertEquals(s(R.string.fail_check_version) + " " + s(R.string.rate_us), inform(""));
    }

    @Test
    public void informButtons() {
        InformActivity a = start(InformActivity.class);
        // The release-note link depends on CURRENT_LANGUAGE.
        ConfigManager.CURRENT_LANGUAGE = "KO";
        assertEquals("VIEW https://blog.example/notes/222024282531", go(a, R.id.btn_popup_release_note));
        ConfigManager.CURRENT_LANGUAGE = "EN";
        assertEquals("VIEW https://blog.example/notes/222024495928", go(a, R.id.btn_popup_release_note));
        assertEquals("VIEW https://blog.example/notes", go(a, R.id.btn_popup_blog));
        assertEquals("chooser SENDTO mailto:contact@mail.example", go(a, R.id.btn_popup_email));
        assertEquals("LicenseActivity", go(a, R.id.btn_popup_freeimage));
        assertEquals("FindActivity", go(a, R.id.btn_popup_password));
        assertEquals("VIEW " + ConfigManager.GOOGLE_PLAY_URI, go(a, R.id.btn_version_update));
        ConfigManager.IS_ONESTORE_VERSION = true;
        String store = go(a, R.id.btn_version_update);
        // The flag is reset before asserting so that a failure cannot leave it true for later
        // tests.
        ConfigManager.IS_ONESTORE_VERSION = false;
        assertEquals("VIEW " + ConfigManager.ONE_STORE_URI, store);
    }
}
