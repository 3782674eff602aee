/*
 * Stores every dictionary lookup in one SQLite table through a single shared helper. Each write or
 * read opens the database, runs one statement and closes it again, so no connection stays open
 * between calls. Rows are turned into FavoriteWord objects for the favourites screen and matched
 * by their id for update and removal.
 */
package app.dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The words looked up in the dictionary, one row per lookup, in the table "history". Its rows keep
 * sourceId 0, which tells FavoritesScreen they belong here and not to FavoritesDb.
 */
public class HistoryDb extends SQLiteOpenHelper {
    /**
     * Created by the first getInstance call and shared after that.
     */
    private static HistoryDb instance;

    private HistoryDb(Context context) {
        // Schema version 1 only; onUpgrade has nothing to migrate.
        super(context, "WordHistoryDB", null, 1);
    }

    public static HistoryDb getInstance(Context context) {
        if (instance == null) instance = new HistoryDb(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history ( id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, meaning TEXT, fromLanguage TEXT, toLanguage TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * id is left out, so an insert gets a fresh AUTOINCREMENT id and update never changes it.
     */
    private static ContentValues toValues(FavoriteWord word) {
        ContentValues values = new ContentValues();
        values.put("word", word.getWord());
        values.put("meaning", word.getMeaning());
        values.put("fromLanguage", word.getFromLanguage());
        values.put("toLanguage", word.getToLanguage());
        return values;
    }

    public void record(FavoriteWord word) {
        SQLiteDatabase db = getWritableDatabase();
        // The new row id is not written back into word, which keeps id 0 until it is read again
        // through getByLanguage.
        db.insert("history", null, toValues(word));
        db.close();
    }

    public void update(FavoriteWord word) {
        SQLiteDatabase db = getWritableDatabase();
        // AUTOINCREMENT ids start at 1, so a word with id 0 matches no row.
        db.update("history", toValues(word), "id = ?", new String[] { String.valueOf(word.getId()) });
        db.close();
    }

    public void remove(FavoriteWord word) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("history", "id = ?", new String[] { String.valueOf(word.getId()) });
        db.close();
        // Marked even when no row matched, since the delete's row count is not checked.
        word.deleted = true;
    }

    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row.
        db.delete("history", null, null);
        db.close();
    }

    /**
     * The words looked up from the given language, newest first.
     */
    public ArrayList getByLanguage(String fromLanguageCode) {
        // Holds FavoriteWord objects; sourceId stays 0 on each.
        ArrayList list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("history", new String[] {"id", "word", "meaning", "fromLanguage", "toLanguage"},
                "fromLanguage = ?", new String[] { fromLanguageCode }, null, null, "id DESC");
        while (cursor.moveToNext()) {
            FavoriteWord word = new FavoriteWord();
            // The column indexes follow the projection above: id, word, meaning, fromLanguage,
            // toLanguage.
            word.setId(cursor.getInt(0));
            word.setWord(cursor.getString(1));
            word.setMeaning(cursor.getString(2));
            word.setFromLanguage(cursor.getString(3));
            word.setToLanguage(cursor.getString(4));
            list.add(word);
        }
        cursor.close();
        db.close();
        return list;
    }
}
