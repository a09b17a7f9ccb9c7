/*
 * Screen for setting or changing the app password. When PasswordManager.USER_PASSWORD is "null" or
 * null, it is first-time setup: the old-password field is disabled and only the two new entries
 * must match. Otherwise the old password must match first. On success the new password is stored
 * through PasswordManager and the activity finishes, returning to the screen that opened it.
 */
package com.torvivik.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.PasswordManager;

public class PasswordActivity extends AppCompatActivity {

	FrameLayout layout_darkmode;

	EditText et_oldpw;
	EditText et_newpw;
	EditText et_newpw2;
	Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);

		// Init hides the dark-mode overlay first, and SetDarkMode then shows it again if dark mode
		// is on.
		Init();

		SetDarkMode(ConfigManager.USE_DARKMODE);
	}


	void SetDarkMode(boolean isDark) {
		if (isDark) {
			layout_darkmode.setVisibility(View.VISIBLE);
		} else {
			layout_darkmode.setVisibility(View.GONE);
		}
	}

	void Init() {
		layout_darkmode = findViewById(R.id.layout_darkmode);
		layout_darkmode.setVisibility(View.GONE);

		et_oldpw = findViewById(R.id.et_oldpw);
		et_newpw = findViewById(R.id.et_newpw);
		et_newpw2 = findViewById(R.id.et_newpw2);

		btn_save = findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SavePassword();
			}
		});

		// Reads USER_PASSWORD directly, so it must be non-null here. A "null" value means no
		// password exists yet, so focus and the keyboard go to the first new-password field.
		if (PasswordManager.USER_PASSWORD.equals("null")) {
			et_oldpw.setEnabled(false);
			et_newpw.requestFocus();
			ShowKeyBoard(et_newpw);
		} else {
			et_oldpw.setEnabled(true);
			et_oldpw.requestFocus();
			ShowKeyBoard(et_oldpw);
		}
	}

	void ShowKeyBoard(EditText et) {
		// 키보드를 강제로 올린다
		Handler handler = new Handler();
		// 50 ms delay so focus has settled before the keyboard is requested.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//keyboard 보이기
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
			}
		},50);
	}

	/**
	 * 패스워드를 저장한다
	 */
	void SavePassword() {
		String old_pw = PasswordManager.USER_PASSWORD;
		String old = et_oldpw.getText().toString();
		String new_pw1 = et_newpw.getText().toString();
		String new_pw2 = et_newpw2.getText().toString();

		// 빈값 체크
		if (new_pw1.isEmpty() || new_pw2.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.pw_is_empty), Toast.LENGTH_SHORT).show();
			return;
		}

		if (old_pw == null || old_pw.equals("null")) {
			// 새로운 패스워드인 경우
			if (!new_pw1.equals(new_pw2)) {
				Toast.makeText(this, getResources().getString(R.string.new_pw_is_wrong), Toast.LENGTH_SHORT).show();
				return;
			}

			PasswordManager.SetPassword(new_pw1);
			Toast.makeText(this, getResources().getString(R.string.pw_saved_complete), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// 패스워드 변경을 위한 재설정인 경우
			if (!old_pw.equals(old)) {
				Toast.makeText(this, getResources().getString(R.string.old_pw_is_wrong), Toast.LENGTH_SHORT).show();
				return;
			}

			if (!new_pw1.equals(new_pw2)) {
				Toast.makeText(this, getResources().getString(R.string.new_pw_is_wrong), Toast.LENGTH_SHORT).show();
				return;
			}

			// 기존 비밀번호가 일치하고, 두개의 새비밀번호가 공백이 아니고 서로 일치하면 저장한다.
			PasswordManager.SetPassword(new_pw1);
			Toast.makeText(this, getResources().getString(R.string.pw_saved_complete), Toast.LENGTH_SHORT).show();
			finish();
		}

	}
}
