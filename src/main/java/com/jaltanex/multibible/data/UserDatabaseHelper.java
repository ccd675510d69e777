/*
 * Stores the user's favourites, bookmarks and notes on verses in a fixed-name SQLite file with
 * three tables of near-identical columns. Add methods copy fields into ContentValues and stamp
 * created_at with local time. Read methods map rows back into BookMarkEntity objects, either as a
 * list or, for one chapter, as a map keyed by verse number. Favourites and bookmarks scan the
 * existing rows to skip duplicates before inserting, while notes are inserted without that check
 * and are changed or removed by row id.
 */
package com.jaltanex.multibible.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jaltanex.multibible.data.entity.BookMarkEntity;
import com.jaltanex.multibible.utils.MLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UserDatabaseHelper extends SQLiteOpenHelper {


    /**
     * Raising this runs onUpgrade, which drops all three tables and with them every saved
     * favourite, bookmark and note.
     */
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "UserData.db";


    public UserDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here makes onCreate run on first use, so the tables exist before any other
        // method is called.
        SQLiteDatabase db = this.getReadableDatabase();
        if(db==null) {
            onCreate(db);
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        MLog.d("UserDatabaseHelper"," OnCreate Database");
        // Only BookMark has a Type column; Favourite and Note share the rest of the layout. No
        // method here writes DBName, so it stays null.
        String CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS BookMark(id INTEGER PRIMARY KEY,DBName TEXT,BookId INTEGER,ChapterId INTEGER,VerseId INTEGER,note TEXT,Type INTEGER,version TEXT,created_at DATETIME)";
        db.execSQL(CREATE_TABLE);
        CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS Favourite(id INTEGER PRIMARY KEY,DBName TEXT,BookId INTEGER,ChapterId INTEGER,VerseId INTEGER,note TEXT,version TEXT,created_at DATETIME)";
        db.execSQL(CREATE_TABLE);
        CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS Note(id INTEGER PRIMARY KEY,DBName TEXT,BookId INTEGER,ChapterId INTEGER,VerseId INTEGER,note TEXT,version TEXT,created_at DATETIME)";
        db.execSQL(CREATE_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS BookMark");
        db.execSQL("DROP TABLE IF EXISTS Favourite");
        db.execSQL("DROP TABLE IF EXISTS Note");
        // Recreates the tables empty after dropping them, so the schema matches onCreate again.
        onCreate(db);
    }

    //region FAVOURITE
    public ArrayList<BookMarkEntity> getFav() {
        // Returns favourites from every version; created_at is stored but not read back into
        // entities.
        String selectQuery = "SELECT  * FROM Favourite";
        ArrayList<BookMarkEntity> listVerse = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                BookMarkEntity entity = new BookMarkEntity();
                entity.setId(cursor.getInt((cursor.getColumnIndex("id"))));
                entity.setBookId(cursor.getInt((cursor.getColumnIndex("BookId"))));
                entity.setChapterId(cursor.getInt((cursor.getColumnIndex("ChapterId"))));
                entity.setVerseId(cursor.getInt((cursor.getColumnIndex("VerseId"))));
                entity.setNote(cursor.getString((cursor.getColumnIndex("note"))));
                entity.setVersion(cursor.getString((cursor.getColumnIndex("version"))));
                listVerse.add(entity);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return listVerse;

    }

    public void addFav(VerseEntity entity) {
        // The duplicate check loads every favourite and compares only book, chapter and verse, so
        // the same verse in another version counts as already saved.
        ArrayList<BookMarkEntity> listFav = getFav();
        Boolean isExist = false;
        for (BookMarkEntity entityFav : listFav) {
            if (entityFav.getBookId() == entity.getBookId() && entityFav.getChapterId() == entity.getChapterId() && entityFav.getVerseId() == entity.getVerseId()) {
                isExist = true;
            }
        }
        if (!isExist) {
            SQLiteDatabase db = this.getWritableDatabase();
            // id is left for SQLite to assign and no other column is unique, so the
            // replace-on-conflict insert acts as a plain insert; the scan above is what prevents
            // duplicates.
            ContentValues values = new ContentValues();
            values.put("BookId", entity.getBookId());
            values.put("ChapterId", entity.getChapterId());
            values.put("VerseId", entity.getVerseId());
            // The verse text is stored in the note column, and getFav reads it back as the
            // entity's note.
            values.put("note", entity.getVerse());
            values.put("version", entity.getVersion());
            values.put("created_at", getDateTime());

            // Inserting Row
            db.insertWithOnConflict("Favourite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

    }

    public int deleteFav(BookMarkEntity entity) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, which is 0 when no row has that id.
        return db.delete("Favourite", "id = ?",
                new String[]{String.valueOf(entity.getId())});
    }

    //endregion
    //region BOOKMARK
    public HashMap<Integer, BookMarkEntity> getBookmark(String version, int bookId, int chapterId) {
        // Type 0 rows are left out. The zero is bound as the text "0", which SQLite converts to a
        // number before comparing it with the INTEGER column.
        String selectQuery = "SELECT  * FROM BookMark WHERE version=? AND BookId=? AND ChapterId=? AND Type<>?";
        HashMap<Integer, BookMarkEntity> listBookMark = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{version, String.valueOf(bookId), String.valueOf(chapterId), String.valueOf(0)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                BookMarkEntity entity = new BookMarkEntity();
                entity.setId(cursor.getInt((cursor.getColumnIndex("id"))));
                entity.setBookId(cursor.getInt((cursor.getColumnIndex("BookId"))));
                entity.setChapterId(cursor.getInt((cursor.getColumnIndex("ChapterId"))));
                entity.setVerseId(cursor.getInt((cursor.getColumnIndex("VerseId"))));
                entity.setNote(cursor.getString((cursor.getColumnIndex("note"))));
                entity.setType(cursor.getInt((cursor.getColumnIndex("Type"))));
                entity.setVersion(cursor.getString((cursor.getColumnIndex("version"))));
                // Keyed by verse number, so if one verse has several rows, only the last row read
                // is kept.
                listBookMark.put(entity.getVerseId(), entity);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return listBookMark;

    }

    public ArrayList<BookMarkEntity> getBookmark() {
        // Same Type filter as the chapter query, but across all versions, books and chapters.
        String selectQuery = "SELECT  * FROM BookMark WHERE Type<>0";
        ArrayList<BookMarkEntity> listBookMark = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                BookMarkEntity entity = new BookMarkEntity();
                entity.setId(cursor.getInt((cursor.getColumnIndex("id"))));
                entity.setBookId(cursor.getInt((cursor.getColumnIndex("BookId"))));
                entity.setChapterId(cursor.getInt((cursor.getColumnIndex("ChapterId"))));
                entity.setVerseId(cursor.getInt((cursor.getColumnIndex("VerseId"))));
                entity.setNote(cursor.getString((cursor.getColumnIndex("note"))));
                entity.setType(cursor.getInt((cursor.getColumnIndex("Type"))));
                entity.setVersion(cursor.getString((cursor.getColumnIndex("version"))));
                listBookMark.add(entity);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return listBookMark;

    }

    public void addBookmark(VerseEntity entity, int type) {
        // Because getBookmark excludes Type 0, a verse saved only with Type 0 is not seen as
        // existing and gets a second row.
        ArrayList<BookMarkEntity> listFav = getBookmark();
        Boolean isExist = false;
        for (BookMarkEntity entityFav : listFav) {
            // Unlike addFav, version is part of the match; TextUtils.equals treats two null
            // versions as equal.
            if (entityFav.getBookId() == entity.getBookId() && entityFav.getChapterId() == entity.getChapterId() && entityFav.getVerseId() == entity.getVerseId()
                    && TextUtils.equals(entityFav.getVersion(), entity.getVersion())) {
                isExist = true;
            }
        }
        if (!isExist) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("BookId", entity.getBookId());
            values.put("ChapterId", entity.getChapterId());
            values.put("VerseId", entity.getVerseId());
            values.put("note", entity.getVerse());
            values.put("version", entity.getVersion());
            // Stored as given; rows with type 0 are written but never returned by either
            // getBookmark.
            values.put("Type", type);
            values.put("created_at", getDateTime());


            // Inserting Row
            db.insertWithOnConflict("BookMark", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public int deleteBookmark(BookMarkEntity entity) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("BookMark", "id = ?",
                new String[]{String.valueOf(entity.getId())});
    }
    //endregion

    public HashMap<Integer, BookMarkEntity> getNote(String version, int bookId, int chapterId) {
        // There is no Type filter here because Note has no Type column.
        String selectQuery = "SELECT  * FROM Note WHERE version=? AND BookId=? AND ChapterId=?";
        HashMap<Integer, BookMarkEntity> listNote = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{version, String.valueOf(bookId), String.valueOf(chapterId)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                BookMarkEntity entity = new BookMarkEntity();
                entity.setId(cursor.getInt((cursor.getColumnIndex("id"))));
                entity.setBookId(cursor.getInt((cursor.getColumnIndex("BookId"))));
                entity.setChapterId(cursor.getInt((cursor.getColumnIndex("ChapterId"))));
                entity.setVerseId(cursor.getInt((cursor.getColumnIndex("VerseId"))));
                entity.setNote(cursor.getString((cursor.getColumnIndex("note"))));
                entity.setVersion(cursor.getString((cursor.getColumnIndex("version"))));
                // Keyed by verse number, so when one verse has several notes, the map keeps the
                // last row read.
                listNote.put(entity.getVerseId(), entity);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return listNote;

    }

    public ArrayList<BookMarkEntity> getNote() {
        String selectQuery = "SELECT  * FROM Note";
        ArrayList<BookMarkEntity> listNote = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                BookMarkEntity entity = new BookMarkEntity();
                entity.setId(cursor.getInt((cursor.getColumnIndex("id"))));
                entity.setBookId(cursor.getInt((cursor.getColumnIndex("BookId"))));
                entity.setChapterId(cursor.getInt((cursor.getColumnIndex("ChapterId"))));
                entity.setVerseId(cursor.getInt((cursor.getColumnIndex("VerseId"))));
                entity.setNote(cursor.getString((cursor.getColumnIndex("note"))));
                entity.setVersion(cursor.getString((cursor.getColumnIndex("version"))));
                listNote.add(entity);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return listNote;

    }

    public BookMarkEntity getNote(VerseEntity verseEntity) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches only on book, chapter and verse, so a note from any version can be returned;
        // when several rows match, only the first is used.
        Cursor cursor = db.rawQuery("SELECT  * FROM Note WHERE BookId=? AND ChapterId=? AND VerseId=?", new String[]{String.valueOf(verseEntity.getBookId()), String.valueOf(verseEntity.getChapterId()), String.valueOf(verseEntity.getVerseId())});
        // Returned unfilled when no row matches, so callers get a blank entity rather than null.
        BookMarkEntity entity = new BookMarkEntity();


        if (cursor != null) {

            if (cursor.moveToFirst()) {
                entity.setId(cursor.getInt((cursor.getColumnIndex("id"))));
                entity.setBookId(cursor.getInt((cursor.getColumnIndex("BookId"))));
                entity.setChapterId(cursor.getInt((cursor
                        .getColumnIndex("ChapterId"))));
                entity.setVerseId(cursor.getInt((cursor.getColumnIndex("VerseId"))));
                entity.setNote(cursor.getString((cursor.getColumnIndex("note"))));
                entity.setVersion(cursor.getString((cursor.getColumnIndex("version"))));
            }
            cursor.close();
        }

        return entity;
    }

    public void addNote(BookMarkEntity entity) {

        SQLiteDatabase db = this.getWritableDatabase();
        // There is no existing-row check and no unique column besides the generated id, so each
        // call adds a new row, even for a verse that already has a note.
        ContentValues values = new ContentValues();
        values.put("BookId", entity.getBookId());
        values.put("ChapterId", entity.getChapterId());
        values.put("VerseId", entity.getVerseId());
        values.put("created_at", getDateTime());
        values.put("note", entity.getNote());
        values.put("version", entity.getVersion());

        // Inserting Row
        db.insertWithOnConflict("Note", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteNote(BookMarkEntity entity) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("Note", "id = ?",
                new String[]{String.valueOf(entity.getId())});
    }

    public void updateNote(BookMarkEntity entity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("BookId", entity.getBookId());
        values.put("ChapterId", entity.getChapterId());
        values.put("VerseId", entity.getVerseId());
        values.put("created_at", getDateTime());
        values.put("note", entity.getNote());
        values.put("version", entity.getVersion());

        // Rewrites every column of the row with this id and resets created_at to now; no row
        // changes if the id is unknown.
        db.update("Note", values, "id=?", new String[]{String.valueOf(entity.getId())});

    }

    private String getDateTime() {
        // Local time in the device's default zone, written year first so the stored text sorts in
        // time order.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
}
