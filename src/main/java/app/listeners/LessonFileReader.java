/*
 * Loads data files from the app's assets as lists of non-empty lines, then parses them into
 * training items, lesson lines and phrases. Every public call reads its file from assets again;
 * only the shared instance is kept. A read error is logged and yields the lines read so far, often
 * none, so callers see fewer or no items instead of an exception.
 */
package app.listeners;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.core.TextUtils2;

import com.bratenix.dictionarylibrary.training.TrainingItem;

import app.phrase.edit.PhraseItem;

/**
 * Reads the app's data files in assets: the training words ("Database/trai.mer", lines
 * "id#lang=word|lang=word#extras") and the lessons ("Database/less.mer", one lesson a line,
 * "x|key,key,...|sentId,...", where the keys are trai.mer ids).
 */
public class LessonFileReader {
    /**
     * Created on first use; the reader holds no other state.
     */
    private static LessonFileReader instance;

    public static LessonFileReader getInstance() {
        if (instance == null) {
            instance = new LessonFileReader();
        }
        return instance;
    }

    private ArrayList<String> readLines(Context context, String fileName) {
        ArrayList<String> lines = new ArrayList<>();
        try {
            // Assets are decoded as UTF-8. Empty lines are skipped, so line indexes count only
            // lines with text.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.length() > 0) lines.add(line);
            }
            bufferedReader.close();
        } catch (Exception exception) {
            Logger.logError("LessonFileReader.readLines " + fileName, exception);
        }
        return lines;
    }

    /**
     * The training words from line "from" on, at most "max" of them, in file order, all in the
     * built-in list 0 (the correctCount column).
     */
    public ArrayList<TrainingItem> readItems(Context context, int from, int max) {
        ArrayList<TrainingItem> items = new ArrayList<>();
        ArrayList<String> lines = readLines(context, "Database/trai.mer");
        // from indexes the non-empty lines. The loop stops at the end of the file or once max
        // items are taken, so a from past the end gives an empty list.
        for (int i = from; i < lines.size() && items.size() < max; i++) {
            // Example: "12#en=cat|fr=chat#x" gives "en=cat|fr=chat" and then en/cat and fr/chat;
            // the id before the first # and the extras after the second are not read.
            String[] pair = TextUtils2.splitByChar(TextUtils2.splitByChar(lines.get(i), '#')[1], '|');
            String[] first = TextUtils2.splitByChar(pair[0], '=');
            String[] second = TextUtils2.splitByChar(pair[1], '=');
            TrainingItem item = new TrainingItem();
            item.setLangCode1(first[0]);
            item.setWord1(first[1]);
            item.setLangCode2(second[0]);
            item.setWord2(second[1]);
            items.add(item);
        }
        return items;
    }

    public int getLessonCount(Context context) {
        // Counts the non-empty lines, which is also the number of valid lesson ids.
        return readLines(context, "Database/less.mer").size();
    }

    /**
     * The line of the lesson with this id (0 is the first line), or null.
     */
    public String readLesson(Context context, int lessonId) {
        ArrayList<String> lines = readLines(context, "Database/less.mer");
        // Negative or too large ids give null.
        return lessonId >= 0 && lessonId < lines.size() ? lines.get(lessonId) : null;
    }

    /**
     * The phrases ("Database/phra.mer", lines "categoryId#lang=phrase|lang=phrase") in file order;
     * the import stores the langCode side first.
     */
    public ArrayList<PhraseItem> loadPhrases(Context context, String langCode) {
        ArrayList<PhraseItem> items = new ArrayList<>();
        for (String line : readLines(context, "Database/phra.mer")) {
            String[] parts = TextUtils2.splitByChar(line, '#');
            String[] pair = TextUtils2.splitByChar(parts[1], '|');
            String[] first = TextUtils2.splitByChar(pair[0], '=');
            String[] second = TextUtils2.splitByChar(pair[1], '=');
            PhraseItem item = new PhraseItem();
            // The category id before # must be an integer; otherwise parseInt throws
            // NumberFormatException, which is not caught here.
            item.setCategoryId(Integer.parseInt(parts[0]));
            item.setLangCode1(first[0]);
            item.setSentence1(first[1]);
            item.setLangCode2(second[0]);
            item.setSentence2(second[1]);
            items.add(item);
        }
        return items;
    }
}
