/*
 * Keeps per-word answer statistics in a SQLite table "recordItems" behind one shared helper
 * instance, one row per word id, with the counts for each of four question types stored as text
 * from QuestionStats.toString and read back through the QuestionStats String constructor.
 * handleAnswer is the entry point: it calls recordAnswer, which loads or creates the word's row,
 * updates the counts for the question type, stamps the time in minutes, decides whether the word
 * has become learned, and then inserts or updates the row. When a word becomes learned,
 * handleAnswer marks the matching training item memorized, shows a message and sets the question's
 * penalty. Each method that reads or writes opens the database and closes it before returning.
 */
package com.bratenix.dictionarylibrary.training;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import app.core.Strings;
import app.dialog.AnimatedMessage;
import app.icons.Icon;
import app.base.AdScaffold;

import com.bratenix.dictionarylibrary.test.Question;

import java.util.ArrayList;

public class RecordDatabase extends SQLiteOpenHelper {

	private static RecordDatabase INSTANCE = null;

	/**
	 * Creates the instance on the first call and reuses it afterwards, so the context passed on
	 * later calls is ignored.
	 */
	public static RecordDatabase getInstance(Context context) {

		if (INSTANCE == null) {
			INSTANCE = new RecordDatabase(context);

		}

		return INSTANCE;
	}

	/**
	 * getRecordByWordId reads positions 0 to 7 of this array by index, so the first eight names
	 * must keep the same order as the cursor reads.
	 */
	private static final String[] columnNames = new String[] { "id", "wordItemID", "readingCounts",
			"writingCounts", "listeningCounts", "speakingCounts", "isLearned", "lastAskingTime", "extStrColumn",
			"extIntColumn" };

	/**
	 * Type 1 means writing, 2 listening, 3 speaking, and any other value reading. Returns true
	 * only when this call sets the learned flag, so a record that was already learned returns
	 * false.
	 */
	private boolean recordAnswer(int wordItemID, boolean isTrue, int type) {

		// An id of -1 means there is no word, so nothing is stored and the global tally is left
		// unchanged.
		if (wordItemID == -1)
			return false;

		RecordItem record = getRecordByWordId(wordItemID);
		boolean isLearned = false;

		if (record == null) {
			record = new RecordItem(wordItemID);
		}

		// update data

		QuestionStats counts;

		switch (type) {

		case 1:
			counts = record.getWritingCounts();
			break;
		case 2:
			counts = record.getListeningCounts();
			break;
		case 3:
			counts = record.getSpeakingCounts();
			break;
		default:
			counts = record.getReadingCounts();
			break;
		}

		// Minutes since the epoch, which fit in an int where milliseconds would not.
		record.setLastAskingTime((int) (System.currentTimeMillis() / 60_000));

		counts.setTotal(counts.getTotal() + 1);

		if (isTrue) {

			// set the local values

			counts.setCorrect(counts.getCorrect() + 1);
			counts.setStreak(counts.getStreak() + 1);

		} else {

			// set the local values

			counts.setWrong(counts.getWrong() + 1);
			// A wrong answer resets the streak but keeps the earlier correct count.
			counts.setStreak(0);

		}

		// check for learning conditions
		if (isTrue && !record.isLearned()) {

			// Correctness is correct minus wrong for each type, and speaking is not checked. For
			// example, reading 5 and 2, writing 3 and 0, and listening 4 and 1 give 3, 3 and 3,
			// which are all above 2, so the word becomes learned. Nothing here clears the flag
			// again.
			int readingCorrectness = (record.getReadingCounts().getCorrect()
					- record.getReadingCounts().getWrong());
			int writingCorrectness = (record.getWritingCounts().getCorrect()
					- record.getWritingCounts().getWrong());
			int listeningCorrectness = (record.getListeningCounts().getCorrect()
					- record.getListeningCounts().getWrong());

			// condition for Reading-Writing-Listening
			if (readingCorrectness > 2 && writingCorrectness > 2 && listeningCorrectness > 2) {
				isLearned = true;
				record.setLearned(isLearned);
			}

		}

		// perform the actual db work

		if (record.getId() == -1) {
			// A record created in this call still has id -1, so it is inserted; a record loaded
			// from the table carries its row id and is updated.
			this.insertRecord(record);
		} else {
			this.updateRecord(record);
		}

		// add the accumulative count
		QuestionStatsStore.getInstance().recordAnswer(isTrue, type);

		// The global QuestionStatsStore tally above counts every answer, whether or not a word was
		// learned.
		return isLearned;
	}

	/**
	 * The id column is left to AUTOINCREMENT, and the in-memory item keeps id -1. The boolean is
	 * stored as 1 or 0, which the readers turn back into a boolean with getInt(6) == 1.
	 */
	public void insertRecord(RecordItem item) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues vals = new ContentValues();

		vals.put("wordItemID", item.getWordItemId());

		vals.put("readingCounts", item.getReadingCounts().toString());

		vals.put("writingCounts", item.getWritingCounts().toString());

		vals.put("listeningCounts", item.getListeningCounts().toString());

		vals.put("speakingCounts", item.getSpeakingCounts().toString());

		vals.put("isLearned", item.isLearned());

		vals.put("lastAskingTime", item.getLastAskingTime());

		db.insert("recordItems", null, vals);

		db.close();
	}

	/**
	 * clear all records
	 */
	public void clearRecords() {

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete("recordItems", null, null);

		db.close();
	}

	/**
	 * Matches on the row id, so an item that was never loaded from the table (id -1) deletes
	 * nothing.
	 */
	public void deleteRecord(RecordItem item) {

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete("recordItems", "id = ?", new String[] { String.valueOf(item.getId()) });

		db.close();
	}

	/**
	 * SELECT * returns columns in the order they are created, which is what the index reads below
	 * rely on. The list holds RecordItem objects, and an empty table gives an empty list.
	 */
	public ArrayList getAllRecords() {

		ArrayList list = new ArrayList();

		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM recordItems";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor != null) {

			if (cursor.moveToFirst()) {
				do {
					RecordItem rItem = new RecordItem();

					rItem.setId(cursor.getInt(0));

					rItem.setWordItemId(cursor.getInt(1));

					rItem.setReadingCounts(new QuestionStats(cursor.getString(2)));

					rItem.setWritingCounts(new QuestionStats(cursor.getString(3)));

					rItem.setListeningCounts(new QuestionStats(cursor.getString(4)));

					rItem.setSpeakingCounts(new QuestionStats(cursor.getString(5)));

					rItem.setLearned(cursor.getInt(6) == 1 ? true : false);

					rItem.setLastAskingTime(cursor.getInt(7));

					list.add(rItem);

				} while (cursor.moveToNext());

			}

			cursor.close();
		}

		db.close();

		return list;

	}

	/**
	 * Returns null when the word has no row. If several rows share the word id, only the first one
	 * is used.
	 */
	public RecordItem getRecordByWordId(int wordItemId) {

		RecordItem rItem = null;

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query("recordItems", columnNames, " wordItemID = ?", new String[] { String.valueOf(wordItemId) }, null, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				rItem = new RecordItem();

				rItem.setId(cursor.getInt(0));

				rItem.setWordItemId(cursor.getInt(1));

				rItem.setReadingCounts(new QuestionStats(cursor.getString(2)));

				rItem.setWritingCounts(new QuestionStats(cursor.getString(3)));

				rItem.setListeningCounts(new QuestionStats(cursor.getString(4)));

				rItem.setSpeakingCounts(new QuestionStats(cursor.getString(5)));

				rItem.setLearned(cursor.getInt(6) == 1 ? true : false);

				rItem.setLastAskingTime(cursor.getInt(7));

			}
			cursor.close();

		}

		db.close();

		return rItem;
	}

	public void handleAnswer(Context context, Question question, boolean isTrue, View view) {
		if (question.getId()!=-1){
			// The question's progress value is passed as the question type.
			boolean learned = recordAnswer(question.getId(), isTrue, question.getProgress());
			int score = 0;
			if (isTrue) {
				// update the training word item as learned
				TrainingItem item = TrainingDbHelper.getInstance(context).getItemById(question.getId());
				// The penalty is set only for a correct answer on an existing item that is not yet
				// memorized: 10 if this answer made the word learned, otherwise 0.
				if (item != null && !item.isMemorized()) {
					if (learned) {
						item.setMemorized(true);
						TrainingDbHelper.getInstance(context).updateItem(item);
						// show the learned message
						String langCode = AdScaffold.getAdConfig().getPrimaryLanguage().getCode();
						// Shows the word whose language code matches the primary language and
						// falls back to the second word.
						String toShowWord = langCode.equals(item.getLangCode1()) ? item.getWord1() : item.getWord2();
						AnimatedMessage.showTextWithSymbol(view, Strings.get(context, "learnedNewWordMes") + "\t- " + toShowWord, Icon.Like);
					}
					// add score for each question
					score += learned ? 10 : 0;
					question.setPenalty(score);
				}
			}
		}
	}

	/**
	 * update the record
	 */
	public void updateRecord(RecordItem item) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues vals = new ContentValues();

		vals.put("wordItemID", item.getWordItemId());

		vals.put("readingCounts", item.getReadingCounts().toString());

		vals.put("writingCounts", item.getWritingCounts().toString());

		vals.put("listeningCounts", item.getListeningCounts().toString());

		vals.put("speakingCounts", item.getSpeakingCounts().toString());

		vals.put("isLearned", item.isLearned());

		vals.put("lastAskingTime", item.getLastAskingTime());

		// Rewrites every stored column of the row whose id matches the item.
		db.update("recordItems", vals, " id = ?", new String[] { String.valueOf(item.getId()) });

		db.close();

	}

	/**
	 * Database "TrainingRecordDB", schema version 1.
	 */
	private RecordDatabase(Context context) {
		super(context, "TrainingRecordDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE recordItems ( id INTEGER PRIMARY KEY AUTOINCREMENT" // 0
				+ ", wordItemID INTEGER" // 1
				+ ", readingCounts TEXT" // 2
				+ ", writingCounts TEXT" // 3
				+ ", listeningCounts TEXT" // 4
				+ ", speakingCounts TEXT" // 5
				+ ", isLearned INTEGER" // 6
				+ ", lastAskingTime INTEGER" //7
				+ ", extIntColumn INTEGER" // 8
				+ ", extStrColumn TEXT" // 9
				+ ")");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
