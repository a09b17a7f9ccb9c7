/*
 * Gathers static helpers used around the app: toasts, a mail notice, screen size capture, and file
 * work under one external-storage root returned by GetBackupSDPath. Backups are timestamp-named
 * subfolders of that root, each holding a copy of the database file. ExportDatabase writes one,
 * GetbackupList lists them newest first, RestoreDatabase copies one back over the live file, and
 * RemoveOldestBackup trims the set. The timestamp formatters name backup folders, images and
 * recordings, and the bitmap helpers decode scaled images and write JPEGs. CheckEditTextString
 * escapes quotes in database text and CheckDBString reverses it.
 */
package com.torvivik.myapplication.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.common.io.Files;
import com.torvivik.myapplication.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class UTIL {
	public static void ShowMessage(Context con, String str)
	{
        Toast.makeText(con, str, Toast.LENGTH_SHORT).show();
	}

    public static void ShowDebugMessage(Context context, String msg)
    {
        // Shown only when ConfigManager.IS_DEBUG_MODE is true; otherwise the call does nothing.
        if(ConfigManager.IS_DEBUG_MODE)
        {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendMail(Context context, int nMode)
    {

        String strDetail = "";
        // Mode 0 puts ConfigManager.USER_ID in the body; any other value takes the second message,
        // which ends after its label with no id appended.
        if(nMode == 0)
        {
            strDetail = "프리미엄 등록 ID : " + ConfigManager.USER_ID;
        }
        else
        {
            strDetail = "사용자가 쿠폰을 사용했습니다. USER_ID : ";
        }

    	String email = "admin@mail.example";
        String subject = "사용자 프리미엄 결제";
        String message = strDetail;

        //Creating SendMail object
        JavaMailAPI sm = new JavaMailAPI(context, email, subject, message, true);

        //Executing sendmail to send email
        sm.execute();
    }

    public static void GetWindowSize(Context context)
    {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Stores the display size in pixels into ConfigManager fields, where other code reads it.
        ConfigManager.WINDOW_WIDTH = metrics.widthPixels;
        ConfigManager.WINDOW_HEIGHT = metrics.heightPixels;
    }

    public static Drawable getDragListViewDrawable(Context context, int id)
    {
        // The theme-aware getDrawable overload exists from API 21; older devices fall back to the
        // overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * Returns an empty list when the root is missing; any exception, such as listFiles returning
     * null, ends the scan and returns whatever was collected so far.
     */
    public static ArrayList<BackupItem> GetbackupList(Context con)
    {
        ArrayList<BackupItem> list = new ArrayList<>();
        ArrayList<String> childFolderNameList = new ArrayList<>();

        try
        {
            File file = GetBackupSDPath();
            if(!file.exists()) return list;

            File [] folders = file.listFiles();

            // newest first
            Arrays.sort(folders, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Compares explicitly instead of subtracting, because the long difference of
                    // two timestamps may not fit the int that compare returns.
                    if(o1.lastModified() > o2.lastModified()) {
                        return -1;
                    }
                    else if(o1.lastModified() < o2.lastModified()) {
                        return 1;
                    }
                    else{
                        return 0;
                    }
                }
            });


            for(int i = 0; i<folders.length; i++)
            {
                BackupItem backupItem = new BackupItem();
                File folder = folders[i];
                // Entries without the database file inside, plain files included, are skipped, so
                // only complete backups are listed.
                if(!new File(folder, DBManager.dbName).exists()) continue;
                // The date shown is the folder's last-modified time, not the timestamp in its
                // name.
                backupItem.date = GetDateStringFromDate(new Date( folder.lastModified()));
                backupItem.folder_name = folder.getName();
                backupItem.folder_path = folder.getPath();
                backupItem.file_path = new File(folder, DBManager.dbName).getPath();

                list.add(backupItem);
            }
        }
        catch (Exception e)
        {
        }

        return list;
    }

    /**
     * Returns false only when the root is missing or an exception escapes; both a trimmed and an
     * untouched set return true, and at most one folder is removed per call.
     */
    public static boolean RemoveOldestBackup(Context con)
    {
        try
        {
            File folder = GetBackupSDPath();
            if(!folder.exists()) {
                UTIL.ShowMessage(con, con.getString(R.string.no_backup_file));
                return false;
            }

            File [] folders = folder.listFiles();
            if(folders.length > 0)
            {
                // Empty subfolders are deleted here, but the count below still uses the array read
                // before these deletions.
                for(File file : folders)
                {
                    if(file.listFiles().length == 0)
                    {
                        file.delete();
                    }
                }
            }

            // Nothing more is removed while the root holds 30 entries or fewer.
            if(folders.length <= 30) return true;

            ArrayList<Long> list = new ArrayList<>();
            for(File file : folders)
            {
                String strName = file.getName();
                // Only names of at least 12 characters that parse as a long are candidates;
                // GetDBFileName produces 14-digit yyyyMMddHHmmss names, so the smallest number is
                // the earliest backup.
                if(strName.length() < 12) continue;
                try {
                    list.add(Long.parseLong(strName));
                }
                catch (Exception e)
                {

                }
            }

            // Zero doubles as "not found": if no name parsed, the method returns without deleting
            // anything.
            long min = 0;
            for(long number : list)
            {
                if(min == 0 || number < min)
                    min = number;
            }

            if(min == 0) return true;

            try
            {
                String min_folder_name = "" + min;
                File delete_folder = new File(folder, min_folder_name);
                RemoveDirectory(delete_folder.getPath());
            }
            catch (Exception e)
            {

            }
        }
        catch (Exception e) {
            UTIL.ShowMessage(con, "Database file check error : " + e.toString());
            return false;
        }

        return true;
    }


    /**
     * Deletes depth-first because File.delete fails on a non-empty directory, so the folder itself
     * goes last; strPath must name an existing directory, since listFiles is iterated without a
     * null check.
     */
    public static void RemoveDirectory(String strPath)
    {
        File path = new File(strPath);

        File [] list = path.listFiles();
        for(File file : list)
        {
            if(file.isDirectory())
            {
                RemoveDirectory(file.getAbsolutePath());
            }
            else
            {
                file.delete();
            }
        }
        path.delete();
    }

    /**
     * Copies the live database into a new folder named after the current second; two exports in
     * the same second share that folder, and the second overwrites the first copy. Returns false
     * when the folder is not writable or the database file is missing.
     */
    public static boolean ExportDatabase(Context con)
    {
        String child_folder_name = GetDBFileName();
        String backupDBName = DBManager.dbName;

        try
        {
            File parent = GetBackupSDPath();

            File folder = new File(parent, child_folder_name);
            if(!folder.exists())
                folder.mkdirs();

            String currentDBPath = DBManager.GetDBPath(con);
            File current = new File(currentDBPath);

            if (folder.canWrite())
            {
                File backup = new File(folder, backupDBName);

                if(!current.exists())
                {
                    ShowMessage(con, "Failed to save backup. wrong db path");
                    return false;
                }

                // Try-with-resources closes both channels even if the transfer throws; the copy
                // covers the whole source from position 0.
                try (FileChannel src = new FileInputStream(current).getChannel();
                     FileChannel dst = new FileOutputStream(backup).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
            }
            else return false;
        }
        catch (Exception e)
        {
            ShowMessage(con, con.getString(R.string.backup_failed) + ", code : " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Overwrites the live database with the chosen backup; opening the FileOutputStream truncates
     * the current file before copying. Every failure returns false without a message.
     */
    public static boolean RestoreDatabase(Context con, BackupItem backupItem)
    {
        String child_folder_name = GetDBFileName();
        String backupDBName = DBManager.dbName;

        try
        {
            File backup = new File(backupItem.file_path);
            if(!backup.exists()) return false;

            String currentDBPath = DBManager.GetDBPath(con);
            File current = new File(currentDBPath);

            // canWrite is false for a missing file, so a database that does not exist yet is not
            // created here.
            if (current.canWrite())
            {
                if(!backup.exists()) return false;

                try (FileChannel src = new FileInputStream(backup).getChannel();
                     FileChannel dst = new FileOutputStream(current).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
            }
            else return false;
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * True only when getExternalFilesDirs reports at least two entries and the first two are both
     * non-null.
     */
    private boolean isSDPresent(Context con) {
        File[] dirsAppFiles = ContextCompat.getExternalFilesDirs(con, null);
        if (dirsAppFiles.length > 1 && dirsAppFiles[0] != null && dirsAppFiles[1] != null) {
            dirsAppFiles[1].toString();
            return true;
        }

        return false;
    }


    /**
     * Replaces every single quote with a backslash-comma-backslash token, so it's becomes it\,\s;
     * CheckDBString turns the token back. strSrc must not be null.
     */
    public static String CheckEditTextString(String strSrc)
    {
        if(strSrc.contains("'"))
        {
            return strSrc.replace("'", "\\,\\");
        }

        return strSrc;
    }

    public static String CheckDBString(String strSrc)
    {
        // Null becomes an empty string, so callers can use the result directly.
        if(strSrc == null) return "";
        try
        {
            if(strSrc.contains("\\,\\"))
            {
                return strSrc.replace("\\,\\", "'");
            }
        }
        catch (Exception e)
        {

        }

        return strSrc;
    }

    public static String GetCurrentTime()
    {
        Date nDate = Calendar.getInstance().getTime();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Only the language code "EN" switches to month-first order; every other code keeps
        // year-first.
        if(ConfigManager.CURRENT_LANGUAGE.equals("EN"))
        {
            mSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        }

        return mSimpleDateFormat.format(nDate);
    }

    /**
     * Always year-first, whatever ConfigManager.CURRENT_LANGUAGE holds.
     */
    public static String GetDateStringFromDate(Date nDate)
    {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return mSimpleDateFormat.format(nDate);
    }

	public static String GetToday()
    {
        Date nDate = Calendar.getInstance().getTime();
        // The fixed-width yyyyMMdd form sorts in date order as plain text.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String datetime = mSimpleDateFormat.format(nDate);

        return datetime;
    }

    public static String GetAfterDay(int nDays)
    {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");

        Calendar cal = Calendar.getInstance();
        // Calendar carries over month and year ends, and a negative nDays gives a past day.
        cal.add(Calendar.DATE, nDays);
        return mSimpleDateFormat.format(cal.getTime());
    }

    /**
     * Returns four strings: today and the three days after it.
     */
    public static ArrayList<String> GetDateAWeek()
    {
        ArrayList<String> list = new ArrayList<>();

        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();

        list.add(mSimpleDateFormat.format(cal.getTime()));

        for(int i = 0; i<3; i++)
        {
            cal.add(Calendar.DATE, 1);
            list.add(mSimpleDateFormat.format(cal.getTime()));
        }

        return list;
    }

    public static String GetImageFileName()
    {
        Date nDate = Calendar.getInstance().getTime();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String datetime = mSimpleDateFormat.format(nDate);

        return datetime + ".jpg";
    }

    public static String GetRecordFileName()
    {
        Date nDate = Calendar.getInstance().getTime();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String datetime = mSimpleDateFormat.format(nDate);

        return datetime + ".m4a";
    }

    public static String GetDBFileName()
    {
        Date nDate = Calendar.getInstance().getTime();
        // A second-resolution timestamp without extension; the image and record names above use
        // the same pattern, so two calls within one second return the same name.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String datetime = mSimpleDateFormat.format(nDate);

        return datetime;
    }

    public static String GetMonth()
    {
        Date nDate = Calendar.getInstance().getTime();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMM");
        return mSimpleDateFormat.format(nDate);
    }

    public static String GetImagePath()
    {
        // Images, Records and ETC all resolve to subfolders of GetBackupSDPath.
        File imgPath = new File(GetBackupSDPath(), "Images");
        return imgPath.getPath();
    }

    public static String GetRecordPath()
    {
        File imgPath = new File(GetBackupSDPath(), "Records");
        return imgPath.getPath();
    }

    public static String GetEtcPath()
    {
        return new File(GetBackupSDPath(), "ETC").getPath();
    }

    public static void RemoveImage(String strName)
    {
        // The length and .jpg checks keep an empty or short name from resolving to the Images
        // folder itself, since new File(dir, "") points at dir.
        if(strName.length() > 6 && strName.contains(".jpg"))
        {
            String strPath = GetImagePath();
            File file = new File(strPath, strName);
            if(file.exists())
            {
                file.delete();
            }
        }
    }

    public static void RemoveRecord(String strName)
    {
        try
        {
            // Same length guard as RemoveImage, without the extension check; a null name throws,
            // and the exception is swallowed.
            if(strName.length() > 6)
            {
                String strPath = GetRecordPath();
                File file = new File(strPath, strName);
                if(file.exists())
                {
                    file.delete();
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    public static void RenameBackupFolder()
    {
        File backupSDPath = GetBackupSDPath();

        // Each legacy folder moves only when it exists and the new location does not, so data
        // already at the new path is never replaced; the root moves first, before the image folder
        // that lives beneath it.
        File prevBackupFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".JukeBackup");
        if(prevBackupFile.exists() && !backupSDPath.exists())
        {
            boolean result = prevBackupFile.renameTo(backupSDPath);
        }
        File backupImagePath = new File(GetImagePath());

        File prevImageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "JukeStation");
        if(prevImageFile.exists() && !backupImagePath.exists())
        {
            prevImageFile.renameTo(backupImagePath);
        }
    }

    public static File GetBackupSDPath()
    {
        // Every backup, image, record and ETC path is built under this folder.
        File backupSDPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Global.ROOT_FOLDER);
        return backupSDPath;
    }

    /**
     * Decodes twice: first only the bounds to learn the size, then the pixels at the computed
     * sample size. Each pass opens a new stream because the first one is consumed. Returns null if
     * the file can't be read or decoded.
     */
    public static Bitmap GetBitmapFromFile(String strPath, int reqWidth, int reqHeight)
    {
        Bitmap bm = null;
        try
        {
            File file = new File(strPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            try (FileInputStream in = new FileInputStream(file)) { BitmapFactory.decodeStream(in, null, options); }

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try (FileInputStream in = new FileInputStream(file)) { bm = BitmapFactory.decodeStream(in, null, options); }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * Example: 4000x3000 with 1000x750 requested gives halves 2000x1500, which allow 2, then 4
     * (1000x750 fits); at 8 the height gives 375 < 750, so the result is 4.
     */
    public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            while ((halfHeight / inSampleSize) >= reqHeight&& (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Creates the folder if needed and writes JPEG at quality 100, overwriting any file of that
     * name; errors are only printed, and the stream is closed in finally.
     */
    public static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, String filename)
    {
        File file = new File(strFilePath,filename);

        OutputStream out = null;
        try
        {
            File subfile = new File(strFilePath);

            if(!subfile.exists())
            {
                subfile.mkdirs();
            }

            file.createNewFile();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(out != null)
                    out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the folder, then copies the file with Guava's Files.copy; failures appear as a toast
     * instead of being thrown.
     */
    public static void SaveRecordFile(Context con, File orgFile, String strFilePath, String filename)
    {
        try
        {
            File subfile = new File(strFilePath);

            if(!subfile.exists())
            {
                subfile.mkdirs();
            }

            Files.copy(orgFile, new File(strFilePath, filename));
        }
        catch (Exception e)
        {
            UTIL.ShowMessage(con, "Rec Save Exception : " + e.toString());
        }
    }
}
