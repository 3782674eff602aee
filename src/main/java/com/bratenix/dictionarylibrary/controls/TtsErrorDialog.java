/*
 * Turns a failed text-to-speech result into a message dialog whose main button opens a help video,
 * and for two failure kinds adds a button that leads to the fix. The static show method filters
 * out success and an unopened engine, fills in title and message, and adds the extra button only
 * when an Activity is given, since the launch handlers start activities through that stored
 * Activity. Both install handlers dismiss the dialog before launching and report launch failures
 * on parentView.
 */
package com.bratenix.dictionarylibrary.controls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.dialog.MessageDialog;
import app.dialog.AnimatedMessage;

import app.base.AdScaffold;

import app.icons.Icon;
import app.icons.IconLabelButton;

import app.core.Strings;

import app.listeners.Logger;
import app.listeners.TtsHelper;

public class TtsErrorDialog extends MessageDialog {
    private final String helpVideoUrl = "https://www.youtube.com/watch?v=5oXOMJC-rQQ";

    /**
     * Set only in show when a non-null Activity is passed; the install handlers and the help video
     * action all start activities through it.
     */
    private Activity activity;

    // =========================
    // Install Missing Voice Data (LANG_MISSING_DATA)
    // =========================
    private void addInstallDataButton() {
        if (activity == null) {
            return;
        }

        LinearLayout.LayoutParams btnParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        // Full-width button with side margins of twice the dialog padding and a bottom margin of
        // four times it, added after the existing content.
        btnParams.setMargins(padding * 2, 0, padding * 2, padding * 4);

        IconLabelButton installDataButton = new IconLabelButton(context);
        installDataButton.setBackColor(textColor);
        installDataButton.setFontColor(accentColor);
        installDataButton.setText(Strings.get(context, "installVoiceData"));
        installDataButton.setSymbol(Icon.Download);
        installDataButton.setLayoutParams(btnParams);

        // A tap goes to openTtsSettings, which dismisses the dialog and asks the system to install
        // voice data.
        installDataButton.setOnClickListener(this::openTtsSettings);

        content.addView(installDataButton);
    }

    // =========================
    // Install Google TTS Engine (NOT_INSTALL)
    // =========================
    private void addInstallGoogleButton() {
        if (activity == null) {
            return;
        }

        LinearLayout.LayoutParams btnParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        btnParams.setMargins(padding * 2, 0, padding * 2, padding * 4);

        IconLabelButton installGoogleButton = new IconLabelButton(context);
        installGoogleButton.setBackColor(textColor);
        installGoogleButton.setFontColor(accentColor);
        installGoogleButton.setText("Install Google TTS engine");
        installGoogleButton.setSymbol(Icon.Download);
        installGoogleButton.setLayoutParams(btnParams);

        // A tap goes to openPlayStore, which opens the store page of the engine package.
        installGoogleButton.setOnClickListener(this::openPlayStore);

        content.addView(installGoogleButton);
    }

    // =========================
    // Static Show Method
    // =========================
    public static void show(View view, Activity activity, TtsHelper.TtsResult error) {
        // SUCCESS needs no dialog, so the call returns quietly.
        if (error.getStatus() == TtsHelper.TtsStatus.SUCCESS) {
            return;
        }

        if (view == null || view.getContext() == null) {
            return;
        }

        // NOT_OPENED is handled by starting the TTS engine again with the selected language's code
        // instead of showing anything.
        if (error.getStatus() == TtsHelper.TtsStatus.NOT_OPENED) {
            TtsHelper.init(view.getContext(),
                    AdScaffold.getAdConfig().getSelectedLanguage().getCode());
            return;
        }

        TtsErrorDialog dialog = new TtsErrorDialog(view.getContext());

        String title = error.getTitle();
        String message = error.getMessage();

        // A missing title or message falls back to generic English text.
        dialog.titleView.setText(title != null ? title : "Error!");
        dialog.messageView.setText(message != null ? message : "Unknown error.");

        // Without an Activity nothing could be launched, so no install button is added and the
        // cancel button is hidden; INVISIBLE keeps its space in the layout.
        if (activity != null) {
            dialog.activity = activity;

            // Only LANG_MISSING_DATA and NOT_INSTALL get an install button; any other status shows
            // just the message.
            if (error.getStatus() == TtsHelper.TtsStatus.LANG_MISSING_DATA) {
                dialog.addInstallDataButton();
            } else if (error.getStatus() == TtsHelper.TtsStatus.NOT_INSTALL) {
                dialog.addInstallGoogleButton();
            }
        } else {
            dialog.cancelButton.setVisibility(View.INVISIBLE);
        }

        dialog.show(view);
    }

    // =========================
    // Constructor
    // =========================
    private TtsErrorDialog(Context context) {
        // The OK button is relabelled as the help video button, and the dialog listener receives
        // its result.
        super(context, 1);
        okButton.setText(Strings.get(context, "helpVideo"));
        okButton.setSymbol(Icon.Youtube);
        setListener(this::openHelpVideo);
    }

    // =========================
    // Button Handlers
    // =========================
    private void openTtsSettings(View view) {
        // The dialog is dismissed before launching, so a failure message appears on its own over
        // parentView.
        dismiss();

        try {
            // Any exception from the launch, not only a missing handler, is caught, shown as a
            // message and logged.
            Intent intent = new Intent("android.speech.tts.engine.INSTALL_TTS_DATA");
            activity.startActivity(intent);
        } catch (Exception e) {
            MessageDialog.showMessage(parentView, "Error!", "Text-to-speech engine settings cannot open.");
            Logger.logError("TTSErrorDialog.addInstallData", e);
        }
    }

    private void openPlayStore(View view) {
        dismiss();

        String googleTtsPackage = "com.google.android.tts";

        try {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + googleTtsPackage));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AnimatedMessage.showTextWithSymbol(parentView,
                    "Play Store is not installed on device!",
                    Icon.Exclamation);
        }
    }

    private void openHelpVideo(MessageDialog.Result result) {
        // Only the OK result opens the video; any other result falls through.
        if (result == Result.OK) {
            try {
                // Try to open video
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(helpVideoUrl));
                // With no Activity nothing happens, since the null check sits inside the try and
                // so throws nothing.
                if(activity != null)
                    activity.startActivity(intent);
            } catch (Exception e) {
                // If open action fails then it will copy help url to clipboard
                if(activity != null) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Create a ClipData object to hold the URL
                    ClipData clip = ClipData.newPlainText("", helpVideoUrl);
                    // Check if clipboard is available before using it
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        // Show a message to inform the user
                        AnimatedMessage.showTextWithSymbol(parentView, Strings.get(this.context, "copiedTo") + " : " + helpVideoUrl, Icon.Copy);
                    }
                }
            }
        }
    }
}
