/*
 * Turns a sound's description into newline-separated text and parses it back. Only the name,
 * source type and ids survive the round trip; text, translation and language are filled in
 * afterwards. The word list is stored and returned as given.
 */
package app.sounds;

import java.util.ArrayList;

/**
 * The words one sound was made from: its name, the source of the words (0 training list, 1
 * phrases, 2 favourites) and the words. Saved beside the sound as the name, the source type and
 * one word id a line; the text of a word is looked up again by its id when shown.
 */
public class SoundInfo {

    private final String name;
    private final int sourceType;
    private final ArrayList<WordEntry> words;

    public SoundInfo(String name, int sourceType, ArrayList<WordEntry> words) {
        this.name = name;
        this.sourceType = sourceType;
        this.words = words;
    }

    public static SoundInfo parse(String text) {
        // Trimming first drops a trailing newline, so no empty last line is read as an id.
        // "Verbs\n0\n12\n40" gives name "Verbs", type 0 and ids 12 and 40.
        String[] lines = text.trim().split("\n");
        ArrayList<WordEntry> words = new ArrayList<>();
        // Lines from index 2 on are ids; a line that is not a number throws NumberFormatException.
        for (int i = 2; i < lines.length; i++) {
            words.add(new WordEntry(Integer.parseInt(lines[i].trim())));
        }
        // Text with fewer than two lines throws ArrayIndexOutOfBoundsException here.
        return new SoundInfo(lines[0], Integer.parseInt(lines[1].trim()), words);
    }

    public String getContent() {
        // Writes exactly what parse reads: the name, the type, then one id per line, with no
        // trailing newline.
        StringBuilder builder = new StringBuilder(name).append('\n').append(sourceType);
        for (WordEntry word : words) {
            builder.append('\n').append(word.getId());
        }
        return builder.toString();
    }

    public String getName() {
        return name;
    }

    public int getSourceType() {
        return sourceType;
    }

    public ArrayList<WordEntry> getWords() {
        return words;
    }

    public static class WordEntry {
        private final int id;
        private String text;
        private String translation;
        private String language;

        public WordEntry(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTranslation() {
            return translation;
        }

        public void setTranslation(String translation) {
            this.translation = translation;
        }

        public String getLanguage() {
            return language;
        }

        public void setSourceLanguage(String language) {
            this.language = language;
        }
    }
}
