/*
 * Asks the user to install text-to-speech voice data for a given language and, on OK, starts the
 * TTS data install intent. Whatever the user chooses, the activity that opened the dialog is
 * finished afterwards.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;

import java.util.Locale;

import app.core.Strings;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.listeners.Logger;

public class VoiceDataDialog extends MessageDialog
{
    public VoiceDataDialog(Activity activity, String language)
    {
        super(activity.getApplicationContext(), 1);

        super.setTitle(Strings.get(context, "missingVoiceData"));
        // The display name follows the device's default locale. For example, "fr" appears as
        // "French" on an English device.
        super.setMessage(Strings.get(context, "missingVoiceDataMessage") + new Locale(language).getDisplayName());
        super.setOkText(Strings.get(context, "installVoiceData"));
        super.setOkIcon(Icon.Download);
        super.setListener((result) -> handleInstallChoice(activity, result));
    }

    private void handleInstallChoice(Activity activity, Result result)
    {
        if (result == Result.OK)
        {
            try {
                Intent intent = new Intent();
                intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                activity.startActivity(intent);
            } catch (Exception ex) {
                MessageDialog.showMessage(parentView, "Error!", "Text-to-speech engine settings cannot open.");
                Logger.logError("Settings.btnTtsSettings", ex);
            }
        }

        // close the activity in any case
        activity.finish();
    }
}
