/*
 * Stores vocabulary pairs with per-item practice statistics in one SQLite table, trainingItems,
 * and serves them to a quiz. loadTrainingItems reads a lesson file and inserts the items in a
 * background task, saving progress in Prefs so an interrupted load resumes where it stopped; the
 * outcome sets the installed flag and reaches the caller's callback. Read methods turn each row
 * into a TrainingItem by column position, pick rows at random filtered by correct count, memorized
 * flag, bookmark or asking count, and top up with unfiltered random rows when a filter matches too
 * few. getQuestion combines these to build a multiple-choice Question2. Database handles are
 * opened and closed inside each call, and a static row count is cached that insertItem and
 * deleteItem adjust.
 */
package com.bratenix.dictionarylibrary.training;

import app.catalog.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.base.AdScaffold;
import app.core.Prefs;
import app.listeners.LessonFileReader;
import app.listeners.Logger;
import app.popup.FilterDialogView;
import com.bratenix.dictionarylibrary.test.Question2;

import java.util.ArrayList;

import app.util.BackgroundTask;

public class TrainingDbHelper extends SQLiteOpenHelper {

    /**
     * Shared instance built on the first getInstance call and returned unchanged afterwards, so
     * the Context of that first call is the one kept.
     */
    private static TrainingDbHelper instance;

    /**
     * Projection used by getItemById; its order fixes the cursor indexes 0 to 8 that the
     * row-to-item code reads.
     */
    private static final String[] COLUMNS = {"id", "word1", "word2", "langCode1", "langCode2", "askingCount",
            "correctCount", "memorized", "hasBookmark"};

    /**
     * Language pair cached by getLangCodes on first use and never recomputed for this instance.
     */
    private String[] langCodes;

    /**
     * Cached row count, with -1 meaning not yet queried; being static, it is shared by every
     * caller of getItemCount.
     */
    private static long itemCount = -1;

    // ---------------------------------------------------------------
    // Private helper: insert the items from startIndex on, saving the progress after each insert
    // ---------------------------------------------------------------
    private Boolean insertItemsFrom(int startIndex, ArrayList<TrainingItem> items) {
        // Runs from the background task; returns false if any insert throws, leaving the rows
        // inserted so far in place.
        SQLiteDatabase database = this.getWritableDatabase();
        boolean success = false;
        try {
            int last = startIndex;
            for (int i = startIndex; i < items.size(); i++) {
                TrainingItem item = items.get(i);
                ContentValues values = new ContentValues();
                values.put("word1", item.getWord1());
                values.put("word2", item.getWord2());
                values.put("langCode1", item.getLangCode1());
                values.put("langCode2", item.getLangCode2());
                values.put("askingCount", item.getAskingCount());
                values.put("correctCount", item.getCorrectCount());
                values.put("memorized", (item.isMemorized() ? 1 : 0));
                values.put("hasBookmark", (item.hasBookmark() ? 1 : 0));
                database.insert("trainingItems", null, values);
                // The saved index is one past the row just written, so a resumed load starts at
                // the first item not yet stored; e.g. after 1200 inserts the preference holds 1200
                // and the next run begins at items.get(1200).
                last = i + 1;
                Prefs.saveInt("lastSavedTrainingItemIndex", last);
            }
            // Reached even when startIndex is already at or past items.size(), in which case
            // nothing is inserted and the result is true.
            success = true;
        } catch (Exception e) {
            Logger.logError("TrainingDBHelper.getLangCodes", e);
        }
        database.close();
        return success;
    }

    // ---------------------------------------------------------------
    // Private helper: store the result and fire the callback
    // ---------------------------------------------------------------
    private static void deliverResult(BackgroundTask.Callback callback, Boolean result) {
        // The installed flag follows the result, so a failed load records the database as not
        // installed.
        Prefs.setTrainingDbInstalled(result);
        if (callback != null) callback.onResult(result);
    }

    // ---------------------------------------------------------------
    // Private helper: runs DB insertion as a background task, then delivers the result
    // ---------------------------------------------------------------
    private void runInsertAsync(ArrayList<TrainingItem> items, BackgroundTask.Callback callback, int savedIndex) {
        // The first lambda does the inserts and returns the Boolean that the second lambda passes
        // on to deliverResult.
        new BackgroundTask().execute(
                () -> insertItemsFrom(savedIndex, items),
                result -> deliverResult(callback, (Boolean) result)
        );
    }

    public static TrainingDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TrainingDbHelper(context);
        }
        return instance;
    }

    private TrainingDbHelper(Context context) {
        // Schema version 2; a database created at an older version goes through onUpgrade instead
        // of onCreate.
        super(context, "TrainingDB", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here is what every SELECT * reader relies on: id, word1, word2, langCode1,
        // langCode2, askingCount, correctCount, memorized, hasBookmark at indexes 0 to 8;
        // memorized and hasBookmark hold 1 for true and 0 for false.
        String CREATE_BOOKS_TABLE = "CREATE TABLE trainingItems ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "word1 TEXT, " +
                "word2 TEXT, " + "langCode1 TEXT, " +
                "langCode2 TEXT, " +
                "askingCount INTEGER, " + "correctCount INTEGER, " + "memorized INTEGER " + ", hasBookmark INTEGER" + ")";
        db.execSQL(CREATE_BOOKS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any upgrade and adds the bookmark column with 0 for existing rows, so older
        // rows read back as not bookmarked.
        db.execSQL("ALTER TABLE trainingItems ADD COLUMN hasBookmark INTEGER DEFAULT 0");
    }

    /**
     * Each filter index of -1 means no filter on that column; categoryIndex is compared with
     * correctCount, bookmarkIndex with hasBookmark and knownIndex with memorized, joined by AND in
     * that order.
     */
    public ArrayList<TrainingItem> queryItems(FilterDialogView.FilterState query) {
        ArrayList<TrainingItem> items = new ArrayList<>();

        String selectQuery = "SELECT * FROM trainingItems";
        // Example: category 2, bookmark -1 and known 0 give "SELECT * FROM trainingItems WHERE
        // correctCount=2 AND memorized=0"; all three at -1 return every row.
        if ((query.getCategoryIndex() > -1) || query.getBookmarkIndex() > -1 || query.getKnownIndex() > -1) {
            selectQuery += " WHERE";
            // WHERE {CORRECT}
            if (query.getCategoryIndex() > -1) {
                selectQuery += " correctCount=" + query.getCategoryIndex();
                // WHERE {CORRECT} AND {BOOKMARK}
                if (query.getBookmarkIndex() > -1) {
                    selectQuery += " AND hasBookmark=" + query.getBookmarkIndex();
                }
                // WHERE {CORRECT} AND {BOOKMARK} AND {MEMORIZED}
                if (query.getKnownIndex() > -1) {
                    selectQuery += " AND memorized=" + query.getKnownIndex();
                }
            }
            // WHERE {BOOKMARK}
            else if (query.getBookmarkIndex() > -1) {
                selectQuery += " hasBookmark=" + query.getBookmarkIndex();
                // WHERE {BOOKMARK} AND {MEMORIZED}
                if (query.getKnownIndex() > -1) {
                    selectQuery += " AND memorized=" + query.getKnownIndex();
                }
            }
            // WHERE {MEMORIZED}
            else {
                selectQuery += " memorized=" + query.getKnownIndex();
            }
        }

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                boolean bHasBookmark;
                do {
                    TrainingItem item = new TrainingItem();
                    item.setId(cursor.getInt(0));
                    item.setWord1(cursor.getString(1));
                    item.setWord2(cursor.getString(2));
                    item.setLangCode1(cursor.getString(3));
                    item.setLangCode2(cursor.getString(4));
                    item.setAskingCount(cursor.getInt(5));
                    item.setCorrectCount(cursor.getInt(6));
                    item.setMemorized((cursor.getInt(7) == 1));
                    // Stored flags other than exactly 1 read back as false.
                    bHasBookmark = (cursor.getInt(8) == 1);
                    item.setHasBookmark(bHasBookmark);
                    items.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
        return items;
    }

    /**
     * Counts matching rows by fetching them and taking the cursor's row count.
     */
    public int countByCorrectAndMemorized(int correctCount, boolean memorized) {
        String selectQuery = "SELECT * FROM trainingItems WHERE correctCount=" + correctCount + " AND memorized=" + (memorized ? "1" : "0");

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        database.close();
        return count;
    }

    /**
     * Queries the table only while the cache holds a negative value; after that deleteAll and
     * deleteByCorrectCount leave the cached number as it was.
     */
    long getItemCount() {
        if (itemCount < 0) {
            SQLiteDatabase database = this.getReadableDatabase();
            itemCount = DatabaseUtils.queryNumEntries(database, "trainingItems");
            database.close();
        }
        return itemCount;
    }

    public String[] getLangCodes() {
        // Uses the language pair of a random stored row; an empty table falls back to the
        // configured primary and selected languages, and that fallback is then kept even after
        // items are inserted.
        if (langCodes == null) {
            TrainingItem yourItem = getRandomItem();
            if (yourItem != null) {
                langCodes = new String[]{yourItem.getLangCode1(), yourItem.getLangCode2()};
            } else {
                langCodes = new String[]{AdScaffold.getAdConfig().getPrimaryLanguage().getCode(), AdScaffold.getAdConfig().getSelectedLanguage().getCode()};
            }
        }
        return langCodes;
    }

    /**
     * Returns null only when the table has no rows.
     */
    public TrainingItem getRandomItem() {
        TrainingItem trainingItem = null;
        String query = "SELECT * FROM trainingItems ORDER BY RANDOM() LIMIT 1";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trainingItem = new TrainingItem();
                trainingItem.setId(cursor.getInt(0));
                trainingItem.setWord1(cursor.getString(1));
                trainingItem.setWord2(cursor.getString(2));
                trainingItem.setLangCode1(cursor.getString(3));
                trainingItem.setLangCode2(cursor.getString(4));
                trainingItem.setAskingCount(cursor.getInt(5));
                trainingItem.setCorrectCount(cursor.getInt(6));
                trainingItem.setMemorized((cursor.getInt(7) == 1));
                trainingItem.setHasBookmark((cursor.getInt(8) == 1));
            }
            cursor.close();
        }
        database.close();
        return trainingItem;
    }

    /**
     * A negative correctCount skips all filters; otherwise a row with that correct count, that
     * memorized flag and askingCount strictly below the given value is chosen, and if none matches
     * any random row is returned instead.
     */
    public TrainingItem getRandomItemWithCount(int correctCount, boolean memorized, int askingCount) {
        TrainingItem trainingItem = null;

        if (correctCount < 0) {
            return getRandomItem();
        }

        String query = "SELECT * FROM trainingItems WHERE correctCount=" + correctCount + " AND memorized=" + (memorized ? "1" : "0") + " AND askingCount<" + askingCount + " ORDER BY RANDOM() LIMIT 1";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trainingItem = new TrainingItem();
                trainingItem.setId(cursor.getInt(0));
                trainingItem.setWord1(cursor.getString(1));
                trainingItem.setWord2(cursor.getString(2));
                trainingItem.setLangCode1(cursor.getString(3));
                trainingItem.setLangCode2(cursor.getString(4));
                trainingItem.setAskingCount(cursor.getInt(5));
                trainingItem.setCorrectCount(cursor.getInt(6));
                trainingItem.setMemorized((cursor.getInt(7) == 1));
                trainingItem.setHasBookmark((cursor.getInt(8) == 1));
            }
            cursor.close();
        }
        database.close();
        if (trainingItem != null) {
            return trainingItem;
        }
        return getRandomItem();
    }

    /**
     * Returns at most itemCount distinct rows in random order, fewer when the table is smaller.
     */
    public ArrayList<TrainingItem> getRandomItems(int itemCount) {
        ArrayList<TrainingItem> trainingItemList = new ArrayList<>();
        String query = "SELECT * FROM trainingItems ORDER BY RANDOM() LIMIT " + itemCount;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                TrainingItem trainingItem;
                do {
                    trainingItem = new TrainingItem();
                    boolean bHasBookmark;
                    trainingItem.setId(cursor.getInt(0));
                    trainingItem.setWord1(cursor.getString(1));
                    trainingItem.setWord2(cursor.getString(2));
                    trainingItem.setLangCode1(cursor.getString(3));
                    trainingItem.setLangCode2(cursor.getString(4));
                    trainingItem.setAskingCount(cursor.getInt(5));
                    trainingItem.setCorrectCount(cursor.getInt(6));
                    trainingItem.setMemorized(cursor.getInt(7) == 1);
                    bHasBookmark = (cursor.getInt(8) == 1);
                    trainingItem.setHasBookmark(bHasBookmark);
                    trainingItemList.add(trainingItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
        return trainingItemList;
    }

    /**
     * The filtered query is capped at minItems, and the list is then topped up to maxItems with
     * rows of any kind; e.g. minItems 3, maxItems 5 and only 2 matching rows give those 2 plus 3
     * random rows, which may repeat the first 2.
     */
    public ArrayList<TrainingItem> getRandomItemsByCount(int minItems, int maxItems, int correctCount, boolean memorized) {
        ArrayList<TrainingItem> trainingItemList = new ArrayList<>();
        String query = "SELECT * FROM trainingItems WHERE correctCount=" + correctCount + " AND memorized=" + (memorized ? "1" : "0") + " ORDER BY RANDOM() LIMIT " + minItems;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);


        if (cursor != null) {
            if (cursor.moveToFirst()) {
                TrainingItem trainingItem;
                do {
                    trainingItem = new TrainingItem();
                    boolean bHasBookmark;
                    trainingItem.setId(cursor.getInt(0));
                    trainingItem.setWord1(cursor.getString(1));
                    trainingItem.setWord2(cursor.getString(2));
                    trainingItem.setLangCode1(cursor.getString(3));
                    trainingItem.setLangCode2(cursor.getString(4));
                    trainingItem.setAskingCount(cursor.getInt(5));
                    trainingItem.setCorrectCount(cursor.getInt(6));
                    trainingItem.setMemorized(cursor.getInt(7) == 1);
                    bHasBookmark = (cursor.getInt(8) == 1);
                    trainingItem.setHasBookmark(bHasBookmark);
                    trainingItemList.add(trainingItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();

        // Fill up with random items of any kind
        while (trainingItemList.size() < maxItems) {
            if (!trainingItemList.addAll(getRandomItems(maxItems - trainingItemList.size()))) break;
        }

        return trainingItemList;
    }

    /**
     * Same as getRandomItemsByCount except that the filter also needs askingCount below
     * maxAskCount and the filtered query is capped at maxItems.
     */
    public ArrayList<TrainingItem> getRandomItemsAskingBelow(int maxItems, int correctCount, boolean memorized, int maxAskCount) {
        ArrayList<TrainingItem> trainingItemList = new ArrayList<>();
        String query = "SELECT * FROM trainingItems WHERE correctCount=" + correctCount + " AND memorized=" + (memorized ? "1" : "0") + " AND askingCount<" + maxAskCount + " ORDER BY RANDOM() LIMIT " + maxItems;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                TrainingItem trainingItem;
                do {
                    trainingItem = new TrainingItem();
                    boolean bHasBookmark;
                    trainingItem.setId(cursor.getInt(0));
                    trainingItem.setWord1(cursor.getString(1));
                    trainingItem.setWord2(cursor.getString(2));
                    trainingItem.setLangCode1(cursor.getString(3));
                    trainingItem.setLangCode2(cursor.getString(4));
                    trainingItem.setAskingCount(cursor.getInt(5));
                    trainingItem.setCorrectCount(cursor.getInt(6));
                    trainingItem.setMemorized(cursor.getInt(7) == 1);
                    bHasBookmark = (cursor.getInt(8) == 1);
                    trainingItem.setHasBookmark(bHasBookmark);
                    trainingItemList.add(trainingItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();

        // On an empty table getRandomItems returns an empty list, so the loop stops and the
        // result is shorter.
        while (trainingItemList.size() < maxItems) {
            if (!trainingItemList.addAll(getRandomItems(maxItems - trainingItemList.size()))) break;
        }

        return trainingItemList;
    }

    /**
     * Builds a question with maxNum wrong answers from maxNum + 1 rows; e.g. maxNum 3 fetches 4
     * rows, preferring those with the given counts and askingCount below 3, picks one as the
     * answer and offers the other three as alternatives.
     */
    public Question2 getQuestion(String langCode, int correctCount, boolean memorized, int maxNum) {
        ArrayList<TrainingItem> trainingItemList = getRandomItemsAskingBelow(maxNum + 1, correctCount, memorized, maxNum);
        while (trainingItemList.size() < (maxNum + 1)) {
            if (!trainingItemList.addAll(getRandomItems(maxNum + 1 - trainingItemList.size()))) break;
        }
        ArrayList<String> otherPossibilities = new ArrayList<>(maxNum);
        TrainingItem rightTrainingItem = trainingItemList.get(DatabaseHelper.random.nextInt(trainingItemList.size()));
        String rightAnswer, question;
        // langCode names the language of the answer: when it equals the item's first language the
        // second word is shown and the first word is expected, otherwise the reverse; the wrong
        // answers are taken from the same side of the other rows.
        if (langCode.equals(rightTrainingItem.getLangCode1())) {
            question = rightTrainingItem.getWord2();
            rightAnswer = rightTrainingItem.getWord1();
            for (int i = 0; i < trainingItemList.size(); i++) {
                // Rows are compared by id, so a filler row that repeats the chosen item is left
                // out, while repeats of other rows stay and can show up twice among the
                // alternatives.
                if (trainingItemList.get(i).getId() != rightTrainingItem.getId()) {
                    otherPossibilities.add(trainingItemList.get(i).getWord1());
                }
            }
        } else {
            question = rightTrainingItem.getWord1();
            rightAnswer = rightTrainingItem.getWord2();
            for (int i = 0; i < trainingItemList.size(); i++) {
                if (trainingItemList.get(i).getId() != rightTrainingItem.getId()) {
                    otherPossibilities.add(trainingItemList.get(i).getWord2());
                }
            }
        }
        // With exactly maxNum alternatives the array is filled; with fewer the unused slots stay
        // null, and with more toArray allocates a larger array.
        return new Question2(question, rightAnswer, otherPossibilities.toArray(new String[maxNum]), rightTrainingItem.getId());
    }

    // ---------------------------------------------------------------
    // Read the training items and insert them as a background task,
    // resuming from the last saved index.
    // ---------------------------------------------------------------
    public void loadTrainingItems(Context context, BackgroundTask.Callback callback) {
        ArrayList<TrainingItem> trainingItems = LessonFileReader.getInstance().readItems(context, 0, 5000);
        int itemSize = trainingItems.size();
        // An empty lesson file is treated as an error and thrown before any background work
        // starts.
        if (itemSize <= 0) {
            throw new RuntimeException("TrainingItems count cannot be zero!");
        }
        // Progress saved by earlier runs is reused, so calling this again after a full load starts
        // past the end and inserts nothing.
        int savedIndex = Prefs.getInt("lastSavedTrainingItemIndex", 0);
        runInsertAsync(trainingItems, callback, savedIndex);
    }

    public int insertItem(TrainingItem trainingItem) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("word1", trainingItem.getWord1());
        values.put("word2", trainingItem.getWord2());
        values.put("langCode1", trainingItem.getLangCode1());
        values.put("langCode2", trainingItem.getLangCode2());
        values.put("askingCount", trainingItem.getAskingCount());
        values.put("correctCount", trainingItem.getCorrectCount());
        values.put("memorized", (trainingItem.isMemorized() ? 1 : 0));
        values.put("hasBookmark", (trainingItem.hasBookmark() ? 1 : 0));
        // The row id returned by SQLiteDatabase.insert is -1 on failure; the cast to int assumes
        // ids stay within int range.
        int idNo = (int) database.insert("trainingItems", null, values);
        database.close();
        // The cached count is only adjusted when a positive value is already cached; a -1 cache is
        // left for getItemCount to query later.
        if (itemCount > 0) {
            itemCount++;
        }
        return idNo;
    }

    public void updateItem(TrainingItem trainingItem) {
        // Every column is overwritten from the item, matched by its id; an id with no row changes
        // nothing.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("word1", trainingItem.getWord1());
        values.put("word2", trainingItem.getWord2());
        values.put("langCode1", trainingItem.getLangCode1());
        values.put("langCode2", trainingItem.getLangCode2());
        values.put("askingCount", trainingItem.getAskingCount());
        values.put("correctCount", trainingItem.getCorrectCount());
        values.put("memorized", (trainingItem.isMemorized() ? 1 : 0));
        values.put("hasBookmark", (trainingItem.hasBookmark() ? 1 : 0));
        database.update("trainingItems", values, " id = ?", new String[]{String.valueOf(trainingItem.getId())});
        database.close();
    }

    public void deleteAll() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("trainingItems", null, null);
        database.close();
    }

    public boolean deleteItem(TrainingItem trainingItem) {
        // Deletion is refused, returning false, while fewer than 1000 rows are counted, so the
        // table never shrinks below that through this method.
        if (getItemCount() < 1000) {
            return false;
        }
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("trainingItems", "id = ?", new String[]{String.valueOf(trainingItem.getId())});
        database.close();
        itemCount--;
        return true;
    }

    public void deleteByCorrectCount(int count) {
        // A count of zero is ignored, so rows never answered correctly are not removed here.
        if (count == 0) return;
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("trainingItems", "correctCount = ?", new String[]{String.valueOf(count)});
        database.close();
    }

    public boolean existsItem(String langCode, String word1, int correctCount) {
        // Apostrophes are removed from the search word before matching, so a stored word
        // containing one will not match.
        word1 = word1.replace("'", "");
        // SQLite LIKE without wildcards compares ASCII letters case-insensitively, and a word
        // containing % or _ acts as a pattern; the word matches on either side of a pair with that
        // side's language.
        String selectQuery = "SELECT correctCount FROM trainingItems WHERE (word1 LIKE ? AND langCode1 LIKE ?)" +
                " OR " + "(word2 LIKE ? AND langCode2 LIKE ?)";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{word1, langCode, word1, langCode});
        boolean bStatus = false;
        if (cursor != null) {
            boolean bFound = false;
            if (cursor.moveToFirst()) {
                // A correctCount of -1 accepts any match; otherwise at least one matching row must
                // have exactly that correct count.
                if (correctCount == -1) {
                    bFound = true;
                } else {
                    do {
                        if (correctCount == cursor.getInt(0)) {
                            bFound = true;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (bFound) {
                bStatus = true;
            }
            cursor.close();
        }
        database.close();
        return bStatus;
    }

    public TrainingItem getItemById(int Id) {
        TrainingItem trainingItem = null;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("trainingItems", COLUMNS, " id = ?", new String[]{String.valueOf(Id)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trainingItem = new TrainingItem();
                trainingItem.setId(cursor.getInt(0));
                trainingItem.setWord1(cursor.getString(1));
                trainingItem.setWord2(cursor.getString(2));
                trainingItem.setLangCode1(cursor.getString(3));
                trainingItem.setLangCode2(cursor.getString(4));
                trainingItem.setAskingCount(cursor.getInt(5));
                trainingItem.setCorrectCount(cursor.getInt(6));
                trainingItem.setMemorized((cursor.getInt(7) == 1));
                trainingItem.setHasBookmark((cursor.getInt(8) == 1));
            }
            cursor.close();
        }
        database.close();
        return trainingItem;
    }

    /**
     * Searches only the first word and first language, returning the first matching row or null,
     * with the same apostrophe removal and LIKE matching as existsItem.
     */
    public TrainingItem getItemByWords(String langCode1, String word1) {
        word1 = word1.replace("'", "");
        String selectQuery = "SELECT * FROM trainingItems WHERE word1 LIKE ? AND langCode1 LIKE ?";
        TrainingItem trainingItem = null;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{word1, langCode1});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trainingItem = new TrainingItem();
                trainingItem.setId(cursor.getInt(0));
                trainingItem.setWord1(cursor.getString(1));
                trainingItem.setWord2(cursor.getString(2));
                trainingItem.setLangCode1(cursor.getString(3));
                trainingItem.setLangCode2(cursor.getString(4));
                trainingItem.setAskingCount(cursor.getInt(5));
                trainingItem.setCorrectCount(cursor.getInt(6));
                trainingItem.setMemorized((cursor.getInt(7) == 1));
                trainingItem.setHasBookmark((cursor.getInt(8) == 1));
            }
            cursor.close();
        }
        database.close();
        return trainingItem;
    }
}
