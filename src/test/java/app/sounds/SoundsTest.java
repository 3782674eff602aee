/*
 * Robolectric tests for the sounds page. Each test writes WAV files under the app's files
 * directory, opens the page and drives it through its view tree, then checks playback, deletion,
 * the info popup and speech export. setUp resets app state and runs MainActivity until the
 * training database is installed. It also builds one PlayerService and registers its binder, so
 * the page binds to that same instance and tests can inspect its notification and media session.
 * The helpers after the tests find views by type, text or icon glyph, and `click` runs the main
 * looper after each tap so posted work finishes before the assertions.
 */
package app.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenix.azeengfree.AppsActivity;
import com.bratenix.azeengfree.MainActivity;
import com.bratenix.dictionarylibrary.player.PlayerManager;
import com.bratenix.dictionarylibrary.player.PlayerService;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.core.AppState;
import app.core.CoinBalance;
import app.core.Prefs;
import app.core.Strings;
import app.dialog.OverlayPanel;
import app.icons.Icon;
import app.icons.IconTextView;
import app.listeners.TtsHelper;
import app.popup.FilterDialogView;
import app.popup.StarsDialog;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {
    private Application app;
    private PlayerService service;
    /**
     * Assigned by openPage; tests that call page.get() must open the page first.
     */
    private ActivityController<AppsActivity> page;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        Prefs.init(app);
        // One full MainActivity setup performs the first-run work that installs the training
        // database. try-with-resources closes the controller once the database is ready.
        try (ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup()) {
            // waitFor polls up to 300 times 20 ms apart, about 6 seconds, before failing.
            waitFor(Prefs::isTrainingDbInstalled);
        }
        // the platform binds the page to the app's player service
        service = Robolectric.buildService(PlayerService.class).create().get();
        // Any bindService to this component now receives the binder from this service, so the page
        // talks to the instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.onBind(new Intent(app, PlayerService.class)));
    }

    @Test
    public void withoutSoundsThePageShowsTheBannerAndTheEmptyState() {
        View root = openPage();
        assertNotNull(text(root, Strings.get(app, "bgListeningPageMessage")));
        assertTrue(text(root, Strings.get(app, "listEmptyMessage")).isShown());
    }

    @Test
    public void aSoundPlaysWithItsNotificationAndTheBarFollowsPauseAndStop() throws Exception {
        File sound = sound("lesson");
        // Registers a 60000 ms duration with no preparation delay for this path, so the shadow
        // media player can open the file, which holds only zero bytes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        View root = openPage();
        View row = row(root, "lesson");

        click(button(row, Icon.Play));
        // The page has a single playback bar, found in depth-first order.
        PlaybackBar bar = find(root, PlaybackBar.class).get(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNotNull(text(bar, "lesson"));
        assertNotNull(button(bar, Icon.Pause));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("lesson", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(service.getMediaSession().isActive());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.getMediaSession().getController().getPlaybackState().getState());

        click(button(bar, Icon.Pause));
        assertNotNull(button(bar, Icon.Play));
        // the notification's middle button plays again: the system hands its intent to the receiver
        Intent action = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        new PlayerManager.NotificationReceiver().onReceive(app, action);
        // The receiver's work is posted to the main looper, so it must run before the bar is
        // checked.
        idle();
        assertNotNull(button(bar, Icon.Pause));
        // unplugged headphones pause, and the session tells the system so
        new PlayerManager.NotificationReceiver().onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.getMediaSession().getController().getPlaybackState().getState());
        click(button(bar, Icon.Stop));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // Stop must end the service through stopSelf, not only hide the bar.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The controller never destroys the service, so onDestroy is called directly to check that
        // it deactivates the media session.
        service.onDestroy();
        assertFalse(service.getMediaSession().isActive());
    }

    @Test
    public void closingThePageUnbindsItFromThePlayer() {
        openPage();
        page.get().finish();
        // Finishing the activity must unbind exactly one connection, the one made to
        // PlayerService.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void playingNeedsFifteenStars() throws Exception {
        sound("lesson");
        // Spends all but 10 coins; a balance of 100, for example, loses 90 and leaves 10, below
        // the 15 that playing costs.
        CoinBalance.spendCoins(CoinBalance.getBalance() - 10);
        View root = openPage();
        click(button(row(root, "lesson"), Icon.Play));
        assertTrue(OverlayPanel.activeOverlay instanceof StarsDialog);
        assertEquals(View.INVISIBLE, find(root, PlaybackBar.class).get(0).getVisibility());
    }

    @Test
    public void aSoundIsDeletedOnTheSecondTap() throws Exception {
        File sound = sound("lesson");
        View root = openPage();
        // The first tap only turns the trash icon into a check, so the file must still exist.
        click(button(row(root, "lesson"), Icon.TrashBold));
        assertTrue(sound.exists());
        click(button(row(root, "lesson"), Icon.Check));
        assertFalse(sound.exists());
        // With the only sound removed, the page falls back to the banner shown when there are no
        // sounds.
        assertNotNull(text(root, Strings.get(app, "bgListeningPageMessage")));
    }

    @Test
    public void infoListsTheWordsOfTheSoundWithTheirTranslations() throws Exception {
        sound("lesson");
        List<TrainingItem> items = TrainingDbHelper.getInstance(app).queryItems(new FilterDialogView.FilterState());
        // The info data sits beside the sounds in soundsdata/<name>.txt: the name, a 0 line, then
        // one item id per line. Here two real ids are taken from the database.
        File data = new File(app.getFilesDir(), "soundsdata");
        data.mkdir();
        Files.write(new File(data, "lesson.txt").toPath(),
                ("lesson\n0\n" + items.get(0).getId() + "\n" + items.get(1).getId()).getBytes());
        View root = openPage();
        click(button(row(root, "lesson"), Icon.Info));

        assertTrue(OverlayPanel.activeOverlay instanceof TranslationPopup);
        // find walks depth-first, so the page's own sound list comes first and index 1 is the
        // popup's word list.
        ListView words = find(root, ListView.class).get(1);
        assertEquals(2, words.getAdapter().getCount());
        View first = words.getAdapter().getView(0, null, words);
        // each word in the language being learned (Azerbaijani here), with its translation
        boolean azFirst = "az".equals(items.get(0).getLangCode1());
        assertNotNull(text(first, azFirst ? items.get(0).getWord1() : items.get(0).getWord2()));
        assertNotNull(text(first, azFirst ? items.get(0).getWord2() : items.get(0).getWord1()));
    }

    @Test
    public void makingASoundNeedsSpeechForBothLanguages() {
        View root = openPage();
        click(button(root, Icon.Plus));
        // No TTS language availability is registered in this test, so starting a new sound reports
        // the unsupported language.
        assertNotNull(text(root, "Language is not Supported!"));
    }

    @Test
    @Config(shadows = WavSpeech.class)
    public void aWordListIsSpokenIntoOneSoundFile() throws Exception {
        View root = openPage();
        // Both languages are registered before the engine reports success, so the availability
        // checks done at init pass.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("az"));
        ShadowTextToSpeech engine = Shadow.extract(TtsHelper.getEngine());
        // The shadow engine never calls its init listener by itself, so SUCCESS is delivered by
        // hand.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        List<SoundInfo> saved = new ArrayList<>();
        Recorder recorder = new Recorder(saved);
        GeneratePopup popup = new GeneratePopup(page.get(), recorder);
        // The popup anchors to the first child of the activity's content view.
        popup.show(((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0));
        idle();
        // The OK on the popup is the last one in tree order, because overlays are added after the
        // page's views.
        click(last(root, Strings.get(app, "ok")));

        assertEquals(1, saved.size());
        // Recorder keeps the highest progress reported, so this checks that the export reached
        // 100.
        assertEquals(100, recorder.progress);
        int words = TrainingDbHelper.getInstance(app).queryItems(new FilterDialogView.FilterState()).size();
        assertEquals(words, saved.get(0).getWords().size());
        File sound = new File(app.getFilesDir(), "sounds/" + saved.get(0).getName() + ".wav");
        byte[] wav = Files.readAllBytes(sound.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        // Offset 24 of the 44-byte WAV header is the sample rate; it must match the 22050 Hz
        // clips.
        assertEquals(22050, header.getInt(24));
        // per word: the word, the word slowly and the meaning, each followed by silence
        assertEquals(words * (3 * WavSpeech.CLIP + 2 * 25000 + 120000), header.getInt(40));
        // The file must be exactly the 44-byte header plus the data it declares.
        assertEquals(44 + header.getInt(40), wav.length);
        assertFalse(SpeechExporter.isRunning());
    }

    /** A speech engine that writes each clip as a short WAV file and reports it done at once. */
    @Implements(TextToSpeech.class)
    public static class WavSpeech extends ShadowTextToSpeech {
        /**
         * Bytes of sample data in each synthesized clip; the expected export size in the test is
         * built from it.
         */
        static final int CLIP = 100;

        @Implementation
        protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) throws IOException {
            // Writes a standard header: RIFF size 36 + CLIP, a 16-byte PCM fmt chunk with 1
            // channel, 22050 Hz, 44100 bytes per second (22050 × 2), block align 2, 16 bits, and a
            // data chunk of CLIP bytes. The samples stay zero from allocate.
            ByteBuffer wav = ByteBuffer.allocate(44 + CLIP).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(36 + CLIP).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(22050).putInt(44100).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(CLIP);
            Files.write(file.toPath(), wav.array());
            // Reporting done synchronously lets the exporter move to the next utterance without
            // waiting on a thread.
            getUtteranceProgressListener().onDone(utteranceId);
            return TextToSpeech.SUCCESS;
        }
    }

    /**
     * Records only what the test checks: each saved sound and the highest progress value.
     */
    private static class Recorder implements SpeechExporter.ExportCallback {
        private final List<SoundInfo> saved;
        private int progress;

        Recorder(List<SoundInfo> saved) {
            this.saved = saved;
        }

        @Override public void onStarted() { }
        @Override public void onProgress(int progress) { this.progress = Math.max(this.progress, progress); }
        @Override public void onFinished() { }
        @Override public void onError(TtsHelper.TtsStatus status, String state) { }
        @Override public void onSaved(SoundInfo info) { saved.add(info); }
    }

    // ---- helpers ----

    /** Opens the page as MainActivity does for the extra pageId 33. */
    private View openPage() {
        // MainActivity does not show the page itself; it starts AppsActivity, and that started
        // intent is used to build the page activity, since Robolectric does not launch it.
        Intent intent = new Intent(app, MainActivity.class).putExtra("pageId", 33);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        page = Robolectric.buildActivity(AppsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        idle();
        // The decor view is the root, so overlays added to the window are found by later searches.
        return page.get().getWindow().getDecorView();
    }

    private File sound(String name) throws IOException {
        File dir = new File(app.getFilesDir(), "sounds");
        dir.mkdir();
        File file = new File(dir, name + ".wav");
        // 100 zero bytes: the list needs only the file, and playback relies on media info
        // registered for its path.
        Files.write(file.toPath(), new byte[100]);
        return file;
    }

    /**
     * Climbs from the name's text to the ListView's direct child, the whole row. The name must be
     * shown inside a ListView.
     */
    private static View row(View root, String name) {
        View view = text(root, name);
        while (!(view.getParent() instanceof ListView)) view = (View) view.getParent();
        return view;
    }

    /**
     * Only shown views count, so an icon that swaps its glyph, such as Play and Pause, is found in
     * its current state. Returns null when no match exists.
     */
    private static IconTextView button(View root, Icon icon) {
        for (IconTextView view : find(root, IconTextView.class)) {
            if (view.isShown() && icon.glyph.contentEquals(view.getText())) return view;
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** The last text view with the given text: the one on the overlay added last. */
    private static TextView last(View root, String text) {
        TextView found = null;
        for (TextView view : find(root, TextView.class)) {
            if (view.getText().toString().equals(text)) found = view;
        }
        return found;
    }

    /**
     * Prefix match, so a message followed by more text still counts; the first match wins and the
     * result is null when none matches.
     */
    private static TextView text(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            if (view.getText().toString().startsWith(text)) return view;
        }
        return null;
    }

    /**
     * Depth-first preorder that includes root itself.
     */
    private static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
