/*
 * Stores phrase pairs and their categories in a local SQLite database through one shared helper,
 * and reads them back for search and practice. importPhrases loads the lesson lines, writes the
 * category rows once, then hands the lines to a BackgroundTask that runs insertPhrasesBatch and
 * passes its result to finishAdding. That batch can resume after an interruption because the index
 * of the next item to write is kept in Prefs. The query methods build PhraseItem objects from
 * cursor columns 0 to 8 in table order. A static row count cache is kept up to date by insertItem
 * and deleteItem, and reset clears both tables together with the Prefs flags that drive the
 * import.
 */
package app.phrase.edit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

import app.core.Prefs;
import app.listeners.LessonFileReader;
import app.listeners.Logger;
import app.popup.FilterDialogView;
import app.util.BackgroundTask;

public class PhraseDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static PhraseDatabaseHelper instance;
    // -1 while the row count has not been read yet
    private static long cachedRowCount = -1;

    /**
     * Listed in table column order, so findItem can read a cursor built from this projection by
     * position, with 0 for id and 5 for categoryID.
     */
    private static final String[] columns  = new String[]{
            "id", "sentence1", "sentence2", "langCode1", "langCode2", "categoryID",
            "hasBookmark", "isByUser", "isKnown", "extCol"
    };

    /**
     * Only the first call uses its context to build the helper; later calls return the same object
     * whatever context they pass.
     */
    public static PhraseDatabaseHelper getInstance(Context context){

        if(instance == null)
            instance = new PhraseDatabaseHelper(context);
        return instance;
    }

    private PhraseDatabaseHelper(Context context) {
        // Opens version 1 of PhrasesDB. onUpgrade is empty, so raising this number would not
        // change the schema.
        super(context, "PhrasesDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All reads map columns by position, so the column order here must stay in step with the
        // cursor indices used below.
        db.execSQL("CREATE TABLE phrasesItems ( id INTEGER PRIMARY KEY AUTOINCREMENT, sentence1 TEXT, sentence2 TEXT, langCode1 TEXT, langCode2 TEXT, categoryID INTEGER, hasBookmark INTEGER, isByUser INTEGER, isKnown INTEGER, extCol INTEGER )");
        // catID holds the app's category number (-1 to 5 from insertCategories), separate from the
        // autoincrement row id.
        db.execSQL("CREATE TABLE categoriesItems ( id INTEGER PRIMARY KEY AUTOINCREMENT, catID INTEGER, nameKey TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Empties both tables, then zeroes the resume index and clears the installed flags, so the
     * next importPhrases writes the categories again and starts from the first line.
     */
    public void reset(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("phrasesItems", null, null);
        db.delete("categoriesItems", null, null);
        db.close();
        Prefs.setPhrasesDbInstalled(false);
        Prefs.saveInt("lastSavedPhrasesItemIndex", 0);
        Prefs.saveBoolean("isPhrasesCatsInstalled", false);
    }

    /**
     * onProgress receives a whole percentage, and onComplete is called by finishAdding once the
     * background insert has ended.
     */
    interface ProgressCallback{ void onProgress(int progress); void onComplete(); }


    /**
     * A direction of 1 compares the sentence1 values and any other value compares sentence2, using
     * String.compareTo (case-sensitive, by UTF-16 code unit); a null sentence on p1 throws
     * NullPointerException.
     */
    private static int compareByLanguage(int langCodeOrder, PhraseItem p1, PhraseItem p2) {

        String p1s, p2s;
        if(langCodeOrder == 1){
            p1s = p1.getSentence1(); p2s = p2.getSentence1();
        }else {
            p1s = p1.getSentence2(); p2s = p2.getSentence2();
        }
        return p1s.compareTo(p2s);
    }

    /**
     * Expects a non-empty list, which importPhrases enforces, since the direction is taken from
     * element 0 only. It returns true only if every remaining item is inserted without an
     * exception.
     */
    private Boolean insertPhrasesBatch(String savedLangCode, ArrayList lines, int savedPhrasesItemIndex, ProgressCallback callback){

        boolean success = false;

        // 1 keeps the item's language order, 2 swaps the two sides
        int sortDirection = savedLangCode.equals(((PhraseItem)lines.get(0)).getLangCode1())
                ? 1 : 2;

        // The list is sorted again on each run so the saved index points at the same item after a
        // resume, provided the loaded lines are the same. It is sorted on the side that becomes
        // the stored sentence1.
        Collections.sort(lines, (p1, p2) -> compareByLanguage(sortDirection, (PhraseItem) p1, (PhraseItem) p2));

        SQLiteDatabase db = this.getWritableDatabase();
        try{
            // Starts at the saved index, so items already written by an interrupted run are
            // skipped instead of inserted twice.
            while (savedPhrasesItemIndex < lines.size()){

                PhraseItem item = (PhraseItem) lines.get(savedPhrasesItemIndex);

                ContentValues values = new ContentValues();
                // If savedLangCode is one of the item's two codes, it always ends up in the stored
                // langCode1: with direction 2 the sentences and codes are swapped.
                if(sortDirection == 1){
                    values.put("sentence1", item.getSentence1());
                    values.put("sentence2", item.getSentence2());
                    values.put("langCode1", item.getLangCode1());
                    values.put("langCode2", item.getLangCode2());
                }else{
                    values.put("sentence1", item.getSentence2());
                    values.put("sentence2", item.getSentence1());
                    values.put("langCode1", item.getLangCode2());
                    values.put("langCode2", item.getLangCode1());
                }
                values.put("categoryID", item.getCategoryId());
                // Imported rows start without a bookmark, not known and not user-made. extCol is
                // not written here.
                values.put("hasBookmark", 0);
                values.put("isKnown", 0);
                values.put("isByUser", 0);
                db.insert("phrasesItems", null, values);

                // Reports every tenth index before the increment. With 1000 lines, index 250
                // reports 25 and the last report is 99, so 100 is never sent through onProgress.
                if((savedPhrasesItemIndex % 10) == 0)
                    callback.onProgress((int) (100f * savedPhrasesItemIndex / lines.size()));

                // remember progress so an interrupted import can resume
                Prefs.saveInt("lastSavedPhrasesItemIndex", ++savedPhrasesItemIndex);
            }
            // Reached only when the loop has passed the end of the list.
            success = true;
        }catch (Exception e){
            // The saved index is stored only after a successful insert, so a failing item stays as
            // the resume point for the next import.
            Logger.logError("PhrasesDBHelper.add", e);
        }
        return success;
    }

    /**
     * Marks the database as installed only on success, and then calls onComplete in either case.
     */
    private static void finishAdding(ProgressCallback callback, Boolean result){

        Prefs.setPhrasesDbInstalled(result);
        callback.onComplete();
    }

    private void addPhrases(ArrayList lines, String savedLangCode, ProgressCallback callback, int savedPhrasesItemIndex){
        // The first lambda performs the inserts. The second passes that Boolean result to
        // finishAdding.
        new BackgroundTask().execute(
                () -> insertPhrasesBatch(savedLangCode, lines, savedPhrasesItemIndex, callback),
                (res) -> finishAdding(callback, (Boolean) res)
        );
    }

    /**
     * An index of -1 means no filter on that field. For example, category 2, bookmark -1 and known
     * 1 give "SELECT * FROM phrasesItems WHERE categoryID=2 AND isKnown=1", and all three at -1
     * return the whole table.
     */
    public ArrayList search(FilterDialogView.FilterState state){

        ArrayList res = new ArrayList();
        String query = "SELECT * FROM phrasesItems";

        int categoryID = state.getCategoryIndex();
        if(categoryID > -1
                || state.getBookmarkIndex() > -1
                || state.getKnownIndex() > -1
        ){
            // The three branches choose which condition comes first, so AND only ever appears
            // between two conditions.
            query += " WHERE";

            if(state.getCategoryIndex() > -1){

                query += " categoryID=" + state.getCategoryIndex();
                if(state.getBookmarkIndex() > -1){
                    query += " AND hasBookmark=" + state.getBookmarkIndex();
                }
                if(state.getKnownIndex() > -1)
                    query += " AND isKnown=" + state.getKnownIndex();
            }else if(state.getBookmarkIndex() > -1){

                query += " hasBookmark=" + state.getBookmarkIndex();
                if(state.getKnownIndex() > -1){
                    query += " AND isKnown=" + state.getKnownIndex();
                }
            }else
                query += " isKnown=" + state.getKnownIndex();
        }

        // Each row maps columns 0 to 8 onto a PhraseItem, with 1 read as true for the flags.
        // extCol at index 9 is not read.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    PhraseItem current = new PhraseItem();
                    current.setId(cursor.getInt(0));
                    current.setSentence1(cursor.getString(1));
                    current.setSentence2(cursor.getString(2));
                    current.setLangCode1(cursor.getString(3));
                    current.setLangCode2(cursor.getString(4));
                    current.setCategoryId(cursor.getInt(5));
                    current.setHasBookmark(cursor.getInt(6) == 1);
                    current.setByUser(cursor.getInt(7) == 1);
                    current.setKnown(cursor.getInt(8) == 1);
                    res.add(current);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Only the first call, or a call while the value is negative, counts the table; later calls
     * return the cache. Only insertItem and deleteItem adjust it, so rows added by insertAll or
     * the import, or removed by reset, are not reflected once the value is cached.
     */
    long getRowCount() {

        if (cachedRowCount < 0) {
            SQLiteDatabase db = this.getReadableDatabase();
            cachedRowCount = DatabaseUtils.queryNumEntries(db, "phrasesItems");
        }
        return cachedRowCount;
    }

    /**
     * Filled from the first random row found. It stays null while the table is empty, so the
     * lookup is tried again on the next call.
     */
    private String[] langCodes;

    public String[] getLangCodes(){

        if(langCodes == null) {

            PhraseItem cat = randomItem();
            if(cat != null)
                langCodes = new String[]{cat.getLangCode1(), cat.getLangCode2()};
        }
        return langCodes;
    }

    /**
     * Picks one row in random order and returns null when the table is empty.
     */
    public PhraseItem randomItem(){
        SQLiteDatabase db = this.getReadableDatabase();

        PhraseItem current = null;
        String selectQuery = "SELECT * FROM phrasesItems ORDER BY RANDOM() LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                current = new PhraseItem();
                current.setId(cursor.getInt(0));
                current.setSentence1(cursor.getString(1));
                current.setSentence2(cursor.getString(2));
                current.setLangCode1(cursor.getString(3));
                current.setLangCode2(cursor.getString(4));
                current.setCategoryId(cursor.getInt(5));
                current.setHasBookmark(cursor.getInt(6) == 1);
                current.setByUser(cursor.getInt(7) == 1);
                current.setKnown(cursor.getInt(8) == 1);
            }
            cursor.close();
        }
        return current;
    }

    /**
     * Returns up to count random rows, fewer if the table is smaller, and closes the database
     * handle afterwards.
     */
    public ArrayList randomItems(int count){

        String selectQuery = "SELECT * FROM phrasesItems ORDER BY RANDOM() LIMIT " + count;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList res = new ArrayList();

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                PhraseItem current;
                do {
                    current = new PhraseItem();
                    current.setId(cursor.getInt(0));
                    current.setSentence1(cursor.getString(1));
                    current.setSentence2(cursor.getString(2));
                    current.setLangCode1(cursor.getString(3));
                    current.setLangCode2(cursor.getString(4));
                    current.setCategoryId(cursor.getInt(5));
                    current.setHasBookmark(cursor.getInt(6) == 1);
                    current.setByUser(cursor.getInt(7) == 1);
                    current.setKnown(cursor.getInt(8) == 1);
                    res.add(current);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        db.close();

        return res;
    }

    /**
     * count caps the filtered query and limit is the minimum size to return. For example, with
     * count 5, limit 10 and 3 matches, one randomItems(7) call brings the size to 10. Top-up rows
     * ignore the filter and can repeat items already in the list.
     */
    public ArrayList filteredRandomItems(int count, int limit, int categoryID, boolean known){

        String isKnown = "isKnown=" + (known ? 1 : 0);

        String query = "SELECT * FROM phrasesItems WHERE "
                + (categoryID == -1 ? "" : "categoryID=" + categoryID + " AND ")
                + isKnown + " ORDER BY RANDOM() LIMIT " + count;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        ArrayList res = new ArrayList();

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                PhraseItem current;
                do {
                    current = new PhraseItem();
                    current.setId(cursor.getInt(0));
                    current.setSentence1(cursor.getString(1));
                    current.setSentence2(cursor.getString(2));
                    current.setLangCode1(cursor.getString(3));
                    current.setLangCode2(cursor.getString(4));
                    current.setCategoryId(cursor.getInt(5));
                    current.setHasBookmark(cursor.getInt(6) == 1);
                    current.setByUser(cursor.getInt(7) == 1);
                    current.setKnown(cursor.getInt(8) == 1);
                    res.add(current);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        db.close();

        // top up with unfiltered random items until the minimum is reached
        while (res.size() < limit){
            // Asks only for the missing number. The loop repeats while a call returns fewer rows
            // than that, and stops once a call returns nothing.
            ArrayList more = randomItems(limit - res.size());
            if(more.isEmpty())
                break;
            res.addAll(more);
        }

        return res;
    }

    /**
     * Throws a RuntimeException when the reader returns no lines. Otherwise it reads the resume
     * index, writes the categories once per install flag, and starts the asynchronous insert.
     */
    void importPhrases(Context context, String langCode, ProgressCallback callback) {

        ArrayList lines = LessonFileReader.getInstance().loadPhrases(context, langCode);

        if(lines.isEmpty())
            throw new RuntimeException("Phrases count cannot be zero!");

        int savedPhrasesItemIndex = Prefs.getInt("lastSavedPhrasesItemIndex", 0);

        if(!Prefs.getBoolean("isPhrasesCatsInstalled", false)){
            insertCategories();
            Prefs.saveBoolean("isPhrasesCatsInstalled", true);
        }

        addPhrases(lines, langCode, callback, savedPhrasesItemIndex);
    }

    /**
     * Rewrites every column except id and extCol on the row matching the item's id. The row count
     * cache is unchanged.
     */
    void updateItem(PhraseItem p){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("sentence1", p.getSentence1());
        values.put("sentence2", p.getSentence2());
        values.put("langCode1", p.getLangCode1());
        values.put("langCode2", p.getLangCode2());
        values.put("categoryID", p.getCategoryId());
        values.put("hasBookmark", p.hasBookmark() ? 1 : 0);
        values.put("isByUser", p.isByUser() ? 1 : 0);
        values.put("isKnown", p.isKnown() ? 1 : 0);

        db.update("phrasesItems", values, " id = ?", new String[]{String.valueOf(p.getId())});
    }

    /**
     * Inserts each element as given, with ids assigned by AUTOINCREMENT. Any element that is not a
     * PhraseItem throws ClassCastException at the cast.
     */
    public void insertAll(ArrayList items){

        SQLiteDatabase db = this.getWritableDatabase();

        for (Object item : items) {

            PhraseItem p = (PhraseItem) item;
            ContentValues values = new ContentValues();
            values.put("sentence1", p.getSentence1());
            values.put("sentence2", p.getSentence2());
            values.put("langCode1", p.getLangCode1());
            values.put("langCode2", p.getLangCode2());
            values.put("categoryID", p.getCategoryId());
            values.put("hasBookmark", p.hasBookmark() ? 1 : 0);
            values.put("isByUser", p.isByUser() ? 1 : 0);
            values.put("isKnown", p.isKnown() ? 1 : 0);
            db.insert("phrasesItems", null, values);
        }
        db.close();
    }

    /**
     * Adds one row and increases the cache only when it holds a count above zero. A -1 stays -1,
     * so the next getRowCount queries the table.
     */
    public void insertItem(PhraseItem p){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("sentence1", p.getSentence1());
        values.put("sentence2", p.getSentence2());
        values.put("langCode1", p.getLangCode1());
        values.put("langCode2", p.getLangCode2());
        values.put("categoryID", p.getCategoryId());
        values.put("hasBookmark", p.hasBookmark() ? 1 : 0);
        values.put("isByUser", p.isByUser() ? 1 : 0);
        values.put("isKnown", p.isKnown() ? 1 : 0);
        db.insert("phrasesItems", null, values);

        if(cachedRowCount > 0)
            cachedRowCount ++;
    }


    /**
     * Refuses, and returns false, while the table holds fewer than 200 rows. Otherwise it deletes
     * by id, decreases the cache and returns true, even if no row had that id.
     */
    boolean deleteItem(PhraseItem p){

        long rowCount = getRowCount();

        if(rowCount < 200)
            return false;

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("phrasesItems", "id = ?",
                new String[]{String.valueOf(p.getId())});
        cachedRowCount --;

        return true;
    }

    /**
     * Uses a bound id argument with the columns projection and returns null when no row matches.
     */
    public PhraseItem findItem(int itemID) {

        PhraseItem current = null;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("phrasesItems",
                columns, " id = ?",
                new String[]{String.valueOf(itemID)}, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                current = new PhraseItem();
                current.setId(cursor.getInt(0));
                current.setSentence1(cursor.getString(1));
                current.setSentence2(cursor.getString(2));
                current.setLangCode1(cursor.getString(3));
                current.setLangCode2(cursor.getString(4));
                current.setCategoryId(cursor.getInt(5));
                current.setHasBookmark(cursor.getInt(6) == 1);
                current.setByUser(cursor.getInt(7) == 1);
                current.setKnown(cursor.getInt(8) == 1);
            }
            cursor.close();
        }
        return current;
    }

    /**
     * Builds seven categories. Id i takes key catKeys[i + 1], so -1 gets "all", 0 gets "general"
     * and 5 gets "health". name is whatever Category.getName returns, since it is not set here.
     */
    public void insertCategories(){

        ArrayList items = new ArrayList();

        String[] catKeys = new String[] {"all", "general", "shopping", "travel", "meeting",
                "sport", "health"};

        // category ids run from -1 ("all") to 5
        for(int i = -1; i < 6; i ++) {

            Category category = new Category();
            category.setCategoryId(i);
            category.setNameKey(catKeys[i + 1]);
            items.add(category);
        }

        SQLiteDatabase db = this.getWritableDatabase();

        for (Object item : items) {

            Category p = (Category) item;
            ContentValues values = new ContentValues();
            values.put("catID", p.getCategoryId());
            values.put("nameKey", p.getNameKey());
            values.put("name", p.getName());
            db.insert("categoriesItems", null, values);
        }
        db.close();
    }

    /**
     * Reads every category row by position: row id at 0, catID at 1, then nameKey and name.
     */
    ArrayList getCategories(){

        ArrayList res = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM categoriesItems";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Category current;
                do {
                    current = new Category();
                    current.setId(cursor.getInt(0));
                    current.setCategoryId(cursor.getInt(1));
                    current.setNameKey(cursor.getString(2));
                    current.setName(cursor.getString(3));
                    res.add(current);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return res;
    }
}
