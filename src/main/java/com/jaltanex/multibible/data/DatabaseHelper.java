/*
 * Opens a Bible text database whose file name and schema version are chosen by the caller, with
 * every verse stored in one BibleVerses table. Its queries list a book's chapters, load a
 * chapter's verses and search verse text within chosen books. Rows are turned into strings or
 * VerseEntity objects. The three query methods catch errors from the database and return what they
 * collected, or an empty result.
 */
package com.jaltanex.multibible.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.jaltanex.multibible.data.entity.SearchEntity;
import com.jaltanex.multibible.utils.MLog;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used only to resolve the database file path in checkDataBase.
     */
    private Context mContext;

    public DatabaseHelper(Context context, String name, int newVersion) {
        super(context, name, null, newVersion);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing in this class inserts rows, so a freshly created database holds no verses and
        // every query returns empty.
        String CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS BibleVerses(ID INTEGER PRIMARY KEY,BookId INTEGER,ChapterId INTEGER,VerseId INTEGER,Version TEXT,Verse TEXT)";
        db.execSQL(CREATE_TABLE);

    }

    // Upgrading database

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; tables and rows are left as they are when the version number rises.
        MLog.d("DatabaseHelper", "ON Upgrade");
    }

    /**
     * Left empty so that a file with a higher stored version than requested opens instead of
     * throwing, which is what SQLiteOpenHelper's default downgrade handling does.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * get database version
     */
    public int getDatabaseVersion() {
        // Opening for writing first runs onCreate, onUpgrade or onDowngrade if needed, so the
        // value read is normally the version passed to the constructor.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.getVersion();
    }

    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        // opening the database would create it
        if (!mContext.getDatabasePath(getDatabaseName()).exists()) return false;
        try {
            // True when the existing file opens; if the open throws, checkDB stays null and the
            // method returns false.
            checkDB = this.getReadableDatabase();
            checkDB.close();

        } catch (SQLiteException e) {
            // database does't exist yet.
        }
        return checkDB != null;
    }

    /**
     * Get list Chapter of bible book Id
     **/
    public String[] getChapter(int bookId) {
        // GROUP BY ChapterId yields one row per chapter, so each chapter number appears once even
        // though the table has one row per verse.
        String selectQuery = "SELECT  * FROM BibleVerses WHERE BookId = " + bookId + " GROUP BY ChapterId";
        ArrayList<String> listChapter = new ArrayList<>();
        // A zero-length placeholder that is returned if the query throws, so the caller gets an
        // empty array rather than null.
        String[] myArray = new String[listChapter.size()];
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // Chapter numbers come back as decimal strings, for example chapter 12 becomes
                    // "12".
                    listChapter.add(String.valueOf(cursor.getInt((cursor.getColumnIndex("ChapterId")))));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            myArray = new String[listChapter.size()];
            myArray = listChapter.toArray(myArray);

        } catch (Exception e) {
            Crashlytics.log("BookId:" + bookId + " ERROR:" + e.getMessage());
        }
        return myArray;

    }

    /**
     * Get list verse by book id and chapter id
     */

    public ArrayList<VerseEntity> getVerseByChapter(int bookId, int ChapterId) {
        // Version is not filtered, so rows from every version of this chapter are returned; an
        // empty list means either no rows or a caught error.
        String selectQuery = "SELECT  * FROM BibleVerses WHERE BookId = " + bookId + " AND ChapterId = " + ChapterId;
        ArrayList<VerseEntity> listVerse = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    VerseEntity entity = new VerseEntity();
                    entity.setId(cursor.getInt((cursor.getColumnIndex("ID"))));
                    entity.setBookId(cursor.getInt((cursor.getColumnIndex("BookId"))));
                    entity.setChapterId(cursor.getInt((cursor.getColumnIndex("ChapterId"))));
                    entity.setVerseId(cursor.getInt((cursor.getColumnIndex("VerseId"))));
                    entity.setVersion(cursor.getString((cursor.getColumnIndex("Version"))));
                    entity.setVerse(cursor.getString((cursor.getColumnIndex("Verse"))));
                    listVerse.add(entity);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return listVerse;

    }

    /**
     * Search Verse
     */

    public ArrayList<VerseEntity> searchVerse(String serchQuery, ArrayList<SearchEntity> listSearch) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");
        int ItemCount = listSearch.size();
        for (int i = 0; i < ItemCount; i++) {
            SearchEntity entity = listSearch.get(i);
            if (entity.isChecked()) {
                stringBuilder.append(String.valueOf(entity.getId()));
                // A comma follows each checked id unless it is the last item overall, so an
                // unchecked last item leaves a trailing comma. For ids 1,2,3 with only 1 and 2
                // checked, the text is "(1,2,)", which becomes "(1,2)" below; with 1 and 3 checked
                // it is "(1,3)".
                if (i < ItemCount - 1 && ItemCount > 1) {
                    stringBuilder.append(",");
                }
            }

        }
        stringBuilder.append(")");
        String valueArg = stringBuilder.toString();
        // Commas are written only after a checked id, so at most one stray comma can sit before
        // the closing bracket.
        if (valueArg.contains(",)")) {
            valueArg = valueArg.replace(",)", ")");
        }
        ArrayList<VerseEntity> listVerse = new ArrayList<>();
        // The search text is a bound argument, while the id list is spliced in as text, which
        // holds only integers and commas.
        String selectQuery = "SELECT  * FROM BibleVerses WHERE Verse like ?" + " AND BookId IN " + valueArg;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Wrapping the term in % lets LIKE match it anywhere in the verse; % or _ typed by the
            // user also act as wildcards.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + serchQuery + "%"});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    VerseEntity entity = new VerseEntity();
                    entity.setId(cursor.getInt((cursor.getColumnIndex("ID"))));
                    entity.setBookId(cursor.getInt((cursor.getColumnIndex("BookId"))));
                    entity.setChapterId(cursor.getInt((cursor.getColumnIndex("ChapterId"))));
                    entity.setVerseId(cursor.getInt((cursor.getColumnIndex("VerseId"))));
                    entity.setVersion(cursor.getString((cursor.getColumnIndex("Version"))));
                    entity.setVerse(cursor.getString((cursor.getColumnIndex("Verse"))));
                    listVerse.add(entity);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            Crashlytics.log("searchVerse:" + serchQuery + " ERROR:" + e.getMessage());
        }
        return listVerse;

    }

}
