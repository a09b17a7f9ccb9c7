/*
 * Keeps one process-wide SQLite database for a notes app and maps its rows to NoteItem,
 * FolderItem, TagItem, CheckListItem, ConfigItem and HistoryItem objects. Open, called directly or
 * through GetInstance, must run first. It stores the Context, opens or creates the database file,
 * creates the seven tables and adds later columns, and every instance method then works on the
 * shared static db. The note list and search queries read the selected folder and sort code from
 * ConfigManager statics. The config and preferences methods copy values between their single-row
 * tables and the static fields of PasswordManager and ConfigManager. Notes are addressed by their
 * own note_id column, which InsertNoteItem assigns, rather than by the autoincrement id.
 */
package com.torvivik.myapplication.constant;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * All state is static, so every DBManager returned by GetInstance reads and writes the same db; an
 * instance holds no fields of its own and only gives the query methods a receiver.
 */
public class DBManager {

    /**
     * Set once by Open; once it is non-null, later Open and GetInstance calls skip opening and
     * schema setup.
     */
    public static DBManager mDBManager;
    /**
     * Shared connection used by every query method; it stays null until Open has run.
     */
    public static SQLiteDatabase db;

    /**
     * Replaced on every Open and GetInstance call. GetDBPath() uses it to find the files
     * directory, and the error messages sent through UTIL.ShowMessage use it too.
     */
    public static Context context;

    /**
     * Holds only a file name; where the file lives depends on which open path in Open succeeds.
     */
    public static String dbName = "NoteDB.db";
    /**
     * Note rows carry both the autoincrement id and a separate note_id; every note lookup, update
     * and delete below matches on note_id.
     */
    static String tableName = "NoteTable";
    static String folderTable = "FolderTable";
    static String tagTable = "TagTable";
    /**
     * Each row points at a note through note_id and is ordered within that note by sort.
     */
    static String checkListTable = "CheckListTable";
    /**
     * Holds one row of ConfigManager settings, written by SaveSharedPreferences and read back by
     * RestoreSharedPreferences.
     */
    static String preferencesTable = "PreferencesTable";
    /**
     * Holds at most one password and email row; the text "null" in both columns marks that no
     * password is set.
     */
    static String configTable = "ConfigTable";
    static String historyTable = "HistoryTable";

    /**
     * Only the first call does any work; later calls just replace the stored context. The schema
     * steps sit inside the same null check, so they run once per process rather than once per
     * call.
     */
    public static void Open(Context ctx) {
        context = ctx;
        if (mDBManager == null) {
            mDBManager = new DBManager();
            try {
                // If opening by the bare file name throws, the catch opens the file under the
                // app's files directory instead, which is the same path GetDBPath() returns.
                db = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            } catch (Exception e) {
                String dbPath = GetDBPath();
                db = SQLiteDatabase.openOrCreateDatabase (new File(dbPath), null);
            }

            // Each create uses if not exists, so on an existing database these statements do
            // nothing and leave its data and columns alone.
            db.execSQL("create table if not exists " + tableName + " " +
                    "(id integer primary key autoincrement, date text, title text, contents text, folder integer, tag_id)");
            db.execSQL("create table if not exists " + folderTable + " " +
                    "(id integer primary key autoincrement, date text, name text, etc text, etc2 integer)");
            db.execSQL("create table if not exists " + tagTable + " " +
                    "(id integer primary key autoincrement, tag_name text, tag_bg integer)");
            db.execSQL("create table if not exists " + checkListTable + " " +
                    "(id integer primary key autoincrement, note_id integer, content text, ischecked integer, sort integer)");
            // The two sort columns hold the 0 to 5 sort codes from ConfigManager, not only a
            // descending flag.
            db.execSQL("create table if not exists " + preferencesTable + " " +
                    "(id integer primary key autoincrement, admin_isadmin integer, line_length integer, ad_count integer, ad_date text, ad_month text, " +
                    "premium_ispremium integer, setting_use_pw integer, setting_grid integer, setting_auto_backup integer, " +
                    "setting_folder_sort_desc integer, setting_note_sort_desc integer, font_typeface integer, font_size integer, font_color integer, " +
                    "folder_index integer,bg_bg integer)");
            db.execSQL("create table if not exists " + configTable + " " +
                    "(id integer primary key autoincrement, password text, email text)");
            db.execSQL("create table if not exists " + historyTable + " " +
                    "(id integer primary key autoincrement, title text, date text)");

            // Columns added after the first schema are appended here. SQLite rejects adding a
            // column that already exists, and the empty catch swallows that error, so each
            // statement can run on every open. Tables created by the statements above already have
            // folder and tag_id, so these two ALTERs throw there; their defaults of 0 and 1 apply
            // only to older tables that lacked the columns.
            try { db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN folder integer default 0"); } catch(Exception ignore) { }
            try { db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN flag integer default 0"); } catch(Exception ignore) { }
            try { db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN tag_id integer default 1"); } catch(Exception ignore) {  }
            // Paired ALTERs share one try. If the first column already exists, the second is never
            // attempted, so the columns grouped this way must have been added together.
            try { db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN imgName text default ''");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN recName text default ''"); } catch(Exception ignore) {  }
            try { db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN note_id integer default 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN ischecklist integer default 0"); } catch(Exception ignore) { }
            // This pair spans two tables: if NoteTable already has date_long, the FolderTable
            // date_long column is not attempted either.
            try { db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN date_long integer default 0");
                db.execSQL("ALTER TABLE " + folderTable + " ADD COLUMN date_long integer default 0");} catch(Exception ignore) { }
        }
    }

    /**
     * Returns the shared instance and opens the database on first use; context is replaced even
     * when the database is already open.
     */
    public static DBManager GetInstance(Context ctx) {
        context = ctx;
        if (mDBManager == null) {
            Open(ctx);
        }
        return mDBManager;
    }

    /**
     * Reads the static context, so it works only after Open or GetInstance has set that field.
     */
    public static String GetDBPath() {
        return context.getFilesDir().getPath() + "/" + dbName;
    }

    /**
     * Returns the first file that exists among three candidates, checked in order: the
     * files-directory copy, the path from getDatabasePath, and the fixed
     * /data/data/<package>/databases/ folder. If none exists it returns the files-directory path,
     * so callers always get a path even before any database file exists. The first candidate is
     * built from the static context rather than ctx, so that field must already be set.
     */
    public static String GetDBPath(Context ctx) {
        String savedPath =  context.getFilesDir().getPath() + "/" + dbName;
        File f = new File(savedPath);
        if (f.exists()) {
            return savedPath;
        }
        String roamingPath = ctx.getDatabasePath(dbName).getPath();
        File f2 = new File(roamingPath);
        if (f2.exists()) {
            return roamingPath;
        }
        String kitkatRoamingPath = "/data/data/" + ctx.getPackageName() + "/databases/";
        File f3 = new File(kitkatRoamingPath, dbName);
        if (f3.exists()) {
            return f3.getPath();
        }
        return savedPath;
    }

    /**
     * Selects notes in the folder given by ConfigManager.FOLDER_SELECTED_ID. It always sorts by
     * flag descending first, so notes with a higher flag stay on top, then by the NOTE_SORT code:
     * 0 id desc, 1 id asc, 2 date_long desc, 3 date_long asc, 4 title asc, 5 title desc. Any other
     * code keeps the initial id asc query. isLock is checked last and overrides all of this,
     * returning every note in every folder, newest id first.
     */
    public ArrayList<NoteItem> GetNoteList(boolean isLock) {
        // The folder id is quoted as text, but the folder column's integer affinity makes SQLite
        // compare it as a number, so a note with folder 3 matches '3'.
        String sql = "select * from " + tableName + " where folder = '" + ConfigManager.FOLDER_SELECTED_ID + "' "
                + " order by flag desc, id asc";
        if (ConfigManager.NOTE_SORT == 0) {
            sql = "select * from " + tableName + " where folder = '" + ConfigManager.FOLDER_SELECTED_ID + "' "
                    + " order by flag desc, id desc";
        } else if (ConfigManager.NOTE_SORT == 1) {
            sql = "select * from " + tableName + " where folder = '" + ConfigManager.FOLDER_SELECTED_ID + "' "
                    + " order by flag desc, id asc";
        } else if (ConfigManager.NOTE_SORT == 2) {
            sql = "select * from " + tableName + " where folder = '" + ConfigManager.FOLDER_SELECTED_ID + "' "
                    + " order by flag desc, date_long desc";
        } else if (ConfigManager.NOTE_SORT == 3) {
            sql = "select * from " + tableName + " where folder = '" + ConfigManager.FOLDER_SELECTED_ID + "' "
                    + " order by flag desc, date_long asc";
        } else if (ConfigManager.NOTE_SORT == 4) {
            sql = "select * from " + tableName + " where folder = '" + ConfigManager.FOLDER_SELECTED_ID + "' "
                    + " order by flag desc, title asc";
        } else if (ConfigManager.NOTE_SORT == 5) {
            sql = "select * from " + tableName + " where folder = '" + ConfigManager.FOLDER_SELECTED_ID + "' "
                    + " order by flag desc, title desc";
        }

        if (isLock) {
            sql = "select * from " + tableName + " order by id desc";
        }
        ArrayList<NoteItem> array = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        NoteItem item;
        while (cursor.moveToNext()) {
            // item.id is filled from the note_id column, not the row id, so the value callers pass
            // back to GetNote, DeleteNote and the checklist methods is the note_id.
            int note_id = cursor.getInt(cursor.getColumnIndex("note_id"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String contents = cursor.getString(cursor.getColumnIndex("contents"));
            int nFolder = cursor.getInt(cursor.getColumnIndex("folder"));
            int nFlag = cursor.getInt(cursor.getColumnIndex("flag"));
            int tag_id = cursor.getInt(cursor.getColumnIndex("tag_id"));
            String imgName = cursor.getString(cursor.getColumnIndex("imgName"));
            String recName = cursor.getString(cursor.getColumnIndex("recName"));
            // Only a stored 1 maps to true; 0 or any other value gives false.
            int ischeck = cursor.getInt(cursor.getColumnIndex("ischecklist"));

            item = new NoteItem();
            item.id = note_id;
            item.date = date;
            item.title = title;
            item.contents = contents;
            item.folderIndex = nFolder;
            item.nFlag = nFlag;
            item.tag_id = tag_id;
            item.imgName = imgName;
            item.recName = recName;
            item.isCheckList = (ischeck == 1) ? true : false;

            array.add(item);
        }
        cursor.close();
        return array;
    }

    /**
     * Uses the same sort codes as notes, but without a flag column to sort by first: 0 id desc, 1
     * id asc, 2 date_long desc, 3 date_long asc, 4 name asc, 5 name desc. Other codes keep id asc.
     * Every folder is returned, with no filter.
     */
    public ArrayList<FolderItem> GetFolderList() {
        String sql = "select * from " + folderTable + " order by id asc";

        if (ConfigManager.FOLDER_SORT == 0) {
            sql =  "select * from " + folderTable + " order by id desc";
        } else if (ConfigManager.FOLDER_SORT == 1) {
            sql =  "select * from " + folderTable + " order by id asc";
        } else if (ConfigManager.FOLDER_SORT == 2) {
            sql =  "select * from " + folderTable + " order by date_long desc";
        } else if (ConfigManager.FOLDER_SORT == 3) {
            sql =  "select * from " + folderTable + " order by date_long asc";
        } else if (ConfigManager.FOLDER_SORT == 4) {
            sql =  "select * from " + folderTable + " order by name asc";
        } else if (ConfigManager.FOLDER_SORT == 5) {
            sql =  "select * from " + folderTable + " order by name desc";
        }

        ArrayList<FolderItem> array = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        FolderItem item;
        while (cursor.moveToNext()) {
            // FolderItem.id is the autoincrement row id. That is the value notes store in their
            // folder column, and the value DeleteFolder and UpdateFolderItem take.
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String etc = cursor.getString(cursor.getColumnIndex("etc"));
            int etc2 = cursor.getInt(cursor.getColumnIndex("etc2"));

            item = new FolderItem();
            item.id = id;
            item.date = date;
            item.name = name;
            item.etc = etc;
            item.etc2 = etc2;

            array.add(item);
        }

        cursor.close();
        return array;
    }

    /**
     * Looks a note up by note_id and never returns null; with no match the caller gets a NoteItem
     * holding only what its constructor sets. If several rows share the note_id, the last row read
     * wins, because each pass overwrites the same item.
     */
    public NoteItem GetNote(int note_id) {
        String sql = String.format("select * from %s where note_id = '%d'", tableName, note_id);
        Cursor cursor = db.rawQuery(sql, null);
        NoteItem item = new NoteItem();
        while (cursor.moveToNext()) {
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String contents = cursor.getString(cursor.getColumnIndex("contents"));
            int nFolder = cursor.getInt(cursor.getColumnIndex("folder"));
            int nFlag = cursor.getInt(cursor.getColumnIndex("flag"));
            int tag_id = cursor.getInt(cursor.getColumnIndex("tag_id"));
            String imgName = cursor.getString(cursor.getColumnIndex("imgName"));
            String recName = cursor.getString(cursor.getColumnIndex("recName"));
            int ischeck = cursor.getInt(cursor.getColumnIndex("ischecklist"));

            // id is assigned from the argument only inside the loop, so for a missing note id also
            // stays as the constructor left it.
            item.id = note_id;
            item.date = date;
            item.title = title;
            item.contents = contents;
            item.folderIndex = nFolder;
            item.nFlag = nFlag;
            item.tag_id = tag_id;
            item.imgName = imgName;
            item.recName = recName;
            item.isCheckList = (ischeck == 1) ? true : false;

        }
        cursor.close();
        return item;
    }

    /**
     * Returns every tag. There is no order by clause, so the rows come back in whatever order
     * SQLite produces.
     */
    public ArrayList<TagItem> GetTagList() {
        ArrayList<TagItem> array = new ArrayList<>();
        String sql = String.format("select * from %s", tagTable);
        Cursor cursor = db.rawQuery(sql, null);
        TagItem item;
        while (cursor.moveToNext()) {
            item = new TagItem();
            int tag_id = cursor.getInt(cursor.getColumnIndex("id"));
            String tag_name = cursor.getString(cursor.getColumnIndex("tag_name"));
            int tag_bg = cursor.getInt(cursor.getColumnIndex("tag_bg"));

            item.tag_id = tag_id;
            item.tag_name = tag_name;
            item.tag_bg = tag_bg;

            array.add(item);
        }
        cursor.close();
        return array;
    }

    /**
     * Follows the same pattern as GetNote: with no match the TagItem comes back unfilled,
     * including its tag_id, because tag_id is assigned only inside the loop.
     */
    public TagItem GetTagItem(int tag_id) {
        String sql = String.format("select * from %s where id = '%d'", tagTable, tag_id);
        Cursor cursor = db.rawQuery(sql, null);
        TagItem item = new TagItem();
        while (cursor.moveToNext()) {
            String tag_name = cursor.getString(cursor.getColumnIndex("tag_name"));
            int tag_bg = cursor.getInt(cursor.getColumnIndex("tag_bg"));

            item.tag_id = tag_id;
            item.tag_name = tag_name;
            item.tag_bg = tag_bg;
        }
        cursor.close();
        return item;
    }

    /**
     * Finds notes in the selected folder whose contents contain the keyword anywhere; titles are
     * not searched. It uses the same flag-first sort codes as GetNoteList, but an unknown code
     * here falls back to id desc rather than id asc. Any exception is logged, and whatever was
     * collected before it is returned.
     */
    public ArrayList<NoteItem> SearchNoteList(String keyword) {
        ArrayList<NoteItem> array = new ArrayList<>();

        try {
            // the keyword is bound as a parameter; String.valueOf keeps a null keyword as the text "null"
            String sql = String.format("select * from %s where contents like '%%' || ? || '%%' " +
                            "and folder = '%d'  order by flag desc, id desc",
                    tableName, ConfigManager.FOLDER_SELECTED_ID);

            if (ConfigManager.NOTE_SORT == 0) {
                sql = String.format("select * from %s where contents like '%%' || ? || '%%' " +
                                "and folder = '%d'  order by flag desc, id desc",
                        tableName, ConfigManager.FOLDER_SELECTED_ID);
            } else if (ConfigManager.NOTE_SORT == 1) {
                sql = String.format("select * from %s where contents like '%%' || ? || '%%' " +
                                "and folder = '%d'  order by flag desc, id asc",
                        tableName, ConfigManager.FOLDER_SELECTED_ID);
            } else if (ConfigManager.NOTE_SORT == 2) {
                sql = String.format("select * from %s where contents like '%%' || ? || '%%' " +
                                "and folder = '%d'  order by flag desc, date_long desc",
                        tableName, ConfigManager.FOLDER_SELECTED_ID);
            } else if (ConfigManager.NOTE_SORT == 3) {
                sql = String.format("select * from %s where contents like '%%' || ? || '%%' " +
                                "and folder = '%d'  order by flag desc, date_long asc",
                        tableName, ConfigManager.FOLDER_SELECTED_ID);
            } else if (ConfigManager.NOTE_SORT == 4) {
                sql = String.format("select * from %s where contents like '%%' || ? || '%%' " +
                                "and folder = '%d'  order by flag desc, title asc",
                        tableName, ConfigManager.FOLDER_SELECTED_ID);
            } else if (ConfigManager.NOTE_SORT == 5) {
                sql = String.format("select * from %s where contents like '%%' || ? || '%%' " +
                                "and folder = '%d'  order by flag desc, title desc",
                        tableName, ConfigManager.FOLDER_SELECTED_ID);
            }

            // Every query variant has the single ?, so one argument array fits whichever one was
            // chosen. '%' || ? || '%' turns the keyword into a substring pattern; each %% in the
            // format strings becomes a literal %. SQLite's LIKE ignores case for ASCII letters and
            // still treats % and _ inside the keyword as wildcards, so a search for "a_c" also
            // matches "abc".
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(keyword)});
            NoteItem item;
            while (cursor.moveToNext()) {
                int note_id = cursor.getInt(cursor.getColumnIndex("note_id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String contents = cursor.getString(cursor.getColumnIndex("contents"));
                int nFolder = cursor.getInt(cursor.getColumnIndex("folder"));
                int nFlag = cursor.getInt(cursor.getColumnIndex("flag"));
                int tag_id = cursor.getInt(cursor.getColumnIndex("tag_id"));
                String imgName = cursor.getString(cursor.getColumnIndex("imgName"));
                String recName = cursor.getString(cursor.getColumnIndex("recName"));
                int ischeck = cursor.getInt(cursor.getColumnIndex("ischecklist"));

                item = new NoteItem();
                item.id = note_id;
                item.date = date;
                item.title = title;
                item.contents = contents;
                item.folderIndex = nFolder;
                item.nFlag = nFlag;
                item.tag_id = tag_id;
                item.imgName = imgName;
                item.recName = recName;
                item.isCheckList = (ischeck == 1) ? true : false;

                array.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("DBManager", "SearchNoteList Exception : " + e.toString());
        }

        return array;
    }

    /**
     * Reads note_id from the row with the highest autoincrement id, which is the most recently
     * inserted note, and returns 0 on an empty table. This is not the largest note_id. For
     * example, if notes get note_ids 1, 2 and 3 and the row holding 3 is deleted, the next call
     * reads 2, so 3 is handed out again.
     */
    public int GetLastNoteID() {
        String sql = String.format("select * from %s order by id desc limit 1", tableName);
        Cursor cursor = db.rawQuery(sql, null);
        int note_id = 0;
        while (cursor.moveToNext()) {
            note_id = cursor.getInt(cursor.getColumnIndex("note_id"));
        }
        cursor.close();
        return note_id;
    }

    /**
     * Assigns the new note's key as GetLastNoteID() + 1 and returns it, so the first note in an
     * empty table gets 1. Integer fields are formatted straight into the SQL, while the text
     * fields are bound.
     */
    public int InsertNoteItem(NoteItem item) {
        int out = 0;

        try {
            int note_id = GetLastNoteID() + 1;
            // out is set before the insert runs, so the return value is the computed note_id
            // whether or not execSQL then succeeds; it stays 0 only if GetLastNoteID throws.
            out = note_id;

            int ischeck = (item.isCheckList) ? 1 : 0;

            // text values are bound as parameters; String.valueOf stores null as the text "null"
            String sql = String.format("insert into %s (date, title, contents, folder, flag, tag_id, imgName, recName, " +
                            "ischecklist, note_id, date_long) " +
                            "values(?, ?, ?, '%d', '%d', " +
                            "'%d', ?, ?, '%d', '%d', " +
                            "'%d')",
                    tableName,
                    item.folderIndex, item.nFlag,
                    item.tag_id, ischeck, note_id,
                    item.date_long);
            db.execSQL(sql, new Object[]{String.valueOf(item.date), String.valueOf(item.title),
                    String.valueOf(item.contents), String.valueOf(item.imgName), String.valueOf(item.recName)});
        } catch (Exception e) {
            Log.d("DBManager", "InsertNoteItem Exception : " + e.toString());
        }

        return out;
    }

    /**
     * Inserts one row per item, all under the note_id argument rather than item.note_id, and
     * stores item.sort as given. An empty list returns at once. The inserts are separate
     * statements, so an exception stops the loop and the rows already inserted stay; the error is
     * shown through UTIL.ShowMessage with the static context.
     */
    public void InsertCheckListItemArray(int note_id, ArrayList<CheckListItem> array) {
        if (array.size() == 0)
            return;
        try {
            for (int i = 0; i < array.size(); i++) {
                CheckListItem item = array.get(i);
                int flag = (item.isChecked) ? 1 : 0;
                String sql = String.format(
                        "insert into %s (note_id, content, ischecked, sort) " +
                                "values('%d',?,'%d','%d')",
                        checkListTable, note_id, flag, item.sort);
                db.execSQL(sql, new Object[]{String.valueOf(item.content)});
            }
        } catch (Exception e) {
            UTIL.ShowMessage(context, "InsertCheckListItemArray Exception : " + e.toString());
        }
    }

    /**
     * Returns the note's checklist rows ordered by sort. check_id carries the row id, which
     * UpdateCheckListArray later uses to find the row, and note_id is copied from the argument.
     */
    public ArrayList<CheckListItem> GetCheckListArray(int note_id) {
        ArrayList<CheckListItem> array = new ArrayList<>();
        try {
            String sql = String.format("select * from %s where note_id = '%d' order by sort",
                    checkListTable, note_id);
            Cursor cursor = db.rawQuery(sql, null);
            CheckListItem item;
            while (cursor.moveToNext()) {
                item = new CheckListItem();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int fFlag = cursor.getInt(cursor.getColumnIndex("ischecked"));
                int sort = cursor.getInt(cursor.getColumnIndex("sort"));

                item.check_id = id;
                item.note_id = note_id;
                item.content = content;
                item.isChecked = (fFlag == 1) ? true : false;
                item.sort = sort;

                array.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            UTIL.ShowMessage(context, "GetCheckListArray Exception : " + e.toString());
        }

        return array;
    }

    /**
     * Finds each item's row by check_id and rewrites its note_id, content, ischecked and sort, so
     * changing an item's note_id moves it to another note. An item whose check_id matches no row
     * changes nothing. Any error ends the loop silently and leaves the earlier updates in place.
     */
    public void UpdateCheckListArray(ArrayList<CheckListItem> array) {
        if (array.size() == 0)
            return;
        try {
            for (int i = 0; i < array.size(); i++) {
                CheckListItem item = array.get(i);
                int flag = (item.isChecked) ? 1 : 0;
                String sql = String.format(
                        "update %s set note_id = '%d', content = ?, ischecked = '%d', sort = '%d' " +
                                "where id = '%d'",
                        checkListTable, item.note_id, flag, item.sort, item.check_id);
                db.execSQL(sql, new Object[]{String.valueOf(item.content)});
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes every checklist row for the note and leaves the note row itself in place.
     */
    public void DeleteCheckListByNoteId(int note_id) {
        try {
            String sql = String.format("delete from %s where note_id = '%d'", checkListTable, note_id);
            db.execSQL(sql);
        } catch (Exception e) {
            UTIL.ShowMessage(context, "DeleteCheckListByNoteId Exception : " + e.toString());
        }
    }

    /**
     * The id comes from autoincrement and is not returned here, so the new tag's id is only
     * visible by reading the tags again.
     */
    public void InsertTagItem(TagItem item) {
        try {
            String sql = String.format("insert into %s (tag_name, tag_bg) " +
                            "values(?, '%d')",
                    tagTable,
                    item.tag_bg);
                    db.execSQL(sql, new Object[]{String.valueOf(item.tag_name)});
        } catch (Exception e) {
            Log.d("DBManager", "InsertTagItem Exception : " + e.toString());
        }
    }

    /**
     * Writes only date, name and date_long; etc and etc2 stay null, and the id comes from
     * autoincrement.
     */
    public void InsertFolderItem(FolderItem item) {
        try {
            String sql = String.format("insert into %s (date, name, date_long) " +
                            "values(?, ?, '%d')",
                    folderTable,
                    item.date_long);
            db.execSQL(sql, new Object[]{String.valueOf(item.date), String.valueOf(item.name)});
        } catch (Exception e) {
            Log.d("DBManager", "InsertFolderItem Exception : " + e.toString());
        }
    }

    /**
     * Returns null when the table is empty. Otherwise it returns a ConfigItem built from the last
     * row read, and as a side effect copies its password and email into PasswordManager. If the
     * query throws, both statics become the text "null", the same marker RemovePassword stores.
     */
    public ConfigItem GetConfigItem() {
        ConfigItem item = null;
        try {
            String sql = String.format("select * from %s", configTable);
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                item = new ConfigItem();
                String password = cursor.getString(cursor.getColumnIndex("password"));
                String email = cursor.getString(cursor.getColumnIndex("email"));

                item.password = password;
                item.email = email;

                PasswordManager.USER_PASSWORD = password;
                PasswordManager.USER_EMAIL = email;
            }
            cursor.close();
        } catch (Exception e) {
            PasswordManager.USER_PASSWORD = "null";
            PasswordManager.USER_EMAIL = "null";
        }
        return item;
    }

    /**
     * Keeps the table at one row by deleting everything before the insert. The delete and the
     * insert are separate statements, so if the insert throws, the table is left empty and false
     * is returned.
     */
    public boolean InsertOrReplaceConfigItem(ConfigItem item) {
        try {
            String delSQL = String.format("delete from %s", configTable);
            db.execSQL(delSQL);
            String sql = String.format("insert into %s (password, email) " +
                            "values(?, ?)",
                    configTable);
            db.execSQL(sql, new Object[]{String.valueOf(item.password), String.valueOf(item.email)});
            return true;
        } catch (Exception e) {
            Log.d("DBManager", "InsertConfigItem Exception : " + e.toString());
            return  false;
        }
    }

    /**
     * Sets both PasswordManager fields to the text "null" and stores that same text in a fresh
     * single row, so a later GetConfigItem reads "null" rather than finding an empty table.
     */
    public boolean RemovePassword() {
        try {
            PasswordManager.USER_PASSWORD = "null";
            PasswordManager.USER_EMAIL = "null";

            String delSQL = String.format("delete from %s", configTable);
            db.execSQL(delSQL);
            String sql = String.format("insert into %s (password, email) " +
                            "values('%s', '%s')",
                    configTable,
                    PasswordManager.USER_PASSWORD, PasswordManager.USER_EMAIL);
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            Log.d("DBManager", "InsertConfigItem Exception : " + e.toString());
            return  false;
        }
    }

    /**
     * Returns entries newest first by row id. Errors are swallowed, so an empty or partial list
     * may come back.
     */
    public ArrayList<HistoryItem> GetHistoryArray() {
        ArrayList<HistoryItem> array = new ArrayList<>();
        try {
            String sql = String.format("select * from %s order by id desc",
                    historyTable);
            Cursor cursor = db.rawQuery(sql, null);
            HistoryItem item;
            while (cursor.moveToNext()) {
                item = new HistoryItem();

                String title = cursor.getString(cursor.getColumnIndex("title"));
                String date = cursor.getString(cursor.getColumnIndex("date"));

                item.title = title;
                item.date = date;

                array.add(item);
            }
            cursor.close();
        } catch (Exception e) {

        }

        return array;
    }

    /**
     * Binds the text values; any error is ignored, so the caller cannot tell whether the row was
     * written.
     */
    public void InsertHistoryItem(HistoryItem item) {
        try {
            String sql = String.format("insert into %s (title, date) " +
                            "values(?, ?)",
                    historyTable);
            db.execSQL(sql, new Object[]{String.valueOf(item.title), String.valueOf(item.date)});
        } catch (Exception e) {
        }

    }

    /**
     * Rewrites every stored field of the note with that note_id, including folder, flag and
     * date_long, so fields the caller leaves unset overwrite the stored values. A negative note_id
     * returns without touching the database, and errors are ignored.
     */
    public void UpdateNoteItem(int note_id, NoteItem item) {
        if (note_id < 0)
            return;
        try {
            int ischeck = (item.isCheckList) ? 1 : 0;
            String sql = String.format("update %s set date = ?, title = ?, contents = ?, folder = '%d' " +
                            ", flag = '%d' , tag_id = '%d', imgName = ?, recName = ?, ischecklist = '%d', date_long = '%d' " +
                            "where note_id = '%d'",
                    tableName, item.folderIndex,
                    item.nFlag, item.tag_id, ischeck, item.date_long,
                    note_id);
            db.execSQL(sql, new Object[]{String.valueOf(item.date), String.valueOf(item.title),
                    String.valueOf(item.contents), String.valueOf(item.imgName), String.valueOf(item.recName)});
        } catch (Exception e) {

        }
    }

    /**
     * Matches the tag by row id, the same value GetTagList puts in tag_id; errors are ignored.
     */
    public void UpdateTagItem(int tag_id, TagItem item) {
        try {
            String sql = String.format("update %s set tag_name = ?, tag_bg = '%d' " +
                            "where id = '%d'",
                    tagTable, item.tag_bg,
                    tag_id);
            db.execSQL(sql, new Object[]{String.valueOf(item.tag_name)});
        } catch (Exception e) {

        }
    }

    /**
     * Updates date, name and date_long; etc and etc2 keep their stored values.
     */
    public void UpdateFolderItem(int folder_id, FolderItem item) {
        try {
            String sql = String.format("update %s set date = ?, name = ?, date_long = '%d' " +
                            "where id = '%d'",
                    folderTable, item.date_long,
                    folder_id);
            db.execSQL(sql, new Object[]{String.valueOf(item.date), String.valueOf(item.name)});
        } catch (Exception e) {

        }
    }

    /**
     * For each item, deletes the note row and the checklist rows whose note_id equals item.id,
     * which GetNoteList filled from note_id. Each delete is its own statement, so an exception
     * stops the loop and leaves the earlier deletions in place. An empty list returns at once.
     */
    public void DeleteNote(ArrayList<NoteItem> array) {
        if (array.size() == 0) {
            return;
        }
        try {
            for (int i=0; i<array.size(); i++) {
                NoteItem item = array.get(i);
                String sql = String.format("delete from %s where note_id = '%d'", tableName, item.id);
                db.execSQL(sql);
                String sql2 = String.format("delete from %s where note_id = '%d'", checkListTable, item.id);
                db.execSQL(sql2);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes only the note row; unlike DeleteNote, it leaves checklist rows with that note_id in
     * their table.
     */
    public void DeleteSingleNote(int note_id) {
        try {
            String sql = String.format("delete from %s where note_id = '%d'", tableName,note_id);
            db.execSQL(sql);
        } catch (Exception e) {

        }
    }

    /**
     * Notes keep their tag_id value after the tag row is gone.
     */
    public void DeleteTag(int tag_id) {
        try {
            String sql = String.format("delete from %s where id = '%d';", tagTable, tag_id);
            db.execSQL(sql);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes the folder row first, then every note whose folder column equals the id; those
     * notes' checklist rows are not touched here. If the first delete throws, the notes stay.
     */
    public void DeleteFolder(int folder_id) {
        try {
            String sql = String.format("delete from %s where id = '%d';", folderTable, folder_id);
            db.execSQL(sql);
            String sql2 = String.format("delete from %s where folder = '%d';", tableName, folder_id);
            db.execSQL(sql2);
        } catch (Exception e) {

        }
    }

    /**
     * Clears the table, then writes one row from the ConfigManager statics, so
     * RestoreSharedPreferences normally finds exactly one row. The clear has its own try, so a
     * failed delete still lets the insert run; Restore would then apply the rows in table order,
     * and the last one wins.
     */
    public void SaveSharedPreferences(Context ctx) {
        try {
            String sql = String.format("delete from %s;", preferencesTable);
            db.execSQL(sql);
        } catch (Exception e) {

        }
        try {
            // Booleans are stored as 1 or 0, matching the == 1 tests in RestoreSharedPreferences.
            int admin_isadmin = (ConfigManager.IS_ADMIN_MODE) ? 1 : 0;
            int line_length = ConfigManager.TITLE_LINE_LENGTH;
            int ad_count = ConfigManager.AD_VIEW_COUNT;
            int premium_ispremium = (ConfigManager.IS_PREMIUM_USER) ? 1 : 0;
            int setting_use_pw = (ConfigManager.USE_PW) ? 1 : 0;
            int setting_grid = (ConfigManager.USE_GRID) ? 1 : 0;
            int setting_auto_backup = (ConfigManager.USE_AUTO_BACKUP) ? 1 : 0;
            int setting_folder_sort_desc = ConfigManager.FOLDER_SORT;
            int setting_note_sort_desc = ConfigManager.NOTE_SORT;
            int font_typeface = ConfigManager.CURRENT_TYPEFACE;
            int font_size = ConfigManager.CURRENT_FONT_SIZE;
            int font_color = ConfigManager.CURRENT_COLOR;
            int folder_index = ConfigManager.CURRENT_FOLDER;
            int bg_bg = ConfigManager.CURRENT_BG;

            // The two ad strings are formatted into the SQL with %s instead of being bound, so a
            // null string is written as the text "null".
            String ad_date = ConfigManager.AD_CLICK_DATE;
            String ad_month = ConfigManager.AD_CLICK_MONTH;

            String sql = String.format("insert into %s (admin_isadmin, line_length, ad_count , ad_date ,ad_month , " +
                            "premium_ispremium, setting_use_pw, setting_grid , setting_auto_backup , setting_folder_sort_desc" +
                            "  , setting_note_sort_desc , font_typeface , font_size , font_color , folder_index , bg_bg) " +
                            "values('%d','%d','%d','%s','%s','%d','%d','%d','%d','%d','%d','%d','%d','%d','%d','%d')",

                    preferencesTable, admin_isadmin, line_length, ad_count, ad_date, ad_month,
                    premium_ispremium, setting_use_pw, setting_grid, setting_auto_backup, setting_folder_sort_desc,
                    setting_note_sort_desc, font_typeface, font_size, font_color, folder_index, bg_bg);
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * Copies each stored row into the ConfigManager statics, then calls the ConfigManager Set
     * methods with ctx. With the single row SaveSharedPreferences keeps, this runs once, and an
     * empty table changes nothing. Only a stored 1 becomes true for the boolean settings. Errors
     * are reported through UTIL.ShowMessage with the static context.
     */
    public void RestoreSharedPreferences(Context ctx) {
        try {
            String sql = String.format("select * from %s", preferencesTable);
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int admin_isadmin = cursor.getInt(cursor.getColumnIndex("admin_isadmin"));
                int line_length = cursor.getInt(cursor.getColumnIndex("line_length"));
                int ad_count = cursor.getInt(cursor.getColumnIndex("ad_count"));
                int premium_ispremium = cursor.getInt(cursor.getColumnIndex("premium_ispremium"));
                int setting_use_pw = cursor.getInt(cursor.getColumnIndex("setting_use_pw"));
                int setting_grid = cursor.getInt(cursor.getColumnIndex("setting_grid"));
                int setting_auto_backup = cursor.getInt(cursor.getColumnIndex("setting_auto_backup"));
                int setting_folder_sort_desc = cursor.getInt(cursor.getColumnIndex("setting_folder_sort_desc"));
                int setting_note_sort_desc = cursor.getInt(cursor.getColumnIndex("setting_note_sort_desc"));
                int font_typeface = cursor.getInt(cursor.getColumnIndex("font_typeface"));
                int font_size = cursor.getInt(cursor.getColumnIndex("font_size"));
                int font_color = cursor.getInt(cursor.getColumnIndex("font_color"));
                int folder_index = cursor.getInt(cursor.getColumnIndex("folder_index"));
                int bg_bg = cursor.getInt(cursor.getColumnIndex("bg_bg"));
                String ad_date = cursor.getString(cursor.getColumnIndex("ad_date"));
                String ad_month = cursor.getString(cursor.getColumnIndex("ad_month"));

                ConfigManager.IS_ADMIN_MODE = (admin_isadmin == 1) ? true : false;
                ConfigManager.TITLE_LINE_LENGTH = line_length;
                ConfigManager.AD_VIEW_COUNT = ad_count;
                ConfigManager.AD_CLICK_DATE = ad_date;
                ConfigManager.AD_CLICK_MONTH = ad_month;
                ConfigManager.IS_PREMIUM_USER = (premium_ispremium == 1) ? true : false;
                ConfigManager.USE_PW = (setting_use_pw == 1) ? true : false;
                ConfigManager.USE_GRID = (setting_grid == 1) ? true : false;
                ConfigManager.USE_AUTO_BACKUP = (setting_auto_backup == 1) ? true : false;
                ConfigManager.FOLDER_SORT = setting_folder_sort_desc;
                ConfigManager.NOTE_SORT = setting_note_sort_desc;
                ConfigManager.CURRENT_TYPEFACE = font_typeface;
                ConfigManager.CURRENT_FONT_SIZE = font_size;
                ConfigManager.CURRENT_COLOR = font_color;
                ConfigManager.CURRENT_FOLDER = folder_index;
                ConfigManager.CURRENT_BG = bg_bg;

                // The Set calls run only after every static above has been assigned. SetAdmin and
                // SetPremium receive their flags explicitly, while the others are given just ctx.
                ConfigManager.SetAdmin(ctx, ConfigManager.IS_ADMIN_MODE);
                ConfigManager.SetLineLength(ctx);
                ConfigManager.SetAdViewCount(ctx);
                ConfigManager.SetPremium(ctx, ConfigManager.IS_PREMIUM_USER);
                ConfigManager.SetMenuSetting(ctx);
                ConfigManager.SetFontItem(ctx);
                ConfigManager.SetFolderIndex(ctx);
                ConfigManager.SetBGItem(ctx);
            }
            cursor.close();
        } catch (Exception e) {
            UTIL.ShowMessage(context, "GetCheckListArray Exception : " + e.toString());
        }

    }
}
