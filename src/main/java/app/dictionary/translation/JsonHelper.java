/*
 * Converts JSON text into catalog and translation model objects. parseContent reads an "m" array
 * into WordEntry sections, each with an optional "t" part-of-speech number and a "d" array of
 * word/score pairs, and reads the optional "s" and "y" arrays into titles and subtitles.
 * parseTranslate turns each raw response token of a TranslationResult into one line of a
 * TranslationResult2. Each method catches JSONException, logs it and returns null instead of
 * throwing.
 */
package app.dictionary.translation;

import app.catalog.ItemDetails;
import app.catalog.LabelValue;
import app.catalog.WordEntry;
import app.listeners.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHelper
{
    /**
     * Absent "m", "s" or "y" keys leave those fields of the returned details unset. A JSON error
     * at this level, such as unparsable input or a section without "d", discards the whole result
     * and returns null.
     */
    public static ItemDetails parseContent(String value)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(value);
            ItemDetails details = new ItemDetails();

            if (jsonObject.has("m"))
            {
                JSONArray array = (JSONArray) jsonObject.get("m");

                int len = array.length();
                WordEntry[] lines = new WordEntry[len];
                JSONObject object;

                for (int i = 0; i < len; i++)
                {
                    lines[i] = new WordEntry();
                    object = (JSONObject) array.get(i);
                    // A missing "t" becomes part of speech 0, but "d" is required: get("d") throws
                    // when it is absent, which ends the whole parse.
                    lines[i].setPartOfSpeech(object.has("t") ? object.getInt("t") : 0);
                    // parseWordDataList catches its own errors and returns null, so one bad form
                    // list leaves that section's forms null while the other sections still parse.
                    lines[i].setForms(parseWordDataList((JSONArray) object.get("d")));
                }

                details.setSections(lines);
            }

            // parseStringList also returns null on its own failure, so bad titles do not abort the
            // sections already read.
            if (jsonObject.has("s"))
                details.setTitles(parseStringList((JSONArray) jsonObject.get("s")));

            if (jsonObject.has("y"))
                details.setSubtitles(parseStringList((JSONArray) jsonObject.get("y")));

            return details;
        }
        catch (JSONException e)
        {
            Logger.logError("JsonHelper.deserializeContent", e);
        }

        return null;
    }

    private static String[] parseStringList(JSONArray array)
    {
        try
        {
            int len = array.length();
            String[] lines = new String[len];

            for (int i = 0; i < len; i++)
                lines[i] = array.getString(i);

            return lines;
        }
        catch (JSONException e)
        {
            Logger.logError("JsonHelper.getStringList", e);
        }

        return null;
    }
    private static LabelValue[] parseWordDataList(JSONArray array)
    {
        try
        {
            int len = array.length();
            JSONObject keys;
            LabelValue[] wordData = new LabelValue[len];

            for (int i = 0; i < len; i++)
            {
                keys = (JSONObject) array.get(i);

                // "w" is required and "p" is optional, narrowed from double to float with 0.0f as
                // default; {"w":"run","p":0.25} gives a label "run" with value 0.25f.
                wordData[i] = new LabelValue
                        (
                                keys.getString("w"),
                                keys.has("p") ? (float) keys.getDouble("p") : 0.0f
                        );
            }

            return wordData;
        }
        catch (JSONException e)
        {
            Logger.logError("JsonHelper.getWordDataList", e);
        }

        return null;
    }

    /**
     * Returns null when there are no tokens or any token fails to parse. Each token is a separate
     * JSON response whose responseData.translatedText is appended in order, so two tokens holding
     * "Hola" and "mundo" give "Hola\nmundo".
     */
    static TranslationResult2 parseTranslate(TranslationResult result)
    {
        if (result.getTokens() == null || result.getTokens().length == 0)
            return null;

        try
        {
            TranslationResult2 translationResult = new TranslationResult2();

            translationResult.setSourceLanguage(result.getFromLanguage());
            translationResult.setTargetLanguage(result.getToLanguage());
            translationResult.setSourceText(result.getName());

            for (String token: result.getTokens())
            {
                JSONObject jsonObject = new JSONObject(token);
                jsonObject = jsonObject.getJSONObject("responseData");
                String translation = jsonObject.getString("translatedText");
                translationResult.appendTranslation(translation);
            }

            return translationResult;
        }
        catch (JSONException e)
        {
            Logger.logError("JsonHelper.readTranslate", e);
        }

        return null;
    }
}
