/*
 * Sends each non-blank line of a text to the translation service over HTTP on a background task
 * and passes one TranslationResult to the listener. The result holds either every answer body in
 * line order or the exception that stopped the run, together with the text, languages and
 * suggestion flag. setResultListener must be called before show, because the callback calls the
 * listener without a null check.
 */
package app.dictionary.translation;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.config.R;
import app.language.Language;
import app.util.BackgroundTask;

/**
 * Asks the online translation service (its address is the translationServiceUrl setting) for each
 * line of a text and hands the JSON answers, one per line, to the result listener on the main
 * thread.
 */
class SuggestionList {

    interface ResultListener {
        void onResult(TranslationResult result);
    }

    /**
     * Read once, when the object is built.
     */
    private final String serviceUrl;
    private ResultListener resultListener;

    SuggestionList(Context context) {
        serviceUrl = context.getString(R.string.translationServiceUrl);
    }

    void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    void show(String text, Language from, Language to, boolean allowSuggestions) {
        new BackgroundTask().execute(
                () -> fetch(text, from, to, allowSuggestions),
                result -> resultListener.onResult((TranslationResult) result));
    }

    private TranslationResult fetch(String text, Language from, Language to, boolean allowSuggestions) {
        ArrayList<String> answers = new ArrayList<>();
        try {
            for (String token : text.split("\n")) {
                // Blank lines send no request, so "a\n\nb" gives two answers, not three.
                if (token.trim().isEmpty())
                    continue;
                // Only the line is URL-encoded (a space becomes '+'); the language codes go in as
                // they are, with an encoded separator between them.
                URL url = new URL(serviceUrl + "?q=" + URLEncoder.encode(token, "UTF-8")
                        + "&langpair=" + from.getCode() + "%7C" + to.getCode());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // getInputStream throws for HTTP error codes, which ends the whole run.
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads 4 KB at a time until read returns -1; the body is then decoded as
                    // UTF-8.
                    for (int n; (n = in.read(buffer)) > 0; )
                        body.write(buffer, 0, n);
                    answers.add(body.toString(StandardCharsets.UTF_8.name()));
                } finally {
                    // Disconnects after every line, whether it succeeded or failed.
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            // Answers already collected are dropped; the result has null answers and carries the
            // exception.
            return new TranslationResult(text, null, from, to, e, allowSuggestions);
        }
        return new TranslationResult(text, answers.toArray(new String[0]), from, to, null, allowSuggestions);
    }
}
