/*
 * Runs the password recovery screen: the user registers an email once, can then ask for the stored
 * password to be mailed to it, and sees a list of past requests. onCreate binds the views, wires
 * the listeners, loads the config row and request history from DBManager, then sets the form state
 * from that config. Registration and recovery both go through a confirmation dialog whose type
 * number picks the action. Each recovery request is stored as a history row, added to historyArr
 * and shown by mAdapter before the mail is attempted. A hint button reveals the first characters
 * of PasswordManager.USER_PASSWORD and masks the rest.
 */
package com.torvivik.myapplication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvivik.myapplication.constant.ConfigItem;
import com.torvivik.myapplication.constant.ConfigManager;
import com.torvivik.myapplication.constant.DBManager;
import com.torvivik.myapplication.constant.HistoryItem;
import com.torvivik.myapplication.constant.JavaMailAPI;
import com.torvivik.myapplication.constant.PasswordManager;
import com.torvivik.myapplication.constant.UTIL;

import java.util.ArrayList;

public class FindActivity extends AppCompatActivity {

    Context ctx;

    /**
     * Saved config row from DBManager; null means nothing is registered yet. RegisterEmail
     * replaces it after a successful save, and sendMail reads its email and password.
     */
    ConfigItem confItem;
    /**
     * Backs mAdapter; InitDB replaces it with the stored history, and FindPassword appends new
     * requests.
     */
    ArrayList<HistoryItem> historyArr = new ArrayList<>();

    // layout one
    FrameLayout layout_darkmode;
    /**
     * layout_darkmode is an overlay made visible when ConfigManager.USE_DARKMODE is set.
     */
    Button btn_find_back;

    // layout two
    Button btn_register_save;
    EditText et_register_email;
    Button btn_find_pw;
    TextView btn_find_hint;
    TextView btn_find_help;

    // layout three
    ListView lv_find;
    TextView tv_no_found_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        ctx = this;

        // InitDB must run before InitSetting, because InitSetting decides the form state from
        // confItem.
        InitLayout();
        InitListener();
        InitDB();
        InitSetting();
    }

    void SetDarkMode(boolean isDark) {
        if(isDark) layout_darkmode.setVisibility(View.VISIBLE);
        else layout_darkmode.setVisibility(View.GONE);
    }

    void InitLayout() {
        layout_darkmode = findViewById(R.id.layout_darkmode);
        btn_find_back = findViewById(R.id.btn_find_back);

        btn_register_save = findViewById(R.id.btn_register_save);
        et_register_email = findViewById(R.id.et_register_email);
        btn_find_pw = findViewById(R.id.btn_find_pw);

        lv_find = findViewById(R.id.lv_find);
        tv_no_found_data = findViewById(R.id.tv_no_found_data);

        btn_find_hint = findViewById(R.id.btn_find_hint);
        btn_find_help = findViewById(R.id.btn_find_help);

        btn_find_hint.setPaintFlags(btn_find_hint.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btn_find_help.setPaintFlags(btn_find_help.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    void InitListener() {
        btn_find_back.setOnClickListener(mClick);

        btn_register_save.setOnClickListener(mClick);
        btn_find_pw.setOnClickListener(mClick);
        btn_find_hint.setOnClickListener((View v) -> {
            // The literal string "null" is treated the same as no password.
            String originPassword = "null".equals(PasswordManager.USER_PASSWORD) ? null : PasswordManager.USER_PASSWORD;
            int pw_length = originPassword != null ? originPassword.length() : 0;
            String pw_hint = "";
            if(originPassword != null) {
                // Passwords shorter than two characters get a message instead of a hint.
                if(pw_length < 2) {
                    ShowAlertPopup(getString(R.string.hint_char_length));
                    return;
                }

                // number of leading characters revealed in the hint
                int view_len = 2;

                // The visible prefix grows with length: 2 or 3 characters show 1, 4 or 5 show 2,
                // and 6 or more show 3. A 7-character password shows its first three characters
                // followed by 4 asterisks.
                if(pw_length <= 3) {
                    pw_hint = String.format("your password is %s", originPassword.charAt(0));
                    view_len = 1;
                }
                else if(pw_length <= 5) {
                    pw_hint = String.format("your password is %s%s", originPassword.charAt(0), originPassword.charAt(1));
                }
                else {
                    pw_hint = String.format("your password is %s%s%s", originPassword.charAt(0), originPassword.charAt(1), originPassword.charAt(2));
                    view_len = 3;
                }

                // Adds one asterisk per hidden character, so the hint keeps the password's length;
                // a 5-character password shows 2 characters and 3 stars.
                for(int i=0; i<originPassword.length()-view_len; i++) pw_hint += "*";

                ShowAlertPopup(pw_hint);
            }
            else {
                ShowAlertPopup("Password is not set");
            }
        });

        btn_find_help.setOnClickListener((View v) -> {
            // Opens a mail chooser addressed to the help mailbox with a fixed subject and an empty
            // body.
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","help@mail.example", null));
            String str_subject = "Troubles with finding password";
            String str_message = "";
            email.putExtra(Intent.EXTRA_SUBJECT, str_subject);
            email.putExtra(Intent.EXTRA_TEXT, str_message);
            startActivity(Intent.createChooser(email, getResources().getString(R.string.select_email)));
        });
    }

    void ShowAlertPopup(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(getResources().getString(R.string.ok), null);
        builder.create().show();
    }

    void InitDB() {
        confItem = DBManager.GetInstance(ctx).GetConfigItem();
        historyArr = DBManager.GetInstance(ctx).GetHistoryArray();

        // The status text shows the history count; three stored requests give "Found Result (3)".
        if(historyArr.size() == 0) tv_no_found_data.setText("No Found History");
        else tv_no_found_data.setText("Found Result (" + historyArr.size() + ")");
    }

    void InitSetting() {
        SetDarkMode(ConfigManager.USE_DARKMODE);

        lv_find.setAdapter(mAdapter);

        // Registration stays editable and recovery disabled until a real email is stored; null,
        // empty and the string "null" all count as missing. With an email on record the form locks
        // and only recovery is enabled.
        if(confItem == null) {
            //register email form
            et_register_email.setEnabled(true);
            btn_register_save.setEnabled(true);
            et_register_email.setText("");
            btn_find_pw.setEnabled(false);
        }
        else {
            if(confItem.email == null || confItem.email.equals("") || confItem.email.equals("null")) {
                et_register_email.setEnabled(true);
                btn_register_save.setEnabled(true);
                et_register_email.setText("");
                btn_find_pw.setEnabled(false);
            }
            else { // registered email
                et_register_email.setEnabled(false);
                btn_register_save.setEnabled(false);
                et_register_email.setText(confItem.email);
                btn_find_pw.setEnabled(true);
            }
        }
    }

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == btn_find_back) {
                finish();
            }
            else if(view == btn_register_save) {
                String email = et_register_email.getText().toString();

                if(email.length() >= 6) {
                    if (email.contains("@") && email.contains(".")) {
                        ShowAlertPopup(0);
                    } else {
                        UTIL.ShowMessage(ctx, getString(R.string.abnormal_email_address));
                    }
                }
                else {
                    UTIL.ShowMessage(ctx, getString(R.string.abnormal_email_address));
                }
            }
            else if(view == btn_find_pw) {
                ShowAlertPopup(1);
            }
        }
    };


    /**
     * Overload of the String version that adds Cancel and an action. Type 0 asks to register and
     * runs RegisterEmail on OK, type 1 asks to find the password and runs FindPassword, and any
     * other type shows the register message with an OK that does nothing.
     */
    void ShowAlertPopup(int popup_type) {
        String msg = getResources().getString(R.string.want_to_register_email);

        switch(popup_type) {
            case 0 :
                msg = getResources().getString(R.string.want_to_register_email);
                break;
            case 1 :
                msg = getResources().getString(R.string.want_to_find_pw);
                break;
            default :
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                switch(popup_type) {
                    case 0 :
                        RegisterEmail();
                        break;
                    case 1 :
                        FindPassword();
                        break;
                    default :
                        break;
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.create().show();
    }

    void RegisterEmail() {
        // Takes the address straight from the field and saves it with the current
        // PasswordManager.USER_PASSWORD as one config row. On success the form locks as in
        // InitSetting; on failure it is cleared and left editable.
        String email = et_register_email.getText().toString();
        PasswordManager.USER_EMAIL = email;

        ConfigItem configItem = new ConfigItem();
        configItem.email = email;
        configItem.password = PasswordManager.USER_PASSWORD;

        boolean success = DBManager.GetInstance(ctx).InsertOrReplaceConfigItem(configItem);

        if(success) {
            confItem = configItem;
            btn_find_pw.setEnabled(true);
            et_register_email.setText(configItem.email);
            et_register_email.setEnabled(false);
            btn_register_save.setEnabled(false);
            UTIL.ShowMessage(ctx, getString(R.string.success_to_register_email));
        }
        else {
            et_register_email.setText("");
            et_register_email.setEnabled(true);
            btn_register_save.setEnabled(true);
            UTIL.ShowMessage(ctx, getString(R.string.failed_to_register_email));
        }
    }

    void FindPassword() {
        // The request is logged before any mail is sent, so a failed send still leaves a history
        // row; the title is empty and only the date is displayed.
        HistoryItem historyItem = new HistoryItem();
        historyItem.title = "";
        historyItem.date = UTIL.GetCurrentTime();
        DBManager.GetInstance(ctx).InsertHistoryItem(historyItem);

        historyArr.add(historyItem);
        mAdapter.notifyDataSetChanged();

        tv_no_found_data.setText("Found Result (" + historyArr.size() + ")");

        // Exceptions thrown while building or starting the send become a toast instead of ending
        // the screen.
        try {
            sendMail();
        } catch(Exception e) {
            UTIL.ShowMessage(ctx, "Failed to send an email. please try again");
        }
    }

    private void sendMail() {
        // Re-checks the stored address with the registration rule before mailing the saved
        // password; an address that fails only shows a message.
        String receiver = confItem.email;

        if(receiver.length() >= 6) {
            if (receiver.contains("@") && receiver.contains(".")) {
                String subject = "Password Request from Secret Note App";
                String message = "Your password is [" + confItem.password + "]\n\nIf you didn't request an email, Please reply to us with this contents.";
                JavaMailAPI javaMailAPI = new JavaMailAPI(this, receiver, subject, message, false);
                javaMailAPI.execute();
            } else {
                UTIL.ShowMessage(ctx, getString(R.string.abnormal_email_address));
            }
        }
        else {
            UTIL.ShowMessage(ctx, getString(R.string.abnormal_email_address));
        }
    }

    /**
     * Lists history rows by date only; getItem and getItemId return placeholders, so nothing here
     * relies on item lookup. Each row reuses the recycled view when one is given and inflates
     * history_cell otherwise.
     */
    BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() { return historyArr.size(); }
        @Override
        public Object getItem(int i) { return null; }
        @Override
        public long getItemId(int i) { return 0; }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            if(v == null) {
                v = getLayoutInflater().inflate(R.layout.history_cell, null);
            }

            HistoryItem item = historyArr.get(i);

            TextView tv_history_cell = v.findViewById(R.id.tv_history_cell);
            tv_history_cell.setText(item.date);
            return v;
        }
    };
}
