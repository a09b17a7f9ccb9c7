/*
 * Keeps the recipient, subject and body given to the constructor. execute runs Send on a new
 * thread so the network call never blocks the caller, then, unless silent, posts the outcome to
 * the main thread to tell the user. Send builds a plain-text message for one recipient and reports
 * success or failure as a boolean.
 */
package com.torvivik.myapplication.constant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one mail in the background. The SMTP server is named by the "notes.smtp.host" and
 * "notes.smtp.port" system properties (this machine by default). Unless isSilent, the user is
 * told whether the mail went out.
 */
public class JavaMailAPI {
    /**
     * Kept only to show the result message from the main thread.
     */
    Context mContext;
    String mEmail;
    String mSubject;
    String mMessage;
    boolean isSilent;

    public JavaMailAPI(Context context, String email, String subject, String message, boolean silent) {
        mContext = context;
        mEmail = email;
        mSubject = subject;
        mMessage = message;
        isSilent = silent;
    }

    /**
     * Each call starts its own thread and returns at once; the caller never gets the result.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = Send();
                if (!isSilent) {
                    // The message is posted to the main looper so it is shown from the UI thread,
                    // not the worker.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UTIL.ShowMessage(mContext, sent ? "Mail sent to " + mEmail : "Failed to send an email. please try again");
                        }
                    });
                }
            }
        }).start();
    }

    boolean Send() {
        // A fresh property set and session are built for every send.
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("notes.smtp.host", "localhost"));
        props.put("mail.smtp.port", System.getProperty("notes.smtp.port", "2525"));
        try {
            MimeMessage mm = new MimeMessage(Session.getInstance(props));
            mm.setFrom(new InternetAddress("secretnote@localhost"));
            // An address that cannot be parsed throws here and ends up in the catch below as a
            // failed send.
            mm.addRecipient(Message.RecipientType.TO, new InternetAddress(mEmail));
            // Subject and body are both encoded as UTF-8.
            mm.setSubject(mSubject, "UTF-8");
            mm.setText(mMessage, "UTF-8");
            Transport.send(mm);
            return true;
        } catch (Exception e) {
            Log.e("JavaMailAPI", "Send Exception : " + e.toString());
            return false;
        }
    }
}
