/*
 * Holds one translation: the source text, the source and target languages, the accumulated
 * translation text, and type, bookmark and deleted flags. appendTranslation builds the text piece
 * by piece, and setTranslation replaces it outright.
 */
package app.dictionary.translation;

import app.language.Language;

public class TranslationResult2
{
    private String sourceText;
    /**
     * Starts empty so the first appended piece gets no leading newline.
     */
    private String translationText = "";
    private Language sourceLanguage;
    private Language targetLanguage;
    private int type;
    private boolean deleted = false;
    private boolean bookmarked;

    /**
     * Decodes three HTML entities (apostrophe, double quote and newline), then adds the piece on
     * its own line: "it&#39;s" followed by "ok" gives "it's\nok".
     */
    void appendTranslation(String value)
    {
        value = value.replace("&#39;", "'");
        value = value.replace("&quot;", "\"");
        value = value.replace("&#10;", "\n");

        if (!translationText.isEmpty())
            translationText += "\n";

        translationText += value;
    }

    public Language getSourceLanguage()
    {
        return sourceLanguage;
    }
    public String getSourceText()
    {
        return sourceText;
    }
    public int getType()
    {
        return type;
    }
    public Language getTargetLanguage() {
        return targetLanguage;
    }
    public String getTranslation()
    {
        return translationText;
    }
    public boolean isBookmarked()
    {
        return bookmarked;
    }
    public boolean isDeleted()
    {
        return deleted;
    }

    public void setBookmarked(boolean bookmarked)
    {
        this.bookmarked = bookmarked;
    }
    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public void setSourceLanguage(Language sourceLanguage)
    {
        this.sourceLanguage = sourceLanguage;
    }
    public void setSourceText(String sourceText)
    {
        this.sourceText = sourceText;
    }
    public void setType(int type)
    {
        this.type = type;
    }
    public void setTargetLanguage(Language targetLanguage) {
        this.targetLanguage = targetLanguage;
    }
    public void setTranslation(String translation)
    {
        this.translationText = translation;
    }
}
