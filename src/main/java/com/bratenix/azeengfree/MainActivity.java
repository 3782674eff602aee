/*
 * Serves as the launcher screen. It builds a full-screen root that holds the main menu view, then
 * routes the launch intent to a page of AppsActivity: a shared file, an explicit page id, a menu
 * tab, or a word or text looked up in the dictionary. Start-up depends on whether the training
 * database is installed. If it is not, a first-run setup wizard may show, and consent and ads
 * start only after it closes. Otherwise consent is requested at once and may halt the rest of
 * start-up. An atomic flag starts ad setup at most once per activity instance, and flags shared
 * with the settings page are checked on restart.
 */
package com.bratenix.azeengfree;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.base.AdScaffold;
import app.base.ConsentWarningView;
import app.base.FullScreenLayout;
import app.base.PurchaseOptionsView;
import app.catalog.DatabaseHelper;
import app.core.ConsentManager;
import app.core.ConsentStatus;
import app.core.Prefs;
import app.core.ThemeColors;
import app.dialog.OverlayPanel;
import app.dialog.RatingDialog;
import app.listeners.Logger;
import app.listeners.TtsHelper;
import app.menu.MainMenuView;
import app.popup.SearchBar;
import app.popup.SetupWizard;
import app.settings.SettingsPage;

import com.bratenix.dictionarylibrary.player.PlayerNotification;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.google.android.gms.ads.MobileAds;

import p5.e_2;

import app.util.BackgroundTask;

import app.config.AdConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity {
    /**
     * Application context cached in onCreate and used by the consent, database, notification and
     * preference calls.
     */
    private Context appContext;
    /**
     * Set only when the activity is created without saved state, so a recreated activity does not
     * replay the launch routing; handleLaunchIntent treats null as nothing to do.
     */
    private Intent launchIntent;
    private FullScreenLayout rootLayout;
    private MainMenuView navigationView;
    /**
     * The first startAdsInit call flips it to true; later calls from initAds or the consent
     * callback return without starting another thread.
     */
    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);

    /**
     * Called when the setup wizard shows or closes. The consent request runs once it has closed.
     */
    private void onWizardVisibilityChanged(boolean visible) {
        if (!visible) {
            initAds();
        }
    }

    /**
     * The optionsId extra is passed through unchanged, -1 meaning none; page 33 also points the
     * player notification back at this activity.
     */
    private void openPage(int pageId, int optionsId) {
        if (pageId == 33) {
            PlayerNotification.notificationActivity = MainActivity.class;
        }
        Intent navigationIntent = new Intent(getApplicationContext(), AppsActivity.class);
        navigationIntent.putExtra("pageId", pageId);
        navigationIntent.putExtra("optionsId", optionsId);
        startActivity(navigationIntent);
    }

    /**
     * Returns true only when it started another activity, which keeps onCreate from also opening
     * the default page. The checks run in this order: shared stream, menuId, pageId, notification
     * cancel, then word text; the first match returns.
     */
    private boolean handleLaunchIntent() {
        if (launchIntent == null) return false;

        Uri sharedFile = null;
        // The typed getParcelableExtra overload exists from API 33; older versions read the raw
        // extra and cast it.
        if (Build.VERSION.SDK_INT >= 33) {
            sharedFile = launchIntent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        } else {
            Bundle extras = launchIntent.getExtras();
            if (extras != null) {
                sharedFile = (Uri) extras.get(Intent.EXTRA_STREAM);
            }
        }

        if (sharedFile != null) {
            Intent shareIntent = new Intent(getApplicationContext(), AppsActivity.class);
            shareIntent.putExtra("pageId", 34);
            shareIntent.putExtra("URI", sharedFile);
            startActivity(shareIntent);
            return true;
        }

        int menuId = launchIntent.getIntExtra("menuId", -1);
        if (menuId != -1) {
            // Only ids below 3 switch the menu tab (the widget's menu buttons send 0, 1 and 2);
            // returning false still lets the default page open.
            if (menuId < 3) navigationView.showPage(menuId);
            return false;
        }

        int pageId = launchIntent.getIntExtra("pageId", -1);
        int optionsId = launchIntent.getIntExtra("optionsId", -1);
        if (pageId != -1) {
            openPage(pageId, optionsId);
            return true;
        }

        // A launch from a notification carries its id under Not_ID so that notification is
        // cancelled, and handling then falls through to the word check.
        int pendingIntentId = launchIntent.getIntExtra("Not_ID", -1);
        if (pendingIntentId != -1) {
            NotificationManager notificationManager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(pendingIntentId);
        }

        String action = launchIntent.getAction();
        String type = launchIntent.getType();
        String word = launchIntent.getStringExtra("word");
        // An explicit word extra wins; plain text shared from another app is used only when no
        // word extra was given.
        if (word == null && Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
            word = launchIntent.getStringExtra(Intent.EXTRA_TEXT);
        }

        if (word != null) {
            word = word.trim();
            // short text found in either language direction opens the word page, anything else the sentence page
            boolean isWord = word.length() < 30;
            // For example, "house" with a header in neither language direction goes to page 2,
            // while a 40-character text goes to page 2 with no lookup at all.
            if (isWord)
                if (!DatabaseHelper.hasWordHeader(appContext, word,
                        AdConfig.getInstance(appContext).getPrimaryLanguage(),
                        AdConfig.getInstance(appContext).getSelectedLanguage()))
                    if (!DatabaseHelper.hasWordHeader(appContext, word,
                            AdConfig.getInstance(appContext).getSelectedLanguage(),
                            AdConfig.getInstance(appContext).getPrimaryLanguage()))
                        isWord = false;

            int detectedPageId = isWord ? 1 : 2;
            Intent navigationIntent = new Intent(getApplicationContext(), AppsActivity.class);
            navigationIntent.putExtra("pageId", detectedPageId);
            navigationIntent.putExtra("word", word);
            startActivity(navigationIntent);
            return true;
        }

        return false;
    }

    /**
     * Keeps the alarm in step with the notification preference: scheduled when notifications are
     * allowed, cancelled otherwise.
     */
    private void scheduleAlarm() {
        if (Prefs.canShowNotification()) {
            AlarmBroadcastReceiver.scheduleNextAlarm(appContext);
        } else
        if (!Prefs.canShowNotification()) {
            AlarmBroadcastReceiver.cancelAlarm(appContext);
        }
    }

    private void initAds() {
        // The consent callback may start ads later; the check below starts them now when consent
        // already permits it.
        ConsentManager.getInstance(appContext).requestConsent(this, MainActivity.this::onInterstitialResult);

        if (ConsentManager.getInstance(appContext).canInitAds()) {
            startAdsInit();
        }
    }

    private void startAdsInit() {
        if (adsInitStarted.getAndSet(true)) return;
        // Ad SDK setup runs on its own thread rather than the main thread.
        new Thread(this::initMobileAds).start();
    }

    /**
     * With no error and form status 3, a consent warning is attached when more than three runs
     * have passed since it was last shown, consent is needed but not valid, and no warning is
     * already up. Example: running count 10 and last count 6 give 4 > 3, which qualifies; 9 gives
     * 3, which does not. Ads start only when no warning was attached.
     */
    private void onInterstitialResult(e_2 error) {
        boolean appsOpening = false;
        if (error == null && ConsentManager.getInstance(appContext).getConsentFormStatus() == 3) {
            int minRuns = 3;
            appsOpening =
                    RatingDialog.getRunningCount() - ConsentWarningView.getLastShowingCount() > minRuns &&
                    ConsentStatus.getInstance().needsConsent(appContext) &&
                    !ConsentStatus.getInstance().isConsentValid(appContext) &&
                    !ConsentWarningView.warningShowing;
            if (appsOpening)
                new ConsentWarningView(MainActivity.this, AppsActivity.class,
                        32, 0).attachTo(rootLayout);
        }

            if (!appsOpening && ConsentManager.getInstance(appContext).canInitAds()) {
                startAdsInit();
            }
    }

    private void initMobileAds() {
        MobileAds.a(MainActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            launchIntent = getIntent();

        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        appContext = getApplicationContext();
        // Prefs must be initialised before any of the preference reads below.
        Prefs.init(appContext);
        RatingDialog.recordRun();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeColors.getThemeColor());

        AdScaffold.setAdConfig(AdConfig.getInstance(appContext));
        // Speech uses the selected language when TTS supports its code, otherwise the primary
        // language.
        TtsHelper.init(appContext,
        TtsHelper.isSupportedLanguage(AdConfig.getInstance(appContext).getSelectedLanguage()
                .getCode()) ?
                AdConfig.getInstance(appContext).getSelectedLanguage().getCode() :
                AdConfig.getInstance(appContext).getPrimaryLanguage().getCode());

        rootLayout = new FullScreenLayout(appContext);
        navigationView = new MainMenuView(this);
        navigationView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // Menu navigation requests go through openPage, the same path as a launch intent's pageId.
        navigationView.setOnNavigateRequestListener(this::openPage);
        rootLayout.addView(navigationView);
        setContentView(rootLayout);

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The activity finishes only when all three calls return true; a false from
                // OverlayPanel skips the menu call, and a false from either skips the search-bar
                // check.
                if (OverlayPanel.dispatchBackPress() && navigationView.goBack()) {
                    if (SearchBar.canDismissActive())
                        MainActivity.this.finish();
                }
            }
        });

        // Without the training database, items are loaded first, and a first-run wizard supplies
        // the callback for that load; launch routing and the rating ask are skipped on this path.
        if (!Prefs.isTrainingDbInstalled()) {
            BackgroundTask.Callback callback = null;
            if (!SetupWizard.wasSetupShownBefore()) {
                SetupWizard newWizard = new SetupWizard(this);
                callback = newWizard.getCallback();
                newWizard.show(rootLayout);
                newWizard.setOnFinishedListener(MainActivity.this::onWizardVisibilityChanged);
            }

            TrainingDbHelper.getInstance(appContext).loadTrainingItems(getApplicationContext(), callback);
        } else {
            // Consent and ads run for users without premium, and for premium users in test mode.
            if (!Prefs.isPremiumUnlocked() || Prefs.isTestMode()) {
                // Cleared so a warning can be attached again during this run.
                ConsentWarningView.warningShowing = false;
                initAds();

                int minRuns = 3;
                // the rest of the start-up is skipped while a consent warning may be shown
                if (RatingDialog.getRunningCount() - ConsentWarningView.getLastShowingCount() > minRuns &&
                        ConsentStatus.getInstance().needsConsent(appContext) && !ConsentStatus.getInstance().isConsentValid(appContext))
                    return;
            }

            // When no launch intent started another activity and the preference allows it,
            // dictionary page 1 opens by default.
            if (!handleLaunchIntent() && Prefs.canStartDictionary())
                openPage(1, -1);

            RatingDialog.evaluateAsk(appContext);
        }

        // Restores purchases when more than 86,400,000 ms (24 hours) have passed since the stored
        // restore time.
        if (System.currentTimeMillis() - PurchaseOptionsView.getLastRestoreTime() > 24 * 60 * 60 * 1000L)
            PurchaseOptionsView.restorePurchases(appContext);

        // The widget adds one per word it shows; from 20 upward one event is logged and 20 is
        // subtracted, so 23 logs once and leaves 3.
        if (Prefs.getWidgetSetWordContentCount() > 19) {
            Logger.logEvent(getApplicationContext(), "WI_wc_count");
            Prefs.setWidgetSetWordContentCount(Prefs.getWidgetSetWordContentCount() - 20);
        }

        scheduleAlarm();
    }

    @Override
    protected void onDestroy() {
        // Stops speech output before the activity is torn down.
        TtsHelper.stop();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A settings change or the debug flag rebuilds the whole activity; both flags are cleared
        // first so each change is acted on once.
        if (SettingsPage.dataChanged || Prefs.isDebugEnabled) {
            SettingsPage.dataChanged = false;
            Prefs.isDebugEnabled = false;
            recreate();
        } else {
            // When not recreating, a pending rating request is shown and the menu view refreshes
            // its content.
            if (RatingDialog.getAskPending())
                new RatingDialog(this).onDismissed(rootLayout);
            navigationView.refresh();
        }
        // Checked after either branch, so a notification setting change always reschedules or
        // cancels the alarm.
        if (SettingsPage.notificationChanged) {
            SettingsPage.notificationChanged = false;
            scheduleAlarm();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen_view event naming this screen on each resume.
        Bundle params = new Bundle();
        params.putString("screen_name", "MainActivity");
        params.putString("screen_class", "MainActivity");
        Logger.logEvent(appContext, "screen_view", params);
    }
}
