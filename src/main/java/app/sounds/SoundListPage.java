/*
 * Lists the generated speech sound files kept in the app's "sounds" folder, lets the user generate
 * new ones through a cost popup, and drives a player through a playback bar. The constructor
 * builds the list, the add button and the hidden bar, and creates the player connection.
 * onPlayerReady then stores the player manager, fills the list from the playlist or from disk, and
 * shows any loaded track. Row taps come back through soundRowListener as action codes that play,
 * delete or open the saved word list. Word lists are stored as text files in a "soundsdata"
 * folder.
 */
package app.sounds;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bratenix.dictionarylibrary.player.PlaybackConnection;
import com.bratenix.dictionarylibrary.player.PlayerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import app.base.AdScaffold;
import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.icons.IconTextView;
import app.listeners.Logger;
import app.listeners.TtsHelper;
import app.popup.EmptyStateView;
import app.popup.StarsDialog;
import app.popup.VoiceDataDialog;

public class SoundListPage extends AdScaffold implements PlayerListener {

    /**
     * Coins needed before generation may start; they are spent only in onSaved, after the sound is
     * saved.
     */
    private static final int SPEECH_COST = 1000;
    /**
     * Minimum balance needed to enqueue a sound; this class compares it with the balance but never
     * deducts it.
     */
    private static final int PLAY_COST = 15;

    private final File soundsDir;
    private final ListView soundList;
    final IconTextView addButton;
    private final PlaybackBar playbackBar;
    private final PlaybackConnection playerHelper;
    /**
     * Stays null until onPlayerReady assigns it, and the click handlers and the row handler return
     * early while it is null.
     */
    private PlayerManager playerManager;

    private LinearLayout infoBanner;
    private EmptyStateView loadingPopup;
    private GeneratePopup costPopup;
    private TranslationPopup translationPopup;

    public SoundListPage(Activity _activity) {
        super(_activity, false, false, false);

        soundsDir = new File(appContext.getFilesDir() + "/sounds");
        if (!soundsDir.exists())
            soundsDir.mkdir();

        // Layouts
        int buttonSize = Dimens.dpToPx(appContext, 70);
        int side = Dimens.dpToPx(appContext, 10);

        soundList  = new ListView(appContext);
        soundList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        soundList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        soundList.setDividerHeight(0);
        // Bottom padding as tall as the playback bar (70dp), together with clip-to-padding off,
        // lets the last rows scroll up above the bar instead of staying under it.
        soundList.setPadding(0,0,0,  buttonSize);
        soundList.setClipToPadding(false);

        getMainArea().addView(soundList);

        addButton = createButton(Icon.Plus);
        // The add button starts disabled while an export is already running; the export callbacks
        // turn it back on.
        addButton.setEnabled(!SpeechExporter.isRunning());
        addButton.setOnClickListener(this::onAddClicked);

        RelativeLayout.LayoutParams bsp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bsp.setMargins(side, 0, side, 0);
        bsp.height = buttonSize;
        bsp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        playbackBar  = new PlaybackBar(appContext, this::onPlaybackButtonClicked);
        playbackBar.setLayoutParams(bsp);
        // INVISIBLE keeps the bar's layout space; it is made visible when a track is selected or
        // found already loaded.
        playbackBar .setVisibility(View.INVISIBLE);

        getMainArea().addView(playbackBar);

        // The connection reports back through the PlayerListener methods, and onPlayerReady is
        // where playerManager gets set.
        playerHelper = new PlaybackConnection(appContext, this);
        chargeListeningMinutes();
    }

    /**
     * Runs as the hosting activity finishes; the player service was also started, so playback
     * goes on after the unbind.
     */
    @Override
    public void onShow() {
        // Releases this page's player connection before the base class runs its own show handling.
        playerHelper.unbind();
        super.onShow();
    }

    private void requestNotificationPermission() {
        // The prefs flag defaults to -1 and is saved as 1 right after the dialog appears, so the
        // explanation is shown at most once, whatever the user answers.
        if (!(Prefs.getInt("notificationPermissionRequested", -1) == 1)) {
            if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                MessageDialog msgDialog = new MessageDialog(appContext);
                msgDialog.setTitle("Notification permission is required");
                msgDialog.setMessage("To be able to control the media player from outside the app, please allow notifications in settings.");
                msgDialog.setListener(this::onNotificationDialogResult);
                msgDialog.show(getRootLayout());
                Prefs.saveInt("notificationPermissionRequested", 1);
            }
        }
    }

    private void onNotificationDialogResult(MessageDialog.Result pressedButton) {
        if (pressedButton == MessageDialog.Result.OK) {
            // From Android 13 (TIRAMISU) the permission is requested at runtime with request code
            // 1; older versions open the app's details settings screen instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this.activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            } else {
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.parse("package:" + this.appContext.getPackageName()));
                activity.startActivity(i);
            }
        }
    }

    /**
     * Credits the reward as coins and shows the congratulation message for 3500 ms.
     */
    private void onRewardGranted(int amount) {
        CoinBalance.addCoins(amount);
        AnimatedMessage.showWithOptions(getRootLayout(),
                Strings.get(appContext, "congratu") +
                        Strings.get(appContext, "rewardedMessa"),
                Icon.Like, 3500, 1);
    }

    /**
     * Runs checks in order: no export running, both languages supported by text-to-speech, engine
     * ready, voice data present for an empty list, then enough coins. A failing language,
     * voice-data or coin check shows its dialog and stops there.
     */
    private void onAddClicked(View v) {
        if (SpeechExporter.isRunning())
            return;

        if (!TtsHelper.isSupportedLanguage(getAdConfig().getPrimaryLanguage().getCode()) ||
                !TtsHelper.isSupportedLanguage(getAdConfig().getSelectedLanguage().getCode())) {
            MessageDialog.showMessage(getRootLayout(),
                    "Language is not Supported!", "This language is not supported. Language: "
                            + getAdConfig().getSelectedLanguage().getLocale().getDisplayName());

            return;
        }

        // Reinitializes text-to-speech with the primary language when there is no engine or its
        // state is not 1; the flow goes on without waiting for it.
        if (TtsHelper.getEngine() == null || TtsHelper.getState() != 1) {
            TtsHelper.init(appContext, getAdConfig().getPrimaryLanguage().getCode());
        }

        // Voice data is checked only when the list has an adapter with zero rows, that is before
        // the first sound exists; with no adapter yet the check is skipped.
        if (soundList.getAdapter() != null && soundList.getAdapter().getCount() == 0) {
            String lang1 = TtsHelper.normalizeLanguage(getAdConfig().getPrimaryLanguage().getCode());
            String lang2 = TtsHelper.normalizeLanguage(getAdConfig().getSelectedLanguage().getCode());

            Boolean[] dataArray = TtsHelper.checkLanguages(lang1, lang2);

            if (dataArray != null) {
                // A false entry marks missing voice data; the dialog names the first missing
                // language, so [true, false] asks for lang2.
                if (!dataArray[0] || !dataArray[1]) {
                    VoiceDataDialog dialog = new VoiceDataDialog(activity, dataArray[0] ? lang2: lang1);
                    dialog.show(getRootLayout());
                    return;
                }
            }
        }

        // Premium skips the coin check; otherwise a balance below 1000 opens the reward dialog
        // instead of the generate popup.
        if (!Prefs.isPremiumUnlocked() && SPEECH_COST > CoinBalance.getBalance()) {
            new StarsDialog(activity, SPEECH_COST, new StarsDialog.RewardListener() {
                @Override
                public void onRewarded(int coins) {
                    onRewardGranted(coins);
                }
            }).show(getRootLayout());
        }
        else {
            // The popup and its callback are built once and reused on every later click.
            if (costPopup == null) {
                costPopup = new GeneratePopup(activity, new SpeechExporter.ExportCallback() {
                    @Override
                    public void onStarted() {
                        addButton.setEnabled(false);
                    }

                    @Override
                    public void onProgress(int percent) {
                    }

                    @Override
                    public void onSaved(SoundInfo info) {
                        // This is the only place coins are spent; the error and finished paths
                        // charge nothing.
                        CoinBalance.spendCoins(SPEECH_COST);
                        AnimatedMessage.showWithOptions(getMainArea(), "Generating is done.", Icon.Check, 3500, 1);
                        saveSoundInfo(info);

                        addButton.setEnabled(true);
                        // True forces a reread of the sounds folder so that the new file appears.
                        refreshSoundList(true);
                    }

                    @Override
                    public void onFinished() {
                        addButton.setEnabled(true);
                    }

                    @Override
                    public void onError(TtsHelper.TtsStatus status, String errorMessage) {
                        addButton.setEnabled(true);
                    }
                });
            }

            costPopup.show(getRootLayout());
        }
    }

    private void onPlaybackButtonClicked(View v) {
        // Ignores clicks from untagged views and clicks made before the player is ready.
        if (v.getTag() == null || playerManager == null)
            return;

        // Play toggles play and pause only when the playlist has items; stop releases the player.
        if ("play".equals(v.getTag().toString()) && playerManager.getPlaylist().getItems() != null) {
            playerManager.playPause();
        } else if ("stop".equals(v.getTag().toString())) {
            playerManager.release();
        }
    }

    /**
     * Reads soundsdata/<name>.txt and returns it parsed, or null when the folder is missing or on
     * any read or parse exception, which is logged.
     */
    private SoundInfo loadSoundInfo(String fileName) {
        String folder = appContext.getFilesDir() + "/soundsdata";
        if (!new File(folder).exists())
            return null;

        try {
            File file = new File(folder, fileName + ".txt");
            InputStream inputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String data;
            StringBuilder builder = new StringBuilder();
            while ((data = bufferedReader.readLine()) != null) {
                // Each line is prefixed with a newline, so the lines "a" and "b" give "\na\nb" and
                // the parsed text always starts with a newline.
                builder.append("\n").append(data);
            }
            inputStream.close();
            return SoundInfo.parse(builder.toString());

        } catch (Exception exception) {
            Logger.logError("readAudioFileDataInfo", exception);
        }

        return null;
    }

    /**
     * Writes the info's content to soundsdata/<name>.txt, making the folder on first use. It
     * returns quietly if the folder can't be made, skips writing when the content is null, and
     * logs write failures instead of throwing them.
     */
    final void saveSoundInfo(SoundInfo info) {
        String folder = appContext.getFilesDir() + "/soundsdata";
        File dir = new File(folder);

        if (!dir.exists())
            if (!dir.mkdir())
                return;

        String text = info.getContent();
        if (text != null) {
            try {
                File infoFile = new File(folder, info.getName() + ".txt");
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(infoFile));
                outputStreamWriter.write(text);
                outputStreamWriter.close();
            } catch (Exception ex) {
                Logger.logError("saveAudioFileDataInfo", ex);
            }
        }
    }

    /**
     * Logs one event and takes five minutes off the stored counter when at least five are
     * recorded, so 12 becomes 7; the rest waits for a later call.
     */
    private void chargeListeningMinutes() {
        if (Prefs.getPlayingSoundMinutesForFB() >= 5) {
            Logger.logEvent(appContext, "AU_play_minutes");
            Prefs.setPlayingSoundMinutesForFB(Prefs.getPlayingSoundMinutesForFB() - 5);
        }
    }

    /**
     * With itemRemoved false and a non-empty playlist, it shows the playlist items. Otherwise it
     * rereads the folder, replaces the playlist items with the files it finds, and shows the
     * banner if the folder is empty.
     */
    final void refreshSoundList(boolean itemRemoved) {
        if (!itemRemoved && playerManager != null &&
                playerManager.getPlaylist().getItems() != null &&
                playerManager.getPlaylist().getItems().size() != 0) {
            soundList.setAdapter(new ItemAdapter(appContext, playerManager.getPlaylist().getItems(), soundRowListener));
        } else {
            // listFiles returns null when the folder can't be listed, and that case is treated
            // like an empty folder.
            File[] filesArray = soundsDir.listFiles();
            if (filesArray != null) {
                showListeningBanner(filesArray.length == 0);
                // With 100 or more files the add button is disabled.
                if (filesArray.length > 99)
                    addButton.setEnabled(false);

                ArrayList<SoundFile> soundFiles = new ArrayList<>();
                for (File file : filesArray) {
                    soundFiles.add(new SoundFile(file));
                }
                if (playerManager != null)
                    playerManager.getPlaylist().setItems(soundFiles);

                soundList.setAdapter(new ItemAdapter(appContext, soundFiles, soundRowListener));
            } else {
                showListeningBanner(true);
            }
        }
    }

    /**
     * When visible, it builds the message banner on first use and shows the empty-state popup.
     * When hidden, it dismisses the popup and takes the banner off the main area.
     */
    private void showListeningBanner(boolean isVisible) {
        if (isVisible) {
            if (infoBanner == null) {
                RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                outerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                outerParams.setMargins(Dimens.dpToPx(appContext, 15f), Dimens.dpToPx(appContext, 10f),
                        Dimens.dpToPx(appContext, 11f), 0);

                infoBanner = new LinearLayout(appContext);
                infoBanner.setOrientation(LinearLayout.HORIZONTAL);
                infoBanner.setLayoutParams(outerParams);

                getMainArea().addView(infoBanner);

                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.weight = 1.0f;

                TextView textView = new TextView(appContext);
                textView.setTextSize(21f);
                // Premium users see only the general message; others also get the generation and
                // play costs formatted into the string resources.
                textView.setText((Strings.get(appContext, "bgListeningPageMessage") + "\n\t\t" +
                        (Prefs.isPremiumUnlocked() ? "" :
                                String.format(
                                        Strings.get(appContext, "soundFileCostInfo"), SPEECH_COST)
                                        + "\n\t\t" +
                                        String.format(
                                                Strings.get(appContext, "soundPlayCostInfo"), SoundListPage.PLAY_COST)
                                )
                ));
                textView.setTextColor(ThemeColors.getFontColor());
                textView.setLayoutParams(textParams);

                infoBanner.addView(textView);

                LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                sourceParams.setMargins(Dimens.dpToPx(appContext, 10f), 0, 0, 0);

                TextView sourceView = new TextView(appContext);
                sourceView.setTypeface(IconTextView.loadTypeface(appContext));
                sourceView.setTextSize(27F);
                sourceView.setText(Icon.ArrowUp.glyph);
                sourceView.setTextColor(ThemeColors.getThemeColor());
                sourceView.setLayoutParams(sourceParams);

                // The arrow slides up from 60dp below its place, 850 ms per run, for 8 runs in all
                // (the first plus 7 repeats), then stops.
                ObjectAnimator animator = ObjectAnimator.ofFloat(sourceView, "translationY",
                        Dimens.dpToPx(appContext, 60), 0);
                animator.setDuration(850);
                animator.setRepeatCount(7);
                animator.start();

                infoBanner.addView(sourceView);
            }
            if (loadingPopup == null) {
                loadingPopup = new EmptyStateView(appContext);
            }
            loadingPopup .show(getRootLayout());
        } else {
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                if (infoBanner != null && infoBanner.getParent() != null) {
                    getMainArea().removeView(infoBanner);
                }
            }
        }
    }

    /**
     * Action codes from the row adapter are 0 to play, -1 to delete and 1 to open the saved word
     * list; other codes do nothing. Rows whose file no longer exists are ignored.
     */
    final private ItemAdapter.ItemActionListener soundRowListener = new ItemAdapter.ItemActionListener() {

        @Override
        public void onAction(SoundFile file, int action) {
            if (playerManager == null)
                return;

            if(!file.getFile().exists())
                return;

            switch (action) {
                case 0: // play
                    // The "played" event is logged only when no media player exists yet.
                    if (!playerManager.hasMediaPlayer())
                        Logger.logEvent(appContext, "AU_played");

                    // The sleep timer is restarted on every play tap, even when the balance is too
                    // low to play.
                    playerManager.startSleepTimer(Prefs.getMaxAudioPlayMinute());

                    if (PLAY_COST > CoinBalance.getBalance()) {
                        new StarsDialog(activity, PLAY_COST, new StarsDialog.RewardListener() {
                            @Override
                            public void onRewarded(int coins) {
                                grantReward(coins);
                            }
                        }).show(getRootLayout());
                    }
                    else {
                        // After enqueuing comes the notification prompt, which needs notifications
                        // so the player can be controlled from outside the app.
                        playerManager.enqueue(file);
                        requestNotificationPermission();
                    }

                    chargeListeningMinutes();
                    break;
                case -1: // delete
                    // Only a successful delete refreshes the list from disk and logs the event.
                    if (file.getFile().delete()) {
                        refreshSoundList(true);
                        Logger.logEvent(appContext, "AU_deleted");
                    }
                    break;
                case 1: // show the saved word list
                    // The word info is looked up by the sound's display name; nothing is shown
                    // when no file is found or parsed.
                    SoundInfo info = loadSoundInfo(file.getName());
                    if (info != null) {
                        if (translationPopup == null) {
                            translationPopup = new TranslationPopup(appContext);
                        }
                        translationPopup.show(getMainArea(), info);
                    }
                    break;
            }
        }

        // Credits the stars as coins and shows the same congratulation message as onRewardGranted.
        private void grantReward(int stars) {
            CoinBalance.addCoins(stars);
            AnimatedMessage.showWithOptions(getRootLayout(),
                    Strings.get(appContext, "congratu") +
                            Strings.get(appContext, "rewardedMessa"),
                    Icon.Like, 3500, 1);
        }
    };


    /******************************************* PlayerListener *******************************************/
    @Override
    public void onSoundSelected(SoundFile file) {
        // A null file is ignored. The icon follows the manager's playing state, and the current
        // row is checked only while playing.
        if (file != null) {
            playbackBar.setLabel(file.getName());

            if (playerManager != null && playerManager.isPlaying()) {
                playbackBar.updateIcon(0);

                soundList.setItemChecked(playerManager.getPlaylist().getIndex(), true);
            } else {
                playbackBar.updateIcon(1);
            }

            playbackBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSoundStopped() {
        // Hiding the bar and unchecking the current row undo what onSoundSelected set.
        playbackBar.setVisibility(View.INVISIBLE);
        soundList.setItemChecked(playerManager.getPlaylist().getIndex(), false);
    }

    @Override
    public void onPlayStateChanged(int state) {
        // The state code goes straight to the bar, where 0 shows Pause.
        playbackBar.updateIcon(state);
    }

    @Override
    public void onSoundCleared() { }

    @Override
    public void onPlayerReady() {
        // This is the first point where the manager exists; the list is built with itemRemoved
        // false so a non-empty playlist is reused instead of being reread from disk.
        playerManager = playerHelper.getPlayerManager();

        refreshSoundList(false);

        // Restores the bar when the player already has a track loaded, checking its row only while
        // it plays.
        if (playerManager.hasMediaPlayer()) {
            SoundFile file = playerManager.getCurrentTrack();
            if (file != null) {
                playbackBar.setLabel(file.getName());
                if (playerManager != null && playerManager.isPlaying()) {
                    playbackBar.updateIcon(0);

                    soundList.setItemChecked(playerManager.getPlaylist().getIndex(), true);
                } else {
                    playbackBar.updateIcon(1);
                }

                playbackBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
