package com.bratenix.dictionarylibrary.training;

/**
 * Holds one word's answer history for each of the four question types, and whether the word is
 * learned.
 */
public class RecordItem {

	public boolean pending = false;
	
	/**
	 * -1 marks a record that has not been stored yet; RecordDatabase inserts such records instead
	 * of updating them.
	 */
	private int recordId = -1;
	
	private int wordItemId;

	private QuestionStats readingCounts;

	private QuestionStats writingCounts;

	private QuestionStats listeningCounts;

	private QuestionStats speakingCounts;

	private boolean learned;

	private int lastAskingTime;
	
	/**
	 * Leaves every QuestionStats null; the caller must set all four before use, as the database
	 * readers do.
	 */
	public RecordItem() {

	}

	/**
	 * Starts a new record with empty stats and the default id of -1, so it will be inserted.
	 */
	RecordItem(int wordItemID) {

		this.wordItemId = wordItemID;

		this.readingCounts = new QuestionStats();

		this.writingCounts = new QuestionStats();

		this.listeningCounts = new QuestionStats();

		this.speakingCounts = new QuestionStats();

	}

	/**
	 * @return the id
	 */
	public int getId() {
		return recordId;
	}

	/**
	 * @return the lastAskingTime in mins
	 */
	public int getLastAskingTime() {
		return lastAskingTime;
	}

	/**
	 * @return the listeningCounts
	 */
	public QuestionStats getListeningCounts() {
		return listeningCounts;
	}

	/**
	 * @return the readingCounts
	 */
	public QuestionStats getReadingCounts() {
		return readingCounts;
	}

	/**
	 * @return the speakingCounts
	 */
	public QuestionStats getSpeakingCounts() {
		return speakingCounts;
	}

	/**
	 * @return the wordItemID
	 */
	public int getWordItemId() {
		return wordItemId;
	}

	/**
	 * @return the writingCounts
	 */
	public QuestionStats getWritingCounts() {
		return writingCounts;
	}

	/**
	 * @return the isLearned
	 */
	public boolean isLearned() {
		return learned;
	}

	/**
	 * @param id the id to set
	 */
	void setId(int id) {
		this.recordId = id;
	}

	/**
	 * @param lastAskingTime the lastAskingTime to set
	 */
	public void setLastAskingTime(int lastAskingTime) {
		this.lastAskingTime = lastAskingTime;
	}

	/**
	 * @param isLearned the isLearned to set
	 */
	public void setLearned(boolean isLearned) {
		this.learned = isLearned;
	}

	/**
	 * @param listeningCounts the listeningCounts to set
	 */
	public void setListeningCounts(QuestionStats listeningCounts) {
		this.listeningCounts = listeningCounts;
	}

	/**
	 * @param readingCounts the readingCounts to set
	 */
	public void setReadingCounts(QuestionStats readingCounts) {
		this.readingCounts = readingCounts;
	}

	/**
	 * @param speakingCounts the speakingCounts to set
	 */
	public void setSpeakingCounts(QuestionStats speakingCounts) {
		this.speakingCounts = speakingCounts;
	}

	/**
	 * @param wordItemID the wordItemID to set
	 */
	public void setWordItemId(int wordItemID) {
		this.wordItemId = wordItemID;
	}

	/**
	 * @param writingCounts the writingCounts to set
	 */
	public void setWritingCounts(QuestionStats writingCounts) {
		this.writingCounts = writingCounts;
	}

}
