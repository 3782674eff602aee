/*
 * Shows prompts for microphone and speech problems, anchored to a given view. ensureMicPermission
 * checks the RECORD_AUDIO permission and either requests it or, once a request was made before,
 * shows a dialog whose OK button opens the app's system settings. showTtsError turns a
 * SpeechRecognizer error code, or the extra codes 64 and 65, into a message. That message is shown
 * either as a short animated snackbar or as a dialog whose OK action opens the Google TTS engine's
 * settings or its store page.
 */
package app.listeners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;

import app.core.Strings;
import app.icons.Icon;

public abstract class SpeechDialogs {

    /**
     * Returns true only when recording may start now. False means a request or dialog is under way
     * and the caller must try again later, since the grant arrives asynchronously.
     */
    public static boolean ensureMicPermission(Activity activity, View view) {
        // Permissions are auto-granted for API < 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Check if the microphone permission is already granted - API >=23
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
            // After a permanent denial the system shows no rationale and ignores new requests, so
            // the saved flag is what sends every call after the first request to the settings
            // dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.RECORD_AUDIO) || prefs.getBoolean("micPermRequested", false)) {
                final MessageDialog mDialog = new MessageDialog(activity.getApplicationContext());
                mDialog.setTitle(Strings.get(activity.getApplicationContext(), "micPermTitle"));
                mDialog.setMessage(Strings.get(activity.getApplicationContext(), "micPermMessage"));
                mDialog.setOkIcon(Icon.Settings);
                mDialog.setOkText(Strings.get(activity.getApplicationContext(), "title_activity_settings"));
                mDialog.setListener(r->openAppSettings(activity,r));
                mDialog.show(view);
            } else {
                // Permission is not granted, request it from the user
                prefs.edit().putBoolean("micPermRequested", true).apply();
                // The flag is written before asking so that the next call, whatever the answer,
                // takes the dialog branch; request code 1 identifies this request in the
                // activity's result callback.
                ActivityCompat.requestPermissions(activity
                        , new String[]{Manifest.permission.RECORD_AUDIO}
                        , 1
                );
            }
            return false;
        }
        return true;
    }

    private static void openAppSettings(Activity activity, MessageDialog.Result r) {
        if (r == MessageDialog.Result.OK) {
            Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            myIntent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(myIntent);
        }
    }

    /**
     * Opens the system app-details page of the Google TTS package, only when OK was chosen.
     */
    private static void openTtsSettings(Activity activity, MessageDialog.Result r) {
        if (r == MessageDialog.Result.OK) {
            Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            myIntent.setData(Uri.parse("package:" + "com.google.android.tts"));
            activity.startActivity(myIntent);
        }
    }

    /**
     * Opens the Google TTS store page through a market URI; when no app can handle it, the
     * exception is caught and a snackbar is shown instead.
     */
    private static void openPlayStore(Activity activity, View view, MessageDialog.Result r) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts")));
        } catch (android.content.ActivityNotFoundException anfe) {
            AnimatedMessage.showTextWithSymbol(view, "Play Store is not installed on device!", Icon.Exclamation);
        }
    }


    /**
     * Returns true for a snackbar and false for a dialog. Network, server and unsupported-language
     * errors and unknown codes give a snackbar; the permission error, 64, 65, and an unavailable
     * language on a device with a recognition service give a dialog.
     */
    public static boolean showTtsError(Activity activity, View view, int errorCode) {
        String msg;
        boolean showSnack = false;
        Context context = activity.getApplicationContext();
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_SERVER: msg = Strings.get(context, "pcic"); showSnack = true; break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: msg = Strings.get(context, "errorAudio"); break;
            case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED: msg = Strings.get(context, "pcic"); showSnack = true; break;
            case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE:
                // Without any recognition service, an unavailable language is handled like a
                // network error.
                if(!SpeechRecognizer.isRecognitionAvailable(context)){
                    msg = Strings.get(context, "pcic"); showSnack = true;
                } else {
                    msg = Strings.get(context, "errorAudio");
                }
                break;
            // 64 and 65 are reported by SpeechRecognizerHelper
            case 64: msg = "The default Speech Recognizer Service is a private service.\nIt does not allow to use from 3rd-party apps.\nPlease install \"Google Speech Recognition Synthesis\" app to use this feature.";
                break;
            // 65 comes from SpeechRecognizerHelper.startListening when no recognition service
            // exists.
            case 65: msg = Strings.get(context, "speechRecMessage"); break;
            default: msg = Strings.get(context, "pta"); showSnack = true; break;
        }
        if(showSnack) {
            AnimatedMessage.showTextWithDuration(view,msg,Icon.Exclamation,3000);
        } else {
            MessageDialog dialog;
            // 9 and 13 are SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS and
            // ERROR_LANGUAGE_UNAVAILABLE, so they lead to the TTS settings, while 64 and 65 offer
            // installing the Google engine.
            if(errorCode==9 || errorCode==13) {
                dialog = new MessageDialog(activity.getApplicationContext(),1);
                dialog.setMessage(msg);
                dialog.setOkIcon(Icon.Settings);
                dialog.setOkText("Google TTS settings");
                dialog.setListener(r->openTtsSettings(activity,r));
                dialog.show(view);
            } else {
                dialog = new MessageDialog(activity.getApplicationContext(),1);
                dialog.setMessage(msg);
                dialog.setOkText("Install Google TTS engine");
                dialog.setOkIcon(Icon.Download);
                dialog.setListener(r -> openPlayStore(activity,view,r));
                dialog.show(view);
            }
        }
        return showSnack;
    }

}
