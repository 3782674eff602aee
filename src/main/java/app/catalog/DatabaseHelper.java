/*
 * Looks up dictionary data stored as line-based text assets: each lookup opens a file through
 * openAsset, scans it line by line for the first (or every) line with a given prefix such as
 * "word|" or "id#", and splits the match on '|', '#' or '='. getWordHeader produces a CatalogItem
 * whose source and alternate-source codes, icon name and name then locate the JSON content line
 * read by getWordContent. getRandomWordContent, getTrainingWordContent and getWordContentFor chain
 * these two steps. File names come from MerFileNames and word normalization from PrefixUtil. A
 * missing asset or an exception yields null (or "" for phonetics), with the exception sent to
 * Logger.
 */
package app.catalog;

import android.content.Context;

import com.bratenix.dictionarylibrary.training.TrainingItem;

import lorvilin.IrregularVerb;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import app.language.Language;

import app.core.TextUtils2;

import app.listeners.Logger;

import app.dictionary.translation.JsonHelper;

public abstract class DatabaseHelper {

    /**
     * Shared by getRandomWordContent, which reseeds it from System.nanoTime on each call, and
     * getTrainingWordContent, which uses it for a coin flip on translation direction.
     */
    public static final Random random = new Random();

    /**
     * Performs the full getWordHeader scan, so calling this and then getWordHeader reads the asset
     * twice.
     */
    public static boolean hasWordHeader(Context context, String word, Language lang1, Language lang2) {
        return getWordHeader(context, word, lang1, lang2) != null;
    }

    /**
     * Returns "der ", "die " or "das " (trailing space included) for a gender code m, f or n in
     * the second '|' field of the matching line. Returns null for empty input, a missing file, no
     * match, an exception or any other code.
     */
    public static String getDeArticle(Context context, String word){
        if (word == null || word.isEmpty()) return null;
        String art = null;

        // Lowercases with the German locale, so "Haus" searches for "haus|".
        word = word.toLowerCase(new Locale("de"));

        // The trailing '|' anchors the match to the whole first field: "haus|" does not match a
        // line beginning "hausboot|".
        String search = word + "|";
        try{
            String fileName = MerFileNames.fileNameFor(search, "de");

            InputStream inputStream = openAsset(context, "Database/deart/" + fileName);
            if (inputStream == null) return null;

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line = null;
            while ((line = bufferedReader.readLine()) != null){
                if (line.startsWith(search)) {
                    art = TextUtils2.splitByChar(line, '|')[1];
                    break;
                }
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getDeArt", exception);
            art = null;
        }

        if (art == null) return art;

        switch (art){
            case "m":
                art = "der ";
                break;
            case "f":
                art = "die ";
                break;
            case "n":
                art = "das ";
                break;
            default:
                art = null;
                break;
        }

        return art;
    }

    /**
     * Uses the same Database/deart files and "word|" prefix as getDeArticle, but returns the
     * entire matching line rather than one field, leaving parsing to the caller. Returns null on
     * empty input, a missing file, no match or an exception.
     */
    public static String getDePlural(Context context, String word){
        if (word == null || word.isEmpty()) return null;
        String plural = null;

        word = word.toLowerCase(new Locale("de"));

        String search = word + "|";
        try{
            String fileName = MerFileNames.fileNameFor(search, "de");

            InputStream inputStream = openAsset(context, "Database/deart/" + fileName);
            if (inputStream == null) return null;

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line = null;
            while ((line = bufferedReader.readLine()) != null){
                if (line.startsWith(search)) {
                    plural = line;
                    break;
                }
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getDePlural", exception);
            plural = null;
        }

        return plural;
    }

    /**
     * Any failure, such as a path absent from the app's assets, is swallowed and reported as null,
     * so callers check for null instead of catching. The caller owns the returned stream and
     * closes it.
     */
    public static InputStream openAsset(Context context, String fileName){
        InputStream inputStream = null;
        try{
            inputStream = context.getAssets().open(fileName);
        }
        catch (Exception exception){
            inputStream = null;
        }

        return inputStream;
    }

    /**
     * Builds one IrregularVerb per non-empty line of Database/irre.mer from its '|'-separated
     * fields, in file order. Returns null rather than a partial list if the asset is missing or
     * any line throws.
     */
    public static ArrayList<IrregularVerb> getLorviLin(Context context){
        String fileName = "Database/irre.mer";
        ArrayList<IrregularVerb> lorviLin = new ArrayList<>();
        try{
            InputStream inputStream = openAsset(context, fileName);
            if (inputStream == null) return null;

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line = null;
            while ((line = bufferedReader.readLine()) != null){
                // Blank lines, such as a trailing newline at the end of the file, are skipped.
                if (!line.isEmpty()){
                    lorviLin.add(new IrregularVerb(TextUtils2.splitByChar(line, '|')));
                }
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();

            return lorviLin;
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getLorviLin", exception);
            return null;
        }
    }

    /**
     * Transcribes a phrase word by word. The text is lowercased with the language's locale and
     * split on single spaces; each token is stripped of edge punctuation and looked up, and the
     * results are rejoined with single spaces, so "Hello, world" is looked up as "hello" and
     * "world". word must be non-null, since it is lowercased before any check.
     */
    public static String getPhonetic(Context context, String word, Language language) {
        word = word.toLowerCase(language.getLocale());
        String sentenceSeparator = " ";
        String[] words = TextUtils2.splitByChar(word, sentenceSeparator.charAt(0));
        for (int i = 0; i < words.length; i++) {
            words[i] = TextUtils2.trimChars(words[i], TextUtils2.PUNCTUATION_CHARS);
            words[i] = getPhoneticWord(context, words[i], language.getCode());
        }

        if (words.length == 1) {
            return words[0];
        }

        StringBuilder result = new StringBuilder();
        // Separators go only between tokens, so there is no trailing space. An empty token from
        // two adjacent spaces becomes "", but its separators remain.
        for (int i = 0; i < words.length; i++) {
            result.append(words[i]);
            if (i < words.length - 1) {
                result.append(sentenceSeparator);
            }
        }

        return result.toString();
    }

    /**
     * Returns field 1 of the line starting "word|" in Database/pho<isoCode>/. When the file has no
     * such line it returns the word itself, and for empty input, a missing file or an exception it
     * returns "".
     */
    private static String getPhoneticWord(Context context, String word, String isoCode){
        if (word == null || word.isEmpty()) return "";

        // the word itself is returned when no phonetic entry exists
        String phonetic = word;
        String search = word + "|";
        try{
            // The file is chosen from the bare word, while the scan uses the '|'-terminated
            // prefix.
            String fileName = MerFileNames.fileNameFor(word, isoCode);

            InputStream inputStream = openAsset(context,"Database/pho" + isoCode + "/" + fileName);
            if (inputStream == null) return "";

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = bufferedReader.readLine()) != null){
                if (line.startsWith(search)) {
                    phonetic = TextUtils2.splitByChar(line, '|')[1];
                    break;
                }
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getPhoneticWord", exception);
            phonetic = "";
        }

        return phonetic;
    }

    /**
     * Starts at a random line of Database/trai.mer and returns the content of the first line from
     * there onward whose word resolves to a header and content. Returns null if none does before
     * the end of the file, if the asset is missing, or if parsing throws.
     */
    public static ItemDetails getRandomWordContent(Context context){
        int totalRecords = 34;


        random.setSeed(System.nanoTime());
        // With totalRecords 34, lineIndex is drawn from 0 to 33.
        int lineIndex = random.nextInt(totalRecords);

        try{

            InputStream inputStream = openAsset(context, "Database/trai.mer");
            if (inputStream == null) return null;

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            int curLine = lineIndex;
            ItemDetails itemDetails = null;

            //NOTE: Pick a random item and check the details. Until one is found, continue selecting.

            while ((line = bufferedReader.readLine()) != null){

                if (--curLine < 0){ // search for line number
                    // The part after '#' is split on '|' into two "code=word" pairs. For example,
                    // "id#en=house|de=Haus" gives languages en and de with words house and Haus.
                    line = TextUtils2.splitByChar(line, '#')[1];
                    String[] line1 = TextUtils2.splitByChar(line, '|');
                    String[] word1 = TextUtils2.splitByChar(line1[0], '=');
                    String[] word2 = TextUtils2.splitByChar(line1[1], '=');
                    Language lang1;
                    Language lang2;
                    String word;
                    // The coin flip chooses the translation direction, so the same line can yield
                    // either language as the source.
                    if (random.nextInt(2) == 0){
                        lang1 = new Language(word1[0]);
                        lang2 = new Language(word2[0]);
                        word = word1[1];
                    }
                    else{
                        lang1 = new Language(word2[0]);
                        lang2 = new Language(word1[0]);
                        word = word2[1];
                    }

                    // A null header makes getWordContent return null, so the loop moves on to the
                    // next line.
                    CatalogItem wordItem = getWordHeader(context, word, lang1, lang2);

                    itemDetails = getWordContent(context, wordItem);

                    if (itemDetails != null){
                        break;
                    }
                }
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();

            return itemDetails;
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getRandomWordContent", exception);
            return null;
        }
    }

    /**
     * Shows content for a training pair. A null item falls back to a random entry; otherwise one
     * side of the pair is looked up, and if that does not resolve, random content is used instead.
     */
    public static ItemDetails getTrainingWordContent(Context context, TrainingItem trainingItem) {
        if (trainingItem == null){
            return getRandomWordContent(context);
        }

        Language from, to;
        String search;

        // When word2 is null the first direction is forced, so word2 is never searched as null.
        if (random.nextInt(2) == 0 || trainingItem.getWord2() == null){
            from = new Language(trainingItem.getLangCode1());
            to = new Language(trainingItem.getLangCode2());
            search = trainingItem.getWord1();
        }
        else{
            from = new Language(trainingItem.getLangCode2());
            to = new Language(trainingItem.getLangCode1());
            search = trainingItem.getWord2();
        }

        // getWordHeader returns null on a null or empty search, so a missing word1 also leads to
        // the random fallback.
        CatalogItem wordItem = getWordHeader(context, search, from, to);
        ItemDetails itemDetails = getWordContent(context, wordItem);
        if (itemDetails == null){
            itemDetails = getRandomWordContent(context);
        }

        return itemDetails;
    }

    /**
     * Returns the first line of the word's sample file that starts with "langCode#", wrapped in a
     * HashedPair. Returns null if the file is missing, no line matches, or an exception occurs.
     */
    public static HashedPair getSentence(Context context, String word, String langCode) {
        try {
            InputStream inputStream = openAsset(context, MerFileNames.samplePath(word, langCode));
            if (inputStream == null) return null;

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            String search = langCode + "#";
            HashedPair sentence = null;

            while ((line = bufferedReader.readLine()) != null){
                if (line.startsWith(search)){
                    sentence = new HashedPair(line);
                    break;
                }
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();

            return sentence;
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getSentence", exception);
            return null;
        }
    }

    /**
     * Collects every header line starting with the simplified word, with no '|' anchor, so "bank"
     * also matches lines starting "banking|". An empty list means the file exists but nothing
     * matches; null means the file is missing or unreadable.
     */
    public static ArrayList<CatalogItem> getSimilars(
            Context context,
            String word,
            Language lang1,
            Language lang2) {
        String simpleWord = PrefixUtil.toSimpleWord(word);
        // The file is chosen by the simplified word and the source language, the directory by the
        // language pair.
        String fileName = MerFileNames.fileNameFor(simpleWord, lang1.getCode());
        String filePath = MerFileNames.headersPath(lang1.getCode(), lang2.getCode(), fileName);

        ArrayList<CatalogItem> wordItems = new ArrayList<>();
        try{
            InputStream inputStream = openAsset(context, filePath);
            if (inputStream == null) return null;

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = bufferedReader.readLine()) != null){
                if (line.startsWith(simpleWord)){
                    wordItems.add(new CatalogItem(line, lang1, lang2));
                }
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();

            return wordItems;
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getSimilars", exception);
            return null;
        }
    }

    /**
     * Returns the whole first line of Database/trai.mer beginning "itemId#", or null when absent.
     * The '#' keeps id 1 from matching a line for id 12.
     */
    public static String getTrainingItemLine(Context context, String itemId){
        try{
            InputStream inputStream = openAsset(context, "Database/trai.mer");
            if (inputStream == null) return null;

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            String search = itemId + "#";
            String lineTrue = null;
            while ((line = bufferedReader.readLine()) != null){
                if (line.startsWith(search)){
                    lineTrue = line;
                    break;
                }
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();

            return lineTrue;
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getTrainingItemLine", exception);
            return null;
        }
    }

    /**
     * Fetches lines for several ids in one pass. Lines come back in file order, not in itemIds
     * order, and ids with no line are simply absent from the result. An id repeated in itemIds
     * leaves one prefix after its line matches, so the scan reads on to the end unless another
     * line matches it.
     */
    public static ArrayList<String> getTrainingItemLines(Context context, String[] itemIds){
        ArrayList<String> lines = new ArrayList<>();
        try{
            InputStream inputStream = openAsset(context, "Database/trai.mer");
            if (inputStream == null) return null;

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            ArrayList<String> itemIdList = new ArrayList<>();
            for (String itemId: itemIds){
                itemIdList.add(itemId + "#");
            }

            while ((line = bufferedReader.readLine()) != null){
                for (int i=0; i<itemIdList.size(); i++){
                    if (line.startsWith(itemIdList.get(i))){
                        lines.add(line);
                        // The removal is followed immediately by break, so the index shift never
                        // skips an element.
                        itemIdList.remove(i);
                        break;
                    }
                }
                // With an empty itemIds array this exits after reading the first line and returns
                // an empty list.
                if (itemIdList.size() == 0){
                    break;
                }
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();

            return lines;
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getTrainingItemLines", exception);
            return null;
        }
    }

    /**
     * Resolves a header to its parsed content. The content file path is built from the item's
     * source and alternate-source codes and its icon name, and the line starting "name#" carries
     * JSON after that prefix. Returns null for a null item, a missing file, no matching line, a
     * null parse result or an exception.
     */
    public static ItemDetails getWordContent(Context context, CatalogItem wordItem) {
        if (wordItem == null) return null;

        String filePath = MerFileNames.contentPath(
                wordItem.getSource().getCode(),
                wordItem.getAltSource().getCode(),
                wordItem.getIconName());

        String search = wordItem.getName() + "#";

        try{
            InputStream stream = openAsset(context, filePath);
            if (stream == null) return null;

            InputStreamReader reader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(reader);

            ItemDetails details = null;
            String line;
            while ((line = bufferedReader.readLine()) != null){
                if (line.startsWith(search)){
                    // The substring drops the "name#" prefix so only the JSON payload reaches the
                    // parser.
                    details = JsonHelper.parseContent(line.substring(search.length()));
                    if (details != null){
                        // Links the details back to the header they were read for, so callers
                        // receive both.
                        details.setItem(wordItem);
                    }
                    // The loop breaks even when the parse fails, so only the first matching line
                    // is considered.
                    break;
                }
            }

            bufferedReader.close();
            reader.close();
            stream.close();

            return details;
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getWordContent", exception);
            return null;
        }
    }

    public static ItemDetails getWordContentFor(Context context, String word, Language lang1, Language lang2){
        CatalogItem wordItem = DatabaseHelper.getWordHeader(context, word, lang1, lang2);
        ItemDetails itemDetails = getWordContent(context, wordItem);
        return itemDetails;
    }

    /**
     * Finds the single header line for a word. The input is simplified with PrefixUtil to choose
     * the file and to form the "simple|" prefix, and the first accepted line among those with that
     * prefix wins. Returns null when no line is accepted.
     */
    public static CatalogItem getWordHeader(Context context, String search, Language lang1, Language lang2) {
        if (search == null || search.isEmpty()) return null;

        String simpleWord = PrefixUtil.toSimpleWord(search);
        String fileName = MerFileNames.fileNameFor(simpleWord, lang1.getCode());
        String filePath = MerFileNames.headersPath(lang1.getCode(), lang2.getCode(), fileName);

        CatalogItem wordItem;
        String lowerWord = search.toLowerCase(lang1.getLocale());
        // True when simplification yields exactly the lowercased input.
        boolean startsWith = lowerWord.equals(simpleWord);
        search = simpleWord + "|";
        try{
            InputStream stream = openAsset(context, filePath);
            if (stream == null) return null;

            InputStreamReader reader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(reader);

            String line;
            wordItem = null;
            while ((line = bufferedReader.readLine()) != null){
                if (!line.startsWith(search)) continue;

                // For such words, a line whose second field is "#" is accepted without comparing
                // text.
                if (startsWith && line.startsWith(search + "#|")){
                    wordItem = new CatalogItem(line, lang1, lang2);
                    break;
                }

                // Field 1 is compared after lowercasing both sides with the source locale, so the
                // input "Haus" matches a stored "haus".
                String word = TextUtils2.splitByChar(line, '|')[1];
                word = word.toLowerCase(lang1.getLocale());
                if (word.equals(lowerWord)) {
                    wordItem = new CatalogItem(line, lang1, lang2);
                    break;
                }
            }

            bufferedReader.close();
            reader.close();
            stream.close();

            return wordItem;
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getWordHeader", exception);
            return null;
        }
    }

    /**
     * Package-private. Runs the same unanchored prefix scan as getSimilars, but returns null first
     * for null or empty input.
     */
    static ArrayList<CatalogItem> getWordHeaders(Context context, String word, Language lang1, Language lang2) {
        if (word == null || word.isEmpty()) return null;

        String simpleWord = PrefixUtil.toSimpleWord(word);
        String fileName = MerFileNames.fileNameFor(simpleWord, lang1.getCode());
        String filePath = MerFileNames.headersPath(lang1.getCode(), lang2.getCode(), fileName);

        ArrayList<CatalogItem> wordItems = new ArrayList<>();
        try{
            InputStream inputStream = openAsset(context, filePath);
            if (inputStream == null) return null;

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = bufferedReader.readLine()) != null){
                if (line.startsWith(simpleWord)){
                    wordItems.add(new CatalogItem(line, lang1, lang2));
                }
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();

            return wordItems;
        }
        catch (Exception exception){
            Logger.logError("DatabaseHelper.getWordHeaders", exception);
            return null;
        }
    }
}
