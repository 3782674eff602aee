/*
 * Stores the user's saved words in one SQLite table, favorites, with an auto-increment id, a
 * combined word|meaning text column and two language codes. Callers get one shared helper from
 * getInstance. Each data method opens the database itself and closes it before returning, so
 * callers need no setup beyond a Context. Writers join word and meaning with '|' and every reader
 * splits the column back with TextUtils2.splitByChar, so both sides must keep that format.
 * Filtering by source language is a prefix match on fromLanguage, done in Java after the query
 * rather than in SQL.
 */
package app.dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.core.TextUtils2;

public class FavoritesDb extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance and then kept in this static field, so later calls ignore the
     * Context they pass.
     */
    private static FavoritesDb instance;

    /**
     * Projection used by hasFavorite and findById. The SELECT * readers rely on the table's own
     * column order matching this one, reading id, word, fromLanguage and toLanguage at indexes 0
     * to 3.
     */
    private static final String[] COLUMNS = {"id", "word", "fromLanguage", "toLanguage"};

    /**
     * Plain String.compareTo, so the order is case-sensitive and goes by UTF-16 code unit: "Zebra"
     * sorts before "apple", since 'Z' is 90 and 'a' is 97.
     */
    private static int compareByWord(FavoriteWord a, FavoriteWord b) {
        return a.getWord().compareTo(b.getWord());
    }

    private FavoritesDb(Context context) {
        // Gives the database file name and schema version 1. SQLiteOpenHelper calls onCreate on
        // the first open, and calls onUpgrade only when this number is raised.
        super(context, "FavoritesDB", null, 1);
    }

    public static FavoritesDb getInstance(Context context) {
        if (instance == null) instance = new FavoritesDb(context);
        return instance;
    }

    /**
     * Rewrites the row whose id equals fav.getId(). If no row has that id, nothing changes and no
     * row is inserted, so fav must come from a row read back from this table.
     */
    public void update(FavoriteWord fav) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The word and meaning go into a single column with '|' between them, and the readers
        // split on that character. A word or meaning that itself contains '|' comes back split in
        // the wrong place. A missing meaning is stored empty.
        values.put("word", fav.getWord() + '|' + (fav.getMeaning() == null ? "" : fav.getMeaning()));
        values.put("fromLanguage", fav.getFromLanguage());
        values.put("toLanguage", fav.getToLanguage());

        db.update("favorites", values, "id = ?", new String[] { String.valueOf(fav.getId()) });
        db.close();
    }

    /**
     * A null fav is ignored. The database assigns the new id, but it is not written back to fav,
     * so fav keeps its old id until the row is read again.
     */
    public void add(FavoriteWord fav) {
        if (fav == null) return;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("word", fav.getWord() + '|' + (fav.getMeaning() == null ? "" : fav.getMeaning()));
        values.put("fromLanguage", fav.getFromLanguage());
        values.put("toLanguage", fav.getToLanguage());

        db.insert("favorites", null, values);
        db.close();
    }

    /**
     * Every element is cast to FavoriteWord, so any other type throws. Rows are inserted one at a
     * time with no transaction, so a failure partway leaves the earlier rows stored.
     */
    public void addAll(ArrayList items) {
        SQLiteDatabase db = this.getWritableDatabase();

        FavoriteWord fav;
        ContentValues values;
        for (Object item : items) {
            fav = (FavoriteWord)item;
            values = new ContentValues();
            values.put("word", fav.getWord() + '|' + (fav.getMeaning() == null ? "" : fav.getMeaning()));
            values.put("fromLanguage", fav.getFromLanguage());
            values.put("toLanguage", fav.getToLanguage());

            db.insert("favorites", null, values);
        }
        db.close();
    }

    /**
     * Deletes every row. Because the id column uses AUTOINCREMENT, SQLite does not hand out the
     * removed ids again.
     */
    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("favorites", null, null);
        db.close();
    }

    /**
     * Deletes by id alone, then sets the object's deleted flag. The flag is set even when no row
     * had that id.
     */
    public void remove(FavoriteWord fav) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("favorites", "id = ?", new String[] { String.valueOf(fav.getId()) });
        db.close();

        fav.deleted = true;
    }

    /**
     * The LIKE pattern is the word followed by '|' and '%', so it matches only rows whose stored
     * word equals this word. For ASCII letters SQLite's LIKE ignores case, so "House|Haus" matches
     * "house" too. The loop then returns true for the first matching row in that source language.
     */
    public boolean hasFavorite(String fromLangCode, String word) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("favorites", COLUMNS, "word LIKE ?", new String[] { word + "|%" }, null, null, null, null);
        if (cursor == null) {
            db.close();
            return false;
        }

        if (cursor.moveToFirst()) {
            do {
                final String fromLanguage = cursor.getString(2);
                // This is a prefix check, so a code such as "en" also accepts any stored code that
                // starts with "en".
                if (fromLanguage.startsWith(fromLangCode)) {
                    cursor.close();
                    db.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return false;
    }

    /**
     * Returns null when no row has this id. Unlike getAll, it leaves sourceId unset. A row with no
     * '|' gives a word with no meaning set.
     */
    public FavoriteWord findById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        FavoriteWord fav = null;

        Cursor cursor = db.query("favorites", COLUMNS, " id = ?", new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                fav = new FavoriteWord();
                fav.setId(cursor.getInt(0));

                // Only the first two pieces are used, as word and meaning.
                final String[] parts = TextUtils2.splitByChar(cursor.getString(1), '|');
                fav.setWord(parts[0]);
                if (parts.length > 1) {
                    fav.setMeaning(parts[1]);
                }

                fav.setFromLanguage(cursor.getString(2));
                fav.setToLanguage(cursor.getString(3));
            }
            cursor.close();
        }

        db.close();
        return fav;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indexes 0 to 3 that every reader uses.
        String CREATE_FOLDERS_TABLE = "CREATE TABLE favorites ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "word TEXT, " +
                "fromLanguage TEXT, "+
                "toLanguage TEXT )";
        db.execSQL(CREATE_FOLDERS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Each row is inserted at index 0, so the list runs opposite to the order the cursor returns
     * rows. The sourceId of -1 is what FavoritesScreen.deleteWord checks to route a deletion to
     * this class.
     */
    public ArrayList getAll() {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM favorites";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            FavoriteWord word;
            String[] parts;
            if (cursor.moveToFirst()) {
                do {
                    word = new FavoriteWord();
                    word.setId(cursor.getInt(0));

                    parts = TextUtils2.splitByChar(cursor.getString(1), '|');
                    word.setWord(parts[0]);
                    if (parts.length > 1) {
                        word.setMeaning(parts[1]);
                    }

                    word.setFromLanguage(cursor.getString(2));
                    word.setToLanguage(cursor.getString(3));
                    word.setSourceId(-1); // This is a traditional favorite, NOT random
                    list.add(0, word);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Reads like getAll but skips rows whose fromLanguage does not start with fromLanguageCode.
     * Example: cursor rows "b|.." en, "a|.." de and "c|.." en with code "en" give [c, b]. With
     * order true they are then sorted to [b, c].
     */
    public ArrayList getByLanguage(String fromLanguageCode, boolean order) {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM favorites";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            FavoriteWord word;
            String[] parts;
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(2).startsWith(fromLanguageCode)) {
                        word = new FavoriteWord();
                        word.setId(cursor.getInt(0));

                        parts = TextUtils2.splitByChar(cursor.getString(1), '|');
                        word.setWord(parts[0]);
                        if (parts.length > 1) {
                            word.setMeaning(parts[1]);
                        }

                        word.setFromLanguage(cursor.getString(2));
                        word.setToLanguage(cursor.getString(3));
                        word.setSourceId(-1); // This is a traditional favorite, NOT random
                        list.add(0, word);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();

        // Collections.sort is stable, so entries with equal words keep their reversed cursor
        // order.
        if (order) Collections.sort(list, (Comparator<FavoriteWord>) (FavoriteWord a, FavoriteWord b) -> compareByWord(a, b));

        return list;
    }

    /**
     * ORDER BY RANDOM() LIMIT 1 lets SQLite pick one row. An empty table returns null. The row is
     * split as in findById, and sourceId is not set.
     */
    public FavoriteWord getRandom() {
        SQLiteDatabase db = getWritableDatabase();
        FavoriteWord word = null;

        String query = "SELECT * FROM favorites ORDER BY RANDOM() LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            String[] parts;
            if (cursor.moveToFirst()) {
                word = new FavoriteWord();
                word.setId(cursor.getInt(0));

                parts = TextUtils2.splitByChar(cursor.getString(1), '|');
                word.setWord(parts[0]);
                if (parts.length > 1) {
                    word.setMeaning(parts[1]);
                }

                word.setFromLanguage(cursor.getString(2));
                word.setToLanguage(cursor.getString(3));
            }
            cursor.close();
        }
        db.close();
        return word;
    }
}
