/*
 * Serializes the app's learning data into one JSON string and restores it back. createBackup
 * gathers the training word list, per-word records, favorites, phrases, lessons, test results,
 * question statistics and lifetime score under short keys, and each build method has a parse
 * counterpart that reads the same keys back into model objects. validateBackup checks the package
 * name and key presence by throwing, while restoreBackup reports a package mismatch through the
 * listener instead, then replaces each store in a fixed order and reports progress from 0 to 100.
 * Words are restored before their records, because record ids are rewritten to the ids returned
 * when each word is inserted.
 */
package app.settings;

import android.content.Context;

import app.core.Prefs;
import app.core.TextUtils2;
import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;
import app.lesson.LessonDb;
import app.lesson.LessonState;
import app.listeners.ScoreUtils;
import app.phrase.edit.PhraseDatabaseHelper;
import app.phrase.edit.PhraseItem;
import app.popup.FilterDialogView;

import com.bratenix.dictionarylibrary.test.TestResult;
import com.bratenix.dictionarylibrary.test.ResultStore;
import com.bratenix.dictionarylibrary.training.QuestionStats;
import com.bratenix.dictionarylibrary.training.QuestionStatsStore;
import com.bratenix.dictionarylibrary.training.RecordDatabase;
import com.bratenix.dictionarylibrary.training.RecordItem;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BackupManager {

    /**
     * Reverses buildFavorites: the "w" value holds the word and meaning joined by '|', so the
     * first part becomes the word and a second part, when present, becomes the meaning. A missing
     * "w", "f" or "t" key throws JSONException and aborts the whole parse.
     */
    private ArrayList parseFavorites(JSONArray favorites) throws JSONException {

        ArrayList favoritesList = new ArrayList<FavoriteWord>();

        for(int j = 0; j < favorites.length(); j++){
            JSONObject jsonObject = favorites.getJSONObject(j);
            FavoriteWord favoriteWord = new FavoriteWord();

            String[] words = TextUtils2.splitByChar(jsonObject.getString("w"), '|');

            String word1 = words[0];
            favoriteWord.setWord(word1);

            if(words.length >1) {
                String word2 = words[1];
                favoriteWord.setMeaning(word2);
            }

            favoriteWord.setFromLanguage(jsonObject.getString("f"));
            favoriteWord.setToLanguage(jsonObject.getString("t"));
            favoritesList.add(favoriteWord);
        }

        return favoritesList;

    }

    /**
     * Writes every favorite as {w, f, t}; a null meaning is written as an empty string, so "w"
     * always contains the '|' separator, e.g. word "cat" with no meaning becomes "cat|".
     */
    private JSONArray buildFavorites(Context context) throws JSONException {

        ArrayList<FavoriteWord> favorites = FavoritesDb.getInstance(context).getAll();

        JSONArray favoritesList = new JSONArray();

        for(FavoriteWord favoriteWord : favorites) {

            JSONObject favorite = new JSONObject();
            favorite.put("w", favoriteWord.getWord() + "|" + (favoriteWord.getMeaning() != null ? favoriteWord.getMeaning():""));
            favorite.put("f", favoriteWord.getFromLanguage());
            favorite.put("t", favoriteWord.getToLanguage());

            favoritesList.put(favorite);

        }

        return favoritesList;

    }

    /**
     * Key map: na name, li lesson id, nc needed coins, se state, sd started, fi finished, wp the
     * ext-int flag; these keys must match buildLessons or earlier backups stop parsing.
     */
    private ArrayList parseLessons(JSONArray lessonsArray) throws JSONException {

        ArrayList lessonsList = new ArrayList<LessonState>();

        for(int j = 0; j < lessonsArray.length(); j++){
            JSONObject jsonObject = lessonsArray.getJSONObject(j);
            LessonState lessonState = new LessonState();

            lessonState.setName(jsonObject.getString("na"));
            lessonState.setLessonId(jsonObject.getInt("li"));
            lessonState.setNeededCoins(jsonObject.getInt("nc"));

            lessonState.setState(jsonObject.getInt("se"));
            lessonState.setStarted(jsonObject.getBoolean("sd"));
            lessonState.setFinished(jsonObject.getBoolean("fi"));
            lessonState.setExtInt(jsonObject.getBoolean("wp"));

            lessonsList.add(lessonState);
        }

        return lessonsList;

    }

    /**
     * Mirror of parseLessons, writing lessons in the order LessonDb.loadLessons returns them.
     */
    private JSONArray buildLessons(Context context) throws JSONException {

        ArrayList<LessonState> lessons = LessonDb.getInstance(context).loadLessons();

        JSONArray jsonLessons = new JSONArray();

        for(LessonState lessonState : lessons) {

            JSONObject lesson = new JSONObject();
            lesson.put("na", lessonState.getName());
            lesson.put("li", lessonState.getLessonId());
            lesson.put("nc", lessonState.getNeededCoins());

            lesson.put("se", lessonState.getState());
            lesson.put("sd", lessonState.isStarted());
            lesson.put("fi", lessonState.isFinished());
            lesson.put("wp", lessonState.isExtInt());

            jsonLessons.put(lesson);

        }

        return jsonLessons;

    }

    /**
     * Phrases use s1/s2 for the sentences, l1/l2 for language codes, c category, b bookmark, u
     * user-made and k known; every key is required.
     */
    private ArrayList parsePhrases(JSONArray phrases) throws JSONException {

        ArrayList phrasesList = new ArrayList<PhraseItem>();

        for(int j = 0; j < phrases.length(); j++){
            JSONObject jsonObject = phrases.getJSONObject(j);
            PhraseItem phraseItem = new PhraseItem();
            phraseItem.setSentence1(jsonObject.getString("s1"));
            phraseItem.setSentence2(jsonObject.getString("s2"));
            phraseItem.setLangCode1(jsonObject.getString("l1"));
            phraseItem.setLangCode2(jsonObject.getString("l2"));
            phraseItem.setCategoryId(jsonObject.getInt("c"));
            phraseItem.setHasBookmark(jsonObject.getBoolean("b"));
            phraseItem.setByUser(jsonObject.getBoolean("u"));
            phraseItem.setKnown(jsonObject.getBoolean("k"));
            phrasesList.add(phraseItem);
        }

        return phrasesList;

    }

    /**
     * Phrases are gathered through a search with a freshly constructed FilterState, so the export
     * contains whatever that default filter returns.
     */
    private JSONArray buildPhrases(Context context) throws JSONException {

        ArrayList<PhraseItem> phrases = PhraseDatabaseHelper.getInstance(context).search(new FilterDialogView.FilterState());

        JSONArray phrasesList = new JSONArray();

        for(PhraseItem phraseItem : phrases) {

            JSONObject phrase = new JSONObject();
            phrase.put("s1", phraseItem.getSentence1());
            phrase.put("s2", phraseItem.getSentence2());
            phrase.put("l1", phraseItem.getLangCode1());
            phrase.put("l2", phraseItem.getLangCode2());
            phrase.put("c", phraseItem.getCategoryId());
            phrase.put("b", phraseItem.hasBookmark());
            phrase.put("u", phraseItem.isByUser());
            phrase.put("k", phraseItem.isKnown());

            phrasesList.put(phrase);

        }

        return phrasesList;

    }

    /**
     * Linear scan returning the first record whose word id equals id, or null; it runs once per
     * word during restore, so cost grows with words times remaining records.
     */
    private RecordItem findRecordById(ArrayList list, int id) {
        for(RecordItem recordItem: (ArrayList<RecordItem>)list) {
            if(recordItem.getWordItemId() == id)
                return recordItem;
        }
        return  null;
    }

    /**
     * Keys: t type, q question count, c right, w wrong, p points, s time, d level. Despite the
     * parameter name, it receives the "tere" array.
     */
    private ArrayList parseTestResults(JSONArray phrases) throws JSONException {

        ArrayList list = new ArrayList<TestResult>();

        for(int j = 0; j < phrases.length(); j++){
            JSONObject jsonObject = phrases.getJSONObject(j);
            TestResult testResult = new TestResult();

            testResult.setType(jsonObject.getInt("t"));
            testResult.setQuestionCount(jsonObject.getInt("q"));
            testResult.setRightCount(jsonObject.getInt("c"));
            testResult.setWrongCount(jsonObject.getInt("w"));
            testResult.setPoints(jsonObject.getInt("p"));
            testResult.setTime(jsonObject.getInt("s"));
            testResult.setLevel(jsonObject.getInt("d"));

            list.add(testResult);
        }

        return list;

    }

    private JSONArray buildTestResults(Context context) throws JSONException {

        ArrayList<TestResult> list = ResultStore.getInstance(context).getAllResults();

        JSONArray jsonItems = new JSONArray();

        for(TestResult item : list) {

            JSONObject testResult = new JSONObject();
            testResult.put("t", item.getType());
            testResult.put("q", item.getQuestionCount());
            testResult.put("c", item.getRightCount());
            testResult.put("w", item.getWrongCount());
            testResult.put("p", item.getPoints());
            testResult.put("s", item.getTime());
            testResult.put("d", item.getLevel());

            jsonItems.put(testResult);

        }

        return jsonItems;

    }

    /**
     * Each training item keeps its current id under "i" so restore can pair it with the record in
     * "tr" that has the same word id; le holds the asking count and li the correct count.
     */
    private JSONArray buildWordList(Context context) throws JSONException {

        ArrayList<TrainingItem> wordList = TrainingDbHelper.getInstance(context).queryItems(new FilterDialogView.FilterState());

        JSONArray jsonItems = new JSONArray();

        for(TrainingItem item : wordList) {

            JSONObject wordItem = new JSONObject();
            wordItem.put("i", item.getId());
            wordItem.put("w1", item.getWord1());
            wordItem.put("w2", item.getWord2());
            wordItem.put("l1", item.getLangCode1());
            wordItem.put("l2", item.getLangCode2());
            wordItem.put("le", item.getAskingCount());
            wordItem.put("li", item.getCorrectCount());
            wordItem.put("kn", item.isMemorized());
            wordItem.put("bo", item.hasBookmark());

            jsonItems.put(wordItem);

        }

        return jsonItems;

    }

    private ArrayList parseWordList(JSONArray lessonsArray) throws JSONException {

        ArrayList list = new ArrayList<TrainingItem>();

        for(int j = 0; j < lessonsArray.length(); j++){
            JSONObject jsonObject = lessonsArray.getJSONObject(j);
            TrainingItem item = new TrainingItem();

            item.setId(jsonObject.getInt("i"));
            item.setWord1(jsonObject.getString("w1"));
            item.setWord2(jsonObject.getString("w2"));
            item.setLangCode1(jsonObject.getString("l1"));
            item.setLangCode2(jsonObject.getString("l2"));
            item.setAskingCount(jsonObject.getInt("le"));
            item.setCorrectCount(jsonObject.getInt("li"));
            item.setMemorized(jsonObject.getBoolean("kn"));
            item.setHasBookmark(jsonObject.getBoolean("bo"));

            list.add(item);
        }

        return list;

    }

    /**
     * Each skill's counts are stored as the string from QuestionStats.toString and rebuilt through
     * the QuestionStats string constructor, so those two must stay compatible. "t" is read with
     * getInt, so the last asking time must fit an int.
     */
    private ArrayList parseRecords(JSONArray lessonsArray) throws JSONException {

        ArrayList list = new ArrayList<RecordItem>();

        for(int j = 0; j < lessonsArray.length(); j++){
            JSONObject jsonObject = lessonsArray.getJSONObject(j);
            RecordItem recordItem = new RecordItem();

            recordItem.setWordItemId(jsonObject.getInt("i"));
            recordItem.setReadingCounts(new QuestionStats(jsonObject.getString("r")));
            recordItem.setWritingCounts(new QuestionStats(jsonObject.getString("w")));
            recordItem.setListeningCounts(new QuestionStats(jsonObject.getString("l")));
            recordItem.setSpeakingCounts(new QuestionStats(jsonObject.getString("s")));

            recordItem.setLearned(jsonObject.getBoolean("lr"));
            recordItem.setLastAskingTime(jsonObject.getInt("t"));

            list.add(recordItem);
        }

        return list;

    }

    private JSONArray buildRecords(Context context) throws JSONException {

        ArrayList<RecordItem> records = RecordDatabase.getInstance(context).getAllRecords();

        JSONArray recordList = new JSONArray();

        for(RecordItem recordItem : records) {

            JSONObject jsonRecord = new JSONObject();
            jsonRecord.put("i", recordItem.getWordItemId());
            jsonRecord.put("r", recordItem.getReadingCounts().toString());
            jsonRecord.put("w", recordItem.getWritingCounts().toString());
            jsonRecord.put("l", recordItem.getListeningCounts().toString());
            jsonRecord.put("s", recordItem.getSpeakingCounts().toString());
            jsonRecord.put("lr", recordItem.isLearned());
            jsonRecord.put("t", recordItem.getLastAskingTime());

            recordList.put(jsonRecord);

        }

        return recordList;

    }

    /**
     * An empty array leaves existing favorites untouched; otherwise the table is cleared first and
     * refilled, so the backup replaces rather than merges.
     */
    private void restoreFavorites(Context context, JSONArray f) throws JSONException {

        ArrayList favorites = parseFavorites(f);

        if(favorites.size()==0)
            return;

        FavoritesDb.getInstance(context).clear();
        FavoritesDb.getInstance(context).addAll(favorites);

    }

    /**
     * Same replace-unless-empty rule as favorites, applied to LessonDb.
     */
    private void restoreLessons(Context context, JSONArray l) throws JSONException {

        ArrayList lessons = parseLessons(l);

        if(lessons.size()==0)
            return;

        LessonDb.getInstance(context).clearLessons();
        LessonDb.getInstance(context).saveLessons(lessons);

    }

    /**
     * Besides replacing the phrase table, marks the phrase database installed, stores the last
     * item index as count minus one (40 phrases saves 39), then reinserts categories and sets
     * their installed flag afterwards.
     */
    private void restorePhrases(Context context, JSONArray ph) throws JSONException {

        ArrayList phrases = parsePhrases(ph);

        if(phrases.size()==0)
            return;

        PhraseDatabaseHelper.getInstance(context).reset();
        PhraseDatabaseHelper.getInstance(context).insertAll(phrases);

        Prefs.setPhrasesDbInstalled(true);

        Prefs.saveInt("lastSavedPhrasesItemIndex", phrases.size()-1);

        PhraseDatabaseHelper.getInstance(context).insertCategories();

        Prefs.saveBoolean("isPhrasesCatsInstalled", true);

    }

    /**
     * Replace-unless-empty, as for favorites.
     */
    private void restoreTestResults(Context context, JSONArray tr) throws JSONException {

        ArrayList testResults = parseTestResults(tr);

        if(testResults.size()==0)
            return;

        ResultStore.getInstance(context).clearResults();
        ResultStore.getInstance(context).saveResults(testResults);

    }

    /**
     * Unlike the other restore steps, this always wipes the training table and records, even when
     * the backup lists are empty. The installed flag is set false before the wipe and true only
     * after every insert, so if an exception stops the loop the flag stays false.
     */
    private void restoreWordsAndRecords(Context context, JSONArray wl, JSONArray tr, String dbl, final ProgressListener progressListener) throws JSONException {

        ArrayList wordList = parseWordList(wl);
        ArrayList recordList = parseRecords(tr);

        TrainingDbHelper trainingDbHelper = TrainingDbHelper.getInstance(context);
        trainingDbHelper.deleteAll();
        Prefs.setTrainingDbInstalled(false);

        RecordDatabase recordDatabase = RecordDatabase.getInstance(context);
        recordDatabase.clearRecords();

        // The saved word-list string from the backup is loaded before any items are inserted.
        WordListManager.getInstance().loadLists(dbl);

        int totalItems = wordList.size();
        int count = 0;

        for(TrainingItem trainingItem: (ArrayList<TrainingItem>)wordList) {

            // The database returns a new id; the record matched by the backup id is re-pointed to
            // it before insert and then dropped from recordList so later searches scan fewer
            // entries. Records with no matching word are never inserted.
            int id = trainingDbHelper.insertItem(trainingItem);
            RecordItem recordItem = findRecordById(recordList, trainingItem.getId());

            if(recordItem != null) {
                recordItem.setWordItemId(id);
                recordDatabase.insertRecord(recordItem);
                recordList.remove(recordItem);
            }

            count++;
            // Progress is reported every 100 items and spans 10 to 60: with 1000 items, count 500
            // gives 500*50/1000 = 25, so onProgress(35). With fewer than 100 items nothing is
            // reported here.
            if(count % 100 == 0) {
                int percent = (int) (count *50f/ totalItems); // 50% of total progress
                progressListener.onProgress(10 + percent);
            }

        }

        Prefs.setTrainingDbInstalled(true);

    }

    /**
     * Keys: ver is format version 1, date the current time in milliseconds, app the package name
     * later matched on restore, dbl the saved word lists, tch serialized question statistics, uts
     * lifetime score; the arrays come from the build methods.
     */
    public String createBackup(Context context) throws JSONException {

        JSONObject backup = new JSONObject();

        backup.put("ver", 1);
        backup.put("date", System.currentTimeMillis());
        backup.put("app", context.getPackageName());
        backup.put("dbl", WordListManager.getInstance().getSavedLists());
        backup.put("wl", buildWordList(context));
        backup.put("tr", buildRecords(context));
        backup.put("fav", buildFavorites(context));
        backup.put("ph", buildPhrases(context));
        backup.put("li", buildLessons(context));
        backup.put("tch", QuestionStatsStore.getInstance().serialize());
        backup.put("uts", ScoreUtils.getLifeTimeScore());
        backup.put("tere", buildTestResults(context));


        return backup.toString();

    }

    /**
     * Never returns false: a package mismatch or any missing required key throws
     * IllegalArgumentException, and malformed JSON or a missing "app" throws JSONException. ver
     * and date are not checked.
     */
    public boolean validateBackup(Context context, String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        String fileAppPackage = jsonObject.getString("app");
        String appPackage = context.getPackageName();

        if(!appPackage.equals(fileAppPackage))
            throw new IllegalArgumentException("Backup file not approved. Reason: Different app backup.");

        if(!jsonObject.has("dbl"))
            throw new IllegalArgumentException("Backup file not approved. Reason: DBList not found.");

        if(!jsonObject.has("wl"))
            throw new IllegalArgumentException("Backup file not approved. Reason: WordList not found.");

        if(!jsonObject.has("tr"))
            throw new IllegalArgumentException("Backup file not approved. Reason: Records not found.");

        if(!jsonObject.has("fav"))
            throw new IllegalArgumentException("Backup file not approved. Reason: Favorites not found.");

        if(!jsonObject.has("ph"))
            throw new IllegalArgumentException("Backup file not approved. Reason: Phrases not found.");

        if(!jsonObject.has("li"))
            throw new IllegalArgumentException("Backup file not approved. Reason: Lessons not found.");

        if(!jsonObject.has("tch"))
            throw new IllegalArgumentException("Backup file not approved. Reason: Statistics not found.");

        if(!jsonObject.has("uts"))
            throw new IllegalArgumentException("Backup file not approved. Reason: User Value not found.");

        if(!jsonObject.has("tere"))
            throw new IllegalArgumentException("Backup file not approved. Reason: Test results not found.");

        return true;
    }

    /**
     * Does not repeat validateBackup's key checks; a missing key throws JSONException partway
     * through, after earlier stores have already been replaced.
     */
    public void restoreBackup(Context context, String jsonString, final ProgressListener progressListener) throws JSONException {

        JSONObject jsonObject = new JSONObject(jsonString);

        String fileAppPackage = jsonObject.getString("app");
        String appPackage = context.getPackageName();

        // A package mismatch is reported as error code 1 before any store is changed.
        if(!appPackage.equals(fileAppPackage)){
            progressListener.onError(1);
            return;
        }

        progressListener.onProgress(0);

        String dbl = jsonObject.getString("dbl");

        JSONArray wordList = jsonObject.getJSONArray("wl");

        progressListener.onProgress(5);

        JSONArray recordList = jsonObject.getJSONArray("tr");

        progressListener.onProgress(10);

        // Words and records fill progress 10 to 60 inside restoreWordsAndRecords; the steps after
        // it resume at 65.
        restoreWordsAndRecords(context, wordList, recordList, dbl, progressListener);

        JSONArray favorites = jsonObject.getJSONArray("fav");

        progressListener.onProgress(65);

        restoreFavorites(context, favorites);

        progressListener.onProgress(70);

        JSONArray phrases = jsonObject.getJSONArray("ph");

        progressListener.onProgress(75);

        restorePhrases(context, phrases);

        progressListener.onProgress(80);

        JSONArray lessons = jsonObject.getJSONArray("li");

        progressListener.onProgress(85);

        restoreLessons(context, lessons);

        progressListener.onProgress(90);

        String trainingCounts = jsonObject.getString("tch");
        // Expects the string format written by QuestionStatsStore.serialize in createBackup.
        QuestionStatsStore.getInstance().load(trainingCounts);

        int backupScore = jsonObject.getInt("uts");
        // Passes the difference between the backed-up and current score: backup 500 and current
        // 300 gives 200, backup 100 and current 300 gives -200.
        ScoreUtils.addLifeTimeScore(backupScore - ScoreUtils.getLifeTimeScore());

        JSONArray testResults = jsonObject.getJSONArray("tere");
        restoreTestResults(context, testResults);

        progressListener.onProgress(100);

        // Reached only when every step ran without throwing, so onError and onFinished are never
        // both sent for one call.
        progressListener.onFinished();

    }

    /**
     * Callbacks for restoreBackup, invoked on the thread that calls it; the only error code it
     * sends is 1.
     */
    interface ProgressListener {
        void onError(int errorCode);
        void onProgress(int percent);
        void onFinished();
    }

}
