/*
 * Keeps the app password in static fields, in a config item written through DBManager, and in an
 * "account" SharedPreferences file, and converts strings with AES in CBC mode plus Base64.
 * MigrationPassword is the entry point: it stores the Context that SetPassword later needs and
 * opens the preferences used by ClearPassword, GetFindRecord and SetFindRecord. A reset flow draws
 * four letters with GetFindKey, which keeps their summed list positions in FIND_KEY.
 * TryClearPassword then accepts input only if it equals the table entry chosen from that sum.
 * GenerateFindSerial computes the same entry from the four letters themselves.
 */
package com.torvivik.myapplication.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PasswordManager {
    /**
     * Opened lazily by ClearPassword or MigrationPassword; GetFindRecord and SetFindRecord use it
     * without a null check, so one of those must have run first.
     */
    static private SharedPreferences pref;
    /**
     * Editor shared across calls: ClearPassword replaces it, while SetFindRecord reuses whatever
     * editor already exists.
     */
    private static SharedPreferences.Editor edit;

    /**
     * Set only by MigrationPassword and read by SetPassword when it calls DBManager.
     */
    static Context ctx;

    /**
     * The literal text "null" marks an unset value, matching what ClearPassword writes into
     * preferences.
     */
    public static String USER_PASSWORD = "null";
    public static String USER_EMAIL = "null";

    /**
     * Returns Base64 ciphertext only if it also decrypts without an exception; on any failure the
     * plaintext itself is returned, with no sign of which case happened.
     */
    public static String GetEncryptedString(String str)
    {
        try {
            String encstr = Encrypt(str, "key");
            // verify that the result can be decrypted again
            Decrypt(encstr, "key");
            return encstr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * On failure, such as input that is not valid Base64 ciphertext, this returns the input string
     * itself rather than null.
     */
    public static String GetDecryptedString(String str)
    {
        try {
            return Decrypt(str, "key");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Must derive key and IV exactly as Encrypt does, or doFinal fails on the padding check.
     */
    public static String Decrypt(String str, String key) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // The UTF-8 key bytes fill a 16-byte AES-128 key: longer keys are cut at 16 bytes and
        // shorter ones are zero-padded, so a 3-byte key leaves bytes 3 to 15 at zero.
        byte[] keyBytes = new byte[16];
        byte[] b= key.getBytes("UTF-8");
        int len= b.length;
        if (len> keyBytes.length) len = keyBytes.length;
        System.arraycopy(b, 0, keyBytes, 0, len);

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        // The IV reuses the key bytes, so Decrypt can rebuild it from the key string alone.
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);

        cipher.init(Cipher.DECRYPT_MODE,keySpec,ivSpec);

        byte[] results = cipher.doFinal(Base64.decode(str, Base64.DEFAULT));

        return new String(results, "UTF-8");
    }

    // 암호화 (AES128/CBC/Pkcs7 & Base64)
    public static String Encrypt(String str, String key) throws Exception
    {
        // PKCS5 padding always adds 1 to 16 bytes: a 5-byte input becomes one 16-byte block and a
        // 16-byte input becomes two blocks, before Base64 encoding.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] keyBytes = new byte[16];
        byte[] b= key.getBytes("UTF-8");

        int len= b.length;
        if(len> keyBytes.length) len= keyBytes.length;
        System.arraycopy(b, 0, keyBytes, 0, len);

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);

        cipher.init(Cipher.ENCRYPT_MODE,keySpec,ivSpec);

        byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));

        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Clears the password in memory, in DBManager and in preferences, writing the "null" marker
     * for both password and email; commit writes synchronously, so the values are stored when it
     * returns.
     */
    public static void ClearPassword(Context context)
    {
        USER_PASSWORD = "null";

        DBManager.GetInstance(context).RemovePassword();

        if(pref == null)
            pref = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        edit = pref.edit();
        edit.putString("password", "null");
        edit.putString("email", "null");
        edit.commit();
    }



    /**
     * Updates the static value and stores it with the current USER_EMAIL as one config item; ctx
     * must already have been set by MigrationPassword.
     */
    public static void SetPassword(String pw)
    {
        USER_PASSWORD = pw;

        ConfigItem item = new ConfigItem();
        item.email = USER_EMAIL;
        item.password = USER_PASSWORD;
        DBManager.GetInstance(ctx).InsertOrReplaceConfigItem(item);
    }

    /**
     * Shared by GetFindKey, GenerateFindSerial and TryClearPassword; both generating methods reset
     * it, so the last call wins.
     */
    public static int FIND_KEY;
    public static String FIND_STRING;
    /**
     * Picks four letters uniformly from the 26-entry list, repeats allowed, and sums their list
     * positions into FIND_KEY, giving 0 to 100; for example, positions 0, 1, 2, 3 give "mnkl" and
     * FIND_KEY 6.
     */
    public static String GetFindKey()
    {
        StringBuffer stringBuffer = new StringBuffer();
        Random random = new Random();

        String random_set= "m,n,k,l,p,q,a,b,h,i,r,s,t,c,o,u,d,e,f,g,v,w,x,y,z,j";
        String[] random_set_arr = random_set.split(",");
        FIND_KEY = 0;
        for(int i = 0; i<4; i++)
        {
            int rr = random.nextInt(random_set_arr.length);
            stringBuffer.append(random_set_arr[rr]);
            FIND_KEY += rr;
        }
        FIND_STRING = stringBuffer.toString();
        return FIND_STRING;
    }

    /**
     * Compares the input with one of ten fixed entries chosen from FIND_KEY, so GetFindKey or
     * GenerateFindSerial must have run earlier in the same process.
     */
    public static boolean TryClearPassword(String strInput)
    {
        ArrayList<String> random_result_list =  new ArrayList<String>();
        random_result_list.add("fd_udf112");
        random_result_list.add("fd_dds551");
        random_result_list.add("fd_owz301");
        random_result_list.add("fd_sqg771");
        random_result_list.add("fd_quw101");
        random_result_list.add("fd_maq441");
        random_result_list.add("fd_xjq621");
        random_result_list.add("fd_yzs623");
        random_result_list.add("fd_wjx751");
        random_result_list.add("fd_bsh796");

        // With integer division, the index is (FIND_KEY * 256 / 5) % 10: FIND_KEY 6 gives 1536 / 5
        // = 307, then 7; the largest sum, 100, gives only 25600, so nothing overflows.
        int temp = (FIND_KEY * 256) / 5;
        temp = temp % 10;

        // A zero sum, whether the initial value or four letters all at position 0, is rejected
        // outright.
        if(FIND_KEY == 0)
            return false;

        if(random_result_list.get(temp).equals(strInput))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns null unless given exactly four characters. Otherwise it adds each character's list
     * position into FIND_KEY, letters outside the list adding nothing, and returns the entry
     * TryClearPassword would accept; "mnkl" sums to 6 and selects index 7.
     */
    public static String GenerateFindSerial(String str_find)
    {
        if(str_find == null || str_find.length() != 4) return null;
        ArrayList<String> random_result_list =  new ArrayList<String>();

        random_result_list.add("fd_udf112");
        random_result_list.add("fd_dds551");
        random_result_list.add("fd_owz301");
        random_result_list.add("fd_sqg771");
        random_result_list.add("fd_quw101");
        random_result_list.add("fd_maq441");
        random_result_list.add("fd_xjq621");
        random_result_list.add("fd_yzs623");
        random_result_list.add("fd_wjx751");
        random_result_list.add("fd_bsh796");

        String random_set= "m,n,k,l,p,q,a,b,h,i,r,s,t,c,o,u,d,e,f,g,v,w,x,y,z,j";
        String[] random_set_arr = random_set.split(",");

        FIND_KEY = 0;

        for(int i = 0; i<str_find.length(); i++)
        {
            String temp_char = str_find.charAt(i) + "";
            for(int j = 0; j<random_set_arr.length; j++)
            {
                if(temp_char.equals(random_set_arr[j]))
                {
                    FIND_KEY+=j;
                }
            }
        }

        int temp = (FIND_KEY * 256) / 5;
        temp = temp % 10;

        return random_result_list.get(temp);
    }

    /**
     * Returns the stored timestamp text, or "null" if none was saved.
     */
    public static String GetFindRecord(){ return pref.getString("find_record", "null");}

    /**
     * Stores the current time as yyyy/MM/dd HH:mm:ss under the key "find_record".
     */
    public static void SetFindRecord()
    {
        if(edit == null)
            edit = pref.edit();


        Date nDate = Calendar.getInstance().getTime();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String datetime = mSimpleDateFormat.format(nDate);

        edit.putString("find_record", datetime);
        edit.commit();
    }

    /**
     * Runs only while no password is loaded: it reads the stored value, decrypts it and, unless
     * the result is empty or "null", loads it through SetPassword into the static field and
     * DBManager.
     */
    public static void MigrationPassword(Context con)
    {
        if(USER_PASSWORD != null && !USER_PASSWORD.equals("null")) return;
        ctx = con;

        if(pref == null)
            pref = con.getSharedPreferences("account", Context.MODE_PRIVATE);

        String enc_pw = pref.getString("password", "null");
        if(enc_pw.equals(null))
            return;

        // A value that cannot be decrypted comes back unchanged and is then used as it is.
        String temp_pw_dec = GetDecryptedString(enc_pw);
        if(temp_pw_dec == null || temp_pw_dec.equals("null") ||temp_pw_dec.length() <= 0) return;

        SetPassword(temp_pw_dec);
    }
}
