/*
 * Gathers the drawable resource ids the app uses into named int constants, grouped by where they
 * appear: the two main menu tabs, the lesson stages and the notifications. Callers refer to these
 * names rather than to the generated resource ids.
 */
package app.images;

import app.config.R;

/**
 * Drawables of the menus, lesson stages and notifications.
 */
public final class ImageRes {
    // main menu, Lists tab
    public static final int DICTIONARY = R.drawable.menu_dictionary;
    /**
     * The Lists tab entries use upper-case names, while the groups below use camel case; all of
     * them are plain int resource ids.
     */
    public static final int TRANSLATOR = R.drawable.menu_translator;
    public static final int FAVORITES = R.drawable.menu_favorites;
    public static final int HISTORY = R.drawable.menu_history;
    public static final int PHRASES = R.drawable.menu_phrases;
    public static final int VERBS = R.drawable.menu_verbs;
    public static final int AUDIO_PLAYER = R.drawable.menu_audio_player;
    public static final int EXPORT = R.drawable.menu_export;
    public static final int IMPORT = R.drawable.menu_import;
    public static final int WORD_LISTS = R.drawable.menu_word_lists;

    // main menu, Practice tab
    public static final int test = R.drawable.practice_test;
    /**
     * Each Practice tab entry here is a separate drawable from the lesson stage icon with a
     * similar name below, such as test and testIcon.
     */
    public static final int writingTest = R.drawable.practice_writing_test;
    public static final int wordFilling = R.drawable.practice_word_filling;
    public static final int listeningTest = R.drawable.practice_listening_test;
    public static final int listeningWriting = R.drawable.practice_listening_writing;
    public static final int speakingTest = R.drawable.practice_speaking_test;
    public static final int dualGame = R.drawable.practice_dual_game;
    public static final int matchingGame = R.drawable.practice_matching_game;
    public static final int trueFalse = R.drawable.practice_true_false;
    public static final int fallGame = R.drawable.practice_fall_game;
    public static final int findWord = R.drawable.practice_find_word;
    public static final int gapFilling = R.drawable.practice_gap_filling;
    public static final int flashcard = R.drawable.practice_flashcard;

    // lesson stages
    public static final int flashcardIcon = R.drawable.stage_flashcard;
    /**
     * Stage icons go with the lesson stages, such as the listening and spelling stages.
     */
    public static final int testIcon = R.drawable.stage_test;
    public static final int fillWordIcon = R.drawable.stage_fill_word;
    public static final int spellingIcon = R.drawable.stage_spelling;
    public static final int writingIcon = R.drawable.stage_writing;
    public static final int readingIcon = R.drawable.stage_reading;
    public static final int gapFillIcon = R.drawable.stage_gap_fill;
    public static final int sentenceIcon = R.drawable.stage_sentence;
    public static final int speechIcon = R.drawable.stage_speech;

    // notifications
    public static final int icon = R.drawable.icon;
    public static final int favorite = R.drawable.notify_favorite;
    public static final int icPrevious = R.drawable.notify_previous;
    public static final int icPause = R.drawable.notify_pause;
    public static final int icPlay = R.drawable.notify_play;
    public static final int icNext = R.drawable.notify_next;
    public static final int icNotification = R.drawable.notify_icon;
}
