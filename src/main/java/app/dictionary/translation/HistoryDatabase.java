/*
 * Stores translation history in a single SQLite table, "histories", through one shared helper.
 * Each method opens the writable database, runs one statement and closes it. query rebuilds
 * TranslationResult2 objects from rows by column position and puts the row id into the item's type
 * field; delete and updateBookmark then use that field as the key.
 */
package app.dictionary.translation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

import app.language.Language;

public class HistoryDatabase extends SQLiteOpenHelper {

    /**
     * Created by the first getInstance call and reused afterwards; the context passed to later
     * calls is ignored.
     */
    private static HistoryDatabase instance;

    private HistoryDatabase(Context context) {
        // Version 2: an existing database with a lower version goes through onUpgrade when it is
        // opened.
        super(context, "HistoriesDB", null, 2);
    }

    public static HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context);
        }
        return instance;
    }

    public void insert(TranslationResult2 item) {

        // TextUtils.isEmpty is true for null as well as "", so entries without a translation are
        // never stored.
        if (TextUtils.isEmpty(item.getTranslation())) {
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fromSentence", item.getSourceText());
        values.put("toSentence", item.getTranslation());
        values.put("fromLanguage", item.getSourceLanguage().getCode());
        values.put("toLanguage", item.getTargetLanguage().getCode());
        values.put("hasBookmark", item.isBookmarked() ? 1 : 0);

        db.insert("histories", null, values);
        db.close();
    }

    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("histories", null, null);
        db.close();
    }

    public void delete(TranslationResult2 item) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The item's type field carries the row id, as set by query.
        db.delete("histories", "id = ?", new String[]{String.valueOf(item.getType())});
        db.close();

        // Flags the item so any card bound to it hides on its next bind or refresh.
        item.setDeleted(true);
    }

    /**
     * Returns the entries, newest first; a negative value returns all of them,
     * otherwise only those whose hasBookmark equals the given value.
     */
    public ArrayList query(int typeIndex) {

        ArrayList items = new ArrayList();

        String query;
        if (typeIndex > -1) {
            // typeIndex is an int, so only a number is concatenated into the SQL: 1 gives
            // bookmarked rows and 0 gives the others.
            query = "SELECT * FROM histories WHERE hasBookmark=" + typeIndex;
        } else {
            query = "SELECT * FROM histories";
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    TranslationResult2 item = new TranslationResult2();
                    // Columns are read by position, in the order onCreate defines: id,
                    // fromSentence, toSentence, fromLanguage, toLanguage, hasBookmark.
                    item.setType(cursor.getInt(0));
                    item.setSourceText(cursor.getString(1));
                    item.setTranslation(cursor.getString(2));
                    item.setSourceLanguage(Language.fromCode(cursor.getString(3)));
                    item.setTargetLanguage(Language.fromCode(cursor.getString(4)));
                    item.setBookmarked(cursor.getInt(5) == 1);

                    // Each row is inserted at the front, so the list ends up in the reverse of the
                    // cursor's order.
                    items.add(0, item);
                } while (cursor.moveToNext());
            }

            cursor.close();

            // The database is closed only inside the non-null cursor branch.
            db.close();
        }

        return items;
    }

    public void updateBookmark(TranslationResult2 item) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("hasBookmark", item.isBookmarked() ? 1 : 0);
        db.update("histories", values, "id = ?", new String[]{String.valueOf(item.getType())});
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE " + "histories" + " ( " +
                "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fromSentence" + " TEXT, " +
                "toSentence" + " TEXT, " +
                "fromLanguage" + " TEXT, " +
                "toLanguage" + " TEXT, " +
                "hasBookmark" + " INTEGER" +
                " )";

        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Adds hasBookmark with default 0, so rows from a table lacking the column read back as
        // not bookmarked.
        sqLiteDatabase.execSQL("ALTER TABLE " + "histories" + " ADD COLUMN hasBookmark INTEGER DEFAULT 0");
    }
}
