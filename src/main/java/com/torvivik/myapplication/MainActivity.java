/*
 * Login screen shown at app start. onCreate first loads configuration: it opens the database, sets
 * up analytics, and starts a background thread that downloads remote config, notice and user-list
 * text into ConfigManager and UserManager statics. It then binds views and listeners and reads
 * saved settings. Finally it routes straight to NoteListActivity when the user is admin or no
 * password is in use. Otherwise it waits for a password, a coupon code or a reset code in et_pw.
 * Password creation and changes are handed to PasswordActivity.
 */
package com.torvivik.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.JavaMailAPI;
import com.torvivik.myapplication.constant.PasswordManager;
import com.torvivik.myapplication.constant.UTIL;
import com.torvivik.myapplication.constant.UserManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

	FirebaseAnalytics mFirebaseAnalytics;

	FrameLayout layout_login_root;
	TextView tv_login_title;
	FrameLayout layout_darkmode;

	Button btn_login;
	TextView btn_register;
	TextView btn_find;
	Button btn_dev;
	Button btn_main_email;

	EditText et_pw;
	Handler mHandler = new Handler();

	Context ctx;

	int click_count = 0;

	String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ctx = getApplicationContext();

		// Order matters: InitSetting calls SetDarkMode, which uses the views bound in InitLayout,
		// so InitLayout must run before it.
		InitConfig();
		InitLayout();
		InitListener();
		InitSetting();
	}

	void InitConfig() {
		ConfigManager.SetUserID(ctx);
		try {
			// A lookup failure leaves LOCAL_VERSION unchanged; the exception is ignored because
			// only version reporting in mails and events depends on it.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			ConfigManager.LOCAL_VERSION = packageInfo.versionName;
		} catch (Exception e) {}

		DBManager.Open(ctx);
		DBManager.GetInstance(ctx).GetConfigItem();
		PasswordManager.MigrationPassword(this);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.setUserId(ConfigManager.USER_ID);

		// 화면 크기 읽어오기
		UTIL.GetWindowSize(ctx);

		// 백업 폴더 이름 변경
		UTIL.RenameBackupFolder();

		// Any language other than Korean falls back to English.
		String lang = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
		if (lang.equals("ko"))
			ConfigManager.CURRENT_LANGUAGE = "KO";
		else if (lang.equals("en"))
			ConfigManager.CURRENT_LANGUAGE = "EN";
		else
			ConfigManager.CURRENT_LANGUAGE = "EN";

		ConfigManager.GetNoticeVersion(ctx);

		// These three buffers are filled on the background thread and parsed right after on that
		// same thread, so nothing in them reaches the UI thread directly.
		ArrayList<String> arr = new ArrayList<>();
		StringBuilder noticeSb = new StringBuilder();
		StringBuilder userSb = new StringBuilder();

		Thread trd = new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedReader br = null;
				// All three downloads share one try block, so a failure on the config URL skips
				// the notice and user downloads too; their buffers then stay empty and the parsing
				// below falls into its defaults.
				try {
					// make URL object
					URL source = new URL(ConfigManager.CONFIG_ADDR);

					// open the stream and put it into BufferedReader
					br = new BufferedReader(new InputStreamReader(source.openStream()));

					String line;

					// read from the stream
					while ((line = br.readLine()) != null) {
						arr.add(line);
					}

					br.close();

					// Notice Data 가져오기
					// make URL object
					source = new URL(ConfigManager.NOTICE_ADDR);

					// open the stream and put it into BufferedReader
					br = new BufferedReader(new InputStreamReader(source.openStream()));

					// read from the stream
					while ((line = br.readLine()) != null) {
						noticeSb.append(line);
					}

					// close BufferedReader
					br.close();

					// 가입자 데이터 가져오기
					// make URL object
					source = new URL(ConfigManager.USER_ADDR);

					// open the stream and put it into BufferedReader
					br = new BufferedReader(new InputStreamReader(source.openStream()));

					// read from the stream
					while ((line = br.readLine()) != null) {
						userSb.append(line);
					}
					// close BufferedReader
					br.close();

				} catch (MalformedURLException e) {
					System.out.println("Malformed URL: " + e.getMessage());
				} catch (IOException e) {
					System.out.println("I/O Error: " + e.getMessage());
				} catch (Exception e) {
					Log.e(TAG, "InitConfig Exception : " + e.toString());
				} finally {
					try { if (br != null) br.close(); } catch (IOException e) {}
				}

				// 설정 데이터 가져오기
				try {
					// Each config line is a key=value pair, and only CONFIG_ADS is acted on. Any
					// value other than the two recognised names selects ADS_GOOGLE, and a line
					// with no value throws into the catch, which does the same. With no lines at
					// all, CONFIG_ADS is left as it was.
					for (int i = 0; i < arr.size(); i++) {
						String item_str = arr.get(i);
						String[] item_arr = item_str.split("=");

						if (item_arr[0].equals("CONFIG_ADS")) {
							String ads = item_arr[1];
							if (ads.equals("adfit")) {
								ConfigManager.CONFIG_ADS = ConfigManager.ADS_ADFIT;
							} else if (ads.equals("facebook")) {
								ConfigManager.CONFIG_ADS = ConfigManager.ADS_FACEBOOK;
							} else {
								ConfigManager.CONFIG_ADS = ConfigManager.ADS_GOOGLE;
							}
						}
					}
				} catch (Exception e) {
					ConfigManager.CONFIG_ADS = ConfigManager.ADS_GOOGLE;
				}

				// 공지사항 데이터 가져오기
				ConfigManager.SERVER_NOTICE_KOR = "";
				ConfigManager.SERVER_NOTICE_ENG = "";
				try {
					// The notice is one colon-separated record: version, Korean text, English
					// text, then optional ad show percent, ad google percent, coupon code and
					// reset code. For example "3:A:B:50:20" sets the version to 3 and both
					// percents, but leaves SERVER_COUPON untouched. An empty body splits to one
					// empty field, parseInt throws, and the version resets to 0 with blank
					// notices.
					String[] noticeArr = noticeSb.toString().split(":");

					ConfigManager.NOTICE_SERVER_VERSION = Integer.parseInt(noticeArr[0]);
					ConfigManager.SERVER_NOTICE_KOR = noticeArr[1];
					ConfigManager.SERVER_NOTICE_ENG = noticeArr[2];

					// Percents are read only when both fields exist (five or more), so a record
					// with only four fields ignores the fourth.
					if (noticeArr.length >= 5) {
						ConfigManager.AD_SHOW_PERCENT = Integer.parseInt(noticeArr[3]);
						ConfigManager.AD_GOOGLE_PERCENT = Integer.parseInt(noticeArr[4]);
					}
					if (noticeArr.length >= 6) ConfigManager.SERVER_COUPON = noticeArr[5];
					if (noticeArr.length >= 7) ConfigManager.SERVER_PASSWORD_RESET = noticeArr[6];
				} catch (Exception e) {
					ConfigManager.NOTICE_SERVER_VERSION = 0;
					ConfigManager.SERVER_NOTICE_KOR = "";
					ConfigManager.SERVER_NOTICE_ENG = "";
				}

				// 가입자 데이터 가져오기
				try {
					// User data holds three colon-separated sections, each a comma list:
					// registered, unregistered and blocked IDs. Fewer than three sections leaves
					// the UserManager arrays as they were, and a parse error nulls all three.
					String[] userArr = userSb.toString().split(":");
					if (userArr.length >= 3) {
						UserManager.REGISTERED_USER = userArr[0].split(",");
						UserManager.UNREGISTERED_USER = userArr[1].split(",");
						UserManager.BLOCK_USER = userArr[2].split(",");
						// Runs on the background thread, so SetPremium, analytics and mail are
						// triggered off the UI thread.
						CheckRegisters();
					}
				} catch (Exception e) {
					UserManager.REGISTERED_USER = null;
					UserManager.UNREGISTERED_USER = null;
					UserManager.BLOCK_USER = null;
				}
			}
		});
		trd.start();
	}

	/**
	 * Logs the downloaded user lists and revokes premium based on the unregistered list. It
	 * expects all three UserManager arrays to be non-null, which the caller ensures by only
	 * calling it after assigning them.
	 */
	void CheckRegisters() {

		if (UserManager.REGISTERED_USER.length > 0) {	// 가입자 리스트
			for (int i=0; i<UserManager.REGISTERED_USER.length; i++) {
				Log.d(TAG, i + " REGISTERED_USER : " + UserManager.REGISTERED_USER[i]);
			}
		}

		if (UserManager.UNREGISTERED_USER.length > 0) {	// 미가입자 리스트
			for (int i=0; i<UserManager.UNREGISTERED_USER.length; i++) {
				Log.d(TAG, i + " UNREGISTERED_USER : " + UserManager.UNREGISTERED_USER[i]);
				// "everyone" (any case) revokes premium for every install and stops the scan at
				// once. A matching ID instead revokes premium, logs an event and mails a report.
				// It needs IDs longer than 8 characters, so short entries never match. The loop
				// keeps scanning after a match.
				if (UserManager.UNREGISTERED_USER[i].equalsIgnoreCase("everyone")) {
					ConfigManager.SetPremium(ctx, false);
					break;
				} else if (UserManager.UNREGISTERED_USER[i].equals(ConfigManager.USER_ID) && UserManager.UNREGISTERED_USER[i].length() > 8) {
					ConfigManager.SetPremium(ctx, false);
					SetEventLog("UnRegister User Ver : " + ConfigManager.LOCAL_VERSION + ", USER_ID : " + ConfigManager.USER_ID);
					sendMail("Ver : " + ConfigManager.LOCAL_VERSION +" UnRegistered Premium");
				}
			}
		}

		// 차단 사용자 리스트
		int length = UserManager.BLOCK_USER.length;
	}

	void InitSetting() {

		// 현재 메뉴상태 읽어오기
		ConfigManager.GetMenuSetting(ctx);

		// 저장된 글꼴, 배경, 프리미엄, 폴더, 줄 길이, 광고 횟수 읽어오기
		ConfigManager.GetFontItem(ctx);
		ConfigManager.GetBGItem(ctx);
		ConfigManager.GetPremium(ctx);
		ConfigManager.GetFolderIndex(ctx);
		ConfigManager.GetLineLength(ctx);
		ConfigManager.GetAdViewCount(ctx);

		// 광고 클릭코드 읽어오기
		ConfigManager.GetAdClick(ctx);

		// 실행횟수 카운트 불러오기
		ConfigManager.APP_OPEN_COUNT = ConfigManager.GetOpenCount(ctx);
		// The open count is incremented and persisted on every launch, so the first launch stores
		// 1 when the saved count is 0.
		ConfigManager.APP_OPEN_COUNT++;
		ConfigManager.SetOpenCount(ctx, ConfigManager.APP_OPEN_COUNT);

		// 관리자일 경우 즉시 패스
		if (ConfigManager.CheckAdmin(ctx)) {
			// Admin installs skip the password screen entirely; return also skips SetDarkMode
			// since this activity is finishing.
			startActivity(new Intent(MainActivity.this, NoteListActivity.class));
			finish();
			return;
		}

		if (ConfigManager.USE_PW) {
			// With a password in use the activity stays open for input; without one it goes
			// straight to the note list and finishes.
			CheckNewUser();
		} else {
			startActivity(new Intent(MainActivity.this, NoteListActivity.class));
			finish();
		}

		// 다크모드 설정
		SetDarkMode(ConfigManager.USE_DARKMODE);
	}

	@Override
	protected void onPause() {
		super.onPause();

		click_count = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads stored config each time the screen returns, for example after PasswordActivity
		// closes.
		DBManager.GetInstance(ctx).GetConfigItem();

		Log.d(TAG, "User Email : " + PasswordManager.USER_EMAIL);

		ShowKeyBoard();
	}

	void SetDarkMode(boolean isDark) {
		if (isDark) {
			layout_login_root.setBackgroundColor(0xFF535353);
			tv_login_title.setTextColor(Color.WHITE);
			btn_find.setTextColor(Color.WHITE);
			btn_register.setTextColor(Color.WHITE);
			layout_darkmode.setVisibility(View.VISIBLE);
		} else {
			layout_login_root.setBackgroundColor(Color.WHITE);
			tv_login_title.setTextColor(Color.BLACK);
			btn_find.setTextColor(Color.BLACK);
			btn_register.setTextColor(Color.BLACK);
			layout_darkmode.setVisibility(View.GONE);
		}
	}

	void InitLayout() {
		layout_login_root = findViewById(R.id.layout_login_root);
		tv_login_title = findViewById(R.id.tv_login_title);
		layout_darkmode = findViewById(R.id.layout_darkmode);

		btn_login = findViewById(R.id.btn_login);
		btn_register = findViewById(R.id.btn_register);
		btn_find = findViewById(R.id.btn_find);
		btn_dev = findViewById(R.id.btn_dev);
		btn_main_email = findViewById(R.id.btn_main_email);
		et_pw = findViewById(R.id.et_pw);
		et_pw.requestFocus();

		btn_register.setPaintFlags(btn_register.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		btn_find.setPaintFlags(btn_find.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
	}

	void InitListener() {
		btn_login.setOnClickListener(v -> {
				String text = et_pw.getText() + "";

				// Checks run in order: the fixed admin code, then a coupon, then a reset code.
				// Input that starts with a prefix but fails its check falls through to
				// CheckPassword and is treated as a password attempt.
				if (text.equals( "ADMIN_PASSWORD_PLACEHOLDER" ))   {
					ConfigManager.SetAdmin(ctx, true);
					startActivity(new Intent(MainActivity.this, NoteListActivity.class));
					finish();
					return;
				} else if (text.startsWith( "premium_" )) {
					// The length guard rejects the bare 8-character prefix, so "premium_" alone
					// never matches even if SERVER_COUPON is blank or equal to it. The match
					// ignores case.
					if (text.length() > 8 && text.equalsIgnoreCase(ConfigManager.SERVER_COUPON)) {
						ConfigManager.SetPremium(ctx, true);

						SetEventLog("Coupon Registered : " + ConfigManager.SERVER_COUPON);
						UTIL.ShowMessage(ctx, getString(R.string.register_premium));
						et_pw.setText("");
						UseCoupon(false, text);
						return;
					}
				} else if (text.startsWith( "reset" )) {
					// Same pattern for reset codes: more than 6 characters and a case-insensitive
					// match to SERVER_PASSWORD_RESET clears the stored password.
					if (text.length() > 6 && text.equalsIgnoreCase(ConfigManager.SERVER_PASSWORD_RESET)) {
						PasswordManager.ClearPassword(ctx);

						SetEventLog("PW RESET : " + ConfigManager.SERVER_PASSWORD_RESET);
						UTIL.ShowMessage(ctx, getString(R.string.pw_reset_completed));
						et_pw.setText("");
						UseCoupon(true, text);
						return;
					}
				}
				CheckPassword();
			}
		);

		btn_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FindActivity.class));
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, PasswordActivity.class));
			}
		});

		btn_dev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = et_pw.getText().toString();
				// Only 4-character input produces a code; anything else is silently ignored.
				if (email.length() != 4) {
					return;
				}
				String code = PasswordManager.GenerateFindSerial(email);
				ShowAlertPopup("인증번호 : " + code);
			}
		});

		btn_main_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto","support@notes.example", null));
				email.putExtra(Intent.EXTRA_SUBJECT, "");
				email.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(email, getResources().getString(R.string.select_email)));
			}
		});
	}

	/**
	 * 쿠폰 사용 이력을 보낸다.
	 * @param find_pw
	 * @param note_content
	 */
	void UseCoupon(boolean find_pw, String note_content) {
		// Use Coupon 이메일 보내기
		try {
			// find_pw selects the mail label: true for a password-reset code, false for a premium
			// coupon. Send errors are swallowed so the login flow continues.
			if (find_pw) {
				sendMail("Ver : " + ConfigManager.LOCAL_VERSION +" Find Coupon : " + note_content);
			} else {
				sendMail("Ver : " + ConfigManager.LOCAL_VERSION +" Premium Coupon : " + note_content);
			}
		} catch (Exception e) {

		}
	}

	private void sendMail(String note_content) {
		String subject = "비밀노트 쿠폰 사용";
		String message = "사용자가 쿠폰을 사용했습니다. USER_ID : " + ConfigManager.USER_ID + " , \n\n" + note_content;

		//Creating SendMail object
		JavaMailAPI javaMailAPI = new JavaMailAPI(this, "support@notes.example", subject, message, true);

		//Executing sendmail to send email
		javaMailAPI.execute();
	}

	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts pixels to density-independent width, for example 1080 px at density 2.75 gives
		// 392 dp.
		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	void SetEventLog(String _content) {
		Bundle bundle = new Bundle();
		// The same content string fills both name and content type of a SELECT_CONTENT event,
		// keyed by the user ID.
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ConfigManager.USER_ID);
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, _content);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, _content);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	void ShowAlertPopup(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.ok),
						null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	void CheckNewUser() {
		String pass = PasswordManager.USER_PASSWORD;
		// The literal string "null" is treated like a missing password. PasswordActivity opens on
		// top without finishing this screen, so returning lands back here.
		if (pass == null || pass.equals("null")) {
			// 패스워드 입력 화면으로 이동
			startActivity(new Intent(MainActivity.this, PasswordActivity.class));
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.pw_not_found), Toast.LENGTH_LONG).show();
			return;
		}
	}

	void CheckPassword() {
		String text = et_pw.getText() + "";
		String pw = PasswordManager.USER_PASSWORD;

		if (text == null || text.length() == 0) {
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.input_password), Toast.LENGTH_LONG).show();
			return;
		}

		// Same no-password check as CheckNewUser, repeated because the stored password may change
		// while the screen is open.
		if (pw == null || pw.equals("null")) {
			// 패스워드 입력 화면으로 이동
			startActivity(new Intent(MainActivity.this, PasswordActivity.class));
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.pw_not_found), Toast.LENGTH_LONG).show();
			return;
		}

		// Exact, case-sensitive match against the stored password; success finishes this activity
		// so back does not return to login.
		if (pw.equals(text)) {
			// 메인 화면으로 이동
			startActivity(new Intent(MainActivity.this, NoteListActivity.class));
			finish();
		} else {
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.pw_is_wrong), Toast.LENGTH_LONG).show();
		}
	}

	void ShowKeyBoard() {
		et_pw.requestFocus();

		// 키보드를 강제로 올린다
		Handler handler = new Handler();
		// The 100 ms delay gives the window time to gain focus, since showSoftInput can be ignored
		// if called before the view is attached and focused.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//keyboard 보이기
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_pw, InputMethodManager.SHOW_IMPLICIT);
			}
		},100);
	}
}
