/*
 * Wraps one SpeechRecognizer to listen in a chosen locale and report through RecognitionCallback.
 * startListening marks a session active and sends onSpeechStart, and the recognizer's listener
 * then delivers either results, which end the session, or errors. No-match, speech-timeout and
 * audio errors restart listening after 500 ms on the main thread, while other errors are reported
 * and end the session. The listening flag keeps start and end callbacks paired, and ignoreErrors
 * lets cancel and destroy swallow the next error or pending restart.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Locale;

public class SpeechRecognizerHelper {

    public interface RecognitionCallback {

        void onResults(ArrayList<String> results);
        void onError(int errorCode);
        void onSpeechStart();
        void onSpeechEnd();

    }

    private final Context context;
    private final RecognitionCallback callback;
    private final SpeechRecognizer recognizer;
    private final Handler handler;

    private Locale locale;
    private boolean listening = false;
    private long lastStartTime;
    private Intent recognizerIntent;
    /**
     * Set by cancel and destroy, cleared by startListening, and consumed by whichever of the next
     * error or scheduled restart sees it first.
     */
    private boolean ignoreErrors = false;

    public SpeechRecognizerHelper(Context context
            , Locale locale
            , RecognitionCallback callback) {
        this.context = context;
        this.locale = locale;
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper());
        this.recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        this.recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onBeginningOfSpeech() {
                if(!listening) {
                    listening = true;
                    callback.onSpeechStart();
                }
            }
            @Override
            public void onBufferReceived(byte[] buffer) {}
            @Override
            public void onEndOfSpeech() {
                if(listening) {
                    listening = false;
                    callback.onSpeechEnd();
                }
            }
            @Override
            public void onError(int error) {
                // Drops the first error that follows cancel or destroy, so it neither reaches the
                // callback nor restarts listening.
                if(ignoreErrors) {
                    ignoreErrors = false;
                    return;
                }
                long elapsed = System.currentTimeMillis() - lastStartTime;
                // A no-match within 500 ms of starting and any ERROR_CLIENT are dropped without a
                // restart; for example, a NO_MATCH 300 ms after start does nothing, while one at
                // 800 ms restarts.
                if((elapsed < 500 && error == SpeechRecognizer.ERROR_NO_MATCH)
                    || error == SpeechRecognizer.ERROR_CLIENT)
                    return;
                if(error==SpeechRecognizer.ERROR_NO_MATCH
                        || error==SpeechRecognizer.ERROR_SPEECH_TIMEOUT
                        || error==SpeechRecognizer.ERROR_AUDIO) {
                    scheduleRestart();
                } else {
                    callback.onError(error);
                    // The callback gets the error first, then onSpeechEnd if a session was still
                    // marked active.
                    stopListening();
                }
            }
            @Override
            public void onEvent(int eventType, Bundle params) {}
            @Override
            public void onPartialResults(Bundle partialResults) {}
            @Override
            public void onReadyForSpeech(Bundle params) {}
            @Override
            public void onResults(Bundle results) {
                // An empty or missing list is not delivered, but the session still ends, and no
                // restart is scheduled until startListening is called again.
                ArrayList r = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (r != null && !r.isEmpty()) {
                    callback.onResults(r);
                }
                stopListening();
            }
            @Override
            public void onRmsChanged(float rms) {}
        });
    }

    private void createRecognizerIntent() {
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,context.getPackageName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toLanguageTag());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
    }

    /**
     * Runs on the main looper after the delay; a cancel in between leaves ignoreErrors set, so the
     * restart is skipped and the flag cleared.
     */
    private void restartIfNeeded() {
        if (ignoreErrors) {
            ignoreErrors = false;
        } else {
            startListening();
        }
    }

    private void scheduleRestart() {
        handler.postDelayed(() -> restartIfNeeded(), 500);
    }

    public void cancel() {
        ignoreErrors = true;
        if(recognizer!=null) {
            recognizer.cancel();;
        }
    }

    public void destroy() {
        ignoreErrors = true;
        if(recognizer!=null) {
            try{
                recognizer.destroy();
            } catch (Exception ex) {
                Logger.logError("SpeechRecognizerHelper.destroy",ex);
            }
        }
    }

    public void setLocale(Locale newLocale) {
        // Compares references, so an equal Locale in a new instance still rebuilds the intent and
        // restarts; ignoreErrors is cleared after cancel so that the scheduled restart is not
        // skipped.
        if(locale!=newLocale) {
            locale = newLocale;
            // recreate recognizer intent with new locale
            cancel();createRecognizerIntent();
            ignoreErrors=false;
            scheduleRestart();
        }
    }

    /**
     * listening is set before starting so that the recognizer's onBeginningOfSpeech does not send
     * onSpeechStart a second time; a SecurityException from the service is reported as 64 and
     * leaves the session inactive.
     */
    public void startListening() {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            // 65: speech recognition is not available on the device
            callback.onError(65);
            return;
        }
        // reuse the recognizer intent if already created
        if(recognizerIntent==null) {
            createRecognizerIntent();
        }
        ignoreErrors = false;
        listening = true;
        lastStartTime = System.currentTimeMillis();
        try {
            recognizer.startListening(recognizerIntent);
            callback.onSpeechStart();
        } catch (SecurityException ex) {
            listening = false;
            // 64: the recognizer service refused access
            callback.onError(64);
            Logger.logError("SpeechRecognizerHelper.startRecognition",ex);
        }
    }

    public void stopListening() {
        // Acts only on an active session, so onSpeechEnd is not sent twice when onEndOfSpeech
        // already ended it.
        if(!listening) return;
        recognizer.stopListening();
        listening = false;
        callback.onSpeechEnd();
    }

}
