/*
 * Shows one screen per activity instance, picked by the pageId intent extra, and relays lifecycle,
 * back and activity-result events to it. onCreate builds the page, an AdScaffold, and sets its
 * root layout as the content. onStart and onStop turn the page's interstitials on and off and, for
 * non-premium users, register and unregister a network callback that reloads an interstitial when
 * a network becomes available. onResume logs a screen_view using the page id, onStop saves
 * question stats, and finish shows an interstitial before closing.
 */
package com.bratenix.azeengfree;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.quiz.DualGameScreen;

import com.bratenix.dictionarylibrary.flashcard.FlashcardScreen;
import com.bratenix.dictionarylibrary.test.ChoiceTestView;
import com.bratenix.dictionarylibrary.test.ResultHistoryView;
import com.bratenix.dictionarylibrary.test.ReverseTestView;
import com.bratenix.dictionarylibrary.training.QuestionStatsStore;
import com.bratenix.dictionarylibrary.training.TrainingPage;
import com.bratenix.dictionarylibrary.training.WordListPage;
import com.bratenix.dictionarylibrary.training.WordSearchPanel;
import com.bratenix.dictionarylibrary.writing.WritingPage;
import com.bratenix.dictionarylibrary.writing.WritingTest;

import app.menu.BaseMenuView;

import app.phrase.edit.AddWordPage;

import app.sounds.SoundListPage;

import app.settings.ExportPagePanel;
import app.settings.ImportPagePanel;
import app.settings.SettingsActivity;
import app.settings.SettingsPage;

import app.dictionary.FavoritesScreen;

import app.dictionary.translation.HistoryPanel;
import app.dictionary.translation.TranslateView;

import app.config.AdConfig;

import app.core.DeviceUtils;
import app.core.Prefs;
import app.core.ThemeColors;

import app.base.AdScaffold;

import app.popup.SearchBar;

import app.dialog.OverlayPanel;

import app.listeners.Logger;

import app.catalog.SearchPanel;
import lorvilin.IrregularVerbScreen;
import app.practice.PracticePage;
import ui.matching.MatchingGameActivity;
import app.review.ReviewPage;
import app.quiz2.TestScreen;
import app.ui.quiz.QuizFragment;
import app.portrait.PortraitPage;
import app.tools.ToolsPage;
import app.game.GameScreen;
import app.lesson.LessonView;

public class AppsActivity extends AppCompatActivity {
   /**
    * Stays null when pageId matches no case (for example 19, 22 or anything above 34); then no
    * content view or back callback is set, and the lifecycle methods skip the page.
    */
   private AdScaffold currentPage;
   /**
    * Also serves as the index into BaseMenuView.screenNames in onResume, so it must lie within
    * that array.
    */
   private int pageId = 0;
   /**
    * The same instance is registered in onStart and unregistered in onStop.
    */
   private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
      private void refreshAds() {
         AdScaffold adScaffold = AppsActivity.this.currentPage;
         if (adScaffold != null) {
            // Acts on whichever page is current when the posted task runs; with no page nothing
            // loads.
            adScaffold.loadInterstitialAd();
         }
      }

      @Override // android.net.ConnectivityManager.NetworkCallback
      public void onAvailable(Network network) {
         super.onAvailable(network);
         // An ad is reloaded unless premium is unlocked and the reverse question is inactive; with
         // premium but an active reverse question it still loads.
         if (Prefs.isPremiumUnlocked() && !Prefs.isReverseQuestionActive()) {
            return;
         }
         // Posted to the main looper so the ad load runs on the UI thread, whichever thread
         // delivers the callback.
         new Handler(Looper.getMainLooper()).post(() -> this.refreshAds());
      }
   };

   @Override // android.app.Activity
   public void finish() {
      // The interstitial is shown and the page notified before super.finish closes the activity.
      AdScaffold.showInterstitial(this, null);
      AdScaffold adScaffold = this.currentPage;
      if (adScaffold != null) {
         adScaffold.onShow();
      }
      super.finish();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      AdScaffold adScaffold = this.currentPage;
      // Only the import page receives activity results; other pages ignore them.
      if (adScaffold instanceof ImportPagePanel) {
         ((ImportPagePanel) adScaffold).onActivityResult(requestCode, resultCode, data);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Context applicationContext = getApplicationContext();
      Prefs.init(applicationContext);
      getWindow().getDecorView().setBackgroundColor(ThemeColors.adjustBrightnessRelative(ThemeColors.getBackColor(), -0.03f));
      // The ad config is set once and reused by later instances while it stays non-null.
      if (AdScaffold.getAdConfig() == null) {
         AdScaffold.setAdConfig(AdConfig.getInstance(applicationContext));
      }
      Window window = getWindow();
      // setStatusBarColor needs this flag in order to take effect.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ThemeColors.getThemeColor());
      // A missing extra selects page 1, the SearchPanel.
      this.pageId = getIntent().getIntExtra("pageId", 1);
      switch (this.pageId) {
         case 1:
            this.currentPage = new SearchPanel(this);
            break;
         case 2:
            this.currentPage = new TranslateView(this);
            break;
         case 3:
            // Pages 3 and 26 both build FavoritesScreen and differ only in the int argument passed
            // to it.
            this.currentPage = new FavoritesScreen(this, -1);
            break;
         case 4:
            this.currentPage = new app.phrase.edit.WordListPage(this);
            break;
         case 5:
            this.currentPage = new IrregularVerbScreen(this);
            break;
         case 6:
            this.currentPage = new PracticePage(this);
            break;
         case 7:
            this.currentPage = new FlashcardScreen(this);
            break;
         case 8:
            this.currentPage = new ReverseTestView(this);
            break;
         case 9:
            this.currentPage = new DualGameScreen(this);
            break;
         case 10:
            this.currentPage = new MatchingGameActivity(this);
            break;
         case 11:
            this.currentPage = new WritingPage(this);
            break;
         case 12:
            this.currentPage = new ReviewPage(this);
            break;
         case 13:
            this.currentPage = new TestScreen(this);
            break;
         case 14:
            this.currentPage = new ChoiceTestView(this);
            break;
         case 15:
            this.currentPage = new WritingTest(this);
            break;
         case 16:
            this.currentPage = new QuizFragment(this);
            break;
         case 17:
            // Forces portrait for this page only.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.currentPage = new PortraitPage(this);
            break;
         case 18:
            this.currentPage = new ToolsPage(this);
            break;
         case 20:
            this.currentPage = new ResultHistoryView(this);
            break;
         case 21:
            this.currentPage = new WordSearchPanel(this);
            break;
         case 23:
            this.currentPage = new SettingsActivity(this);
            break;
         case 24:
            this.currentPage = new HistoryPanel(this);
            break;
         case 25:
            this.currentPage = new GameScreen(this);
            break;
         case 26:
            this.currentPage = new FavoritesScreen(this, 1);
            break;
         case 27:
            this.currentPage = new TrainingPage(this);
            break;
         case 28:
            this.currentPage = new WordListPage(this);
            break;
         case 29:
            this.currentPage = new LessonView(this);
            break;
         case 30:
            this.currentPage = new AddWordPage(this);
            break;
         case 31:
            this.currentPage = new ExportPagePanel(this);
            break;
         case 32:
            // optionsId falls back to -1 when the extra is absent.
            this.currentPage = new SettingsPage(this, getIntent().getIntExtra("optionsId", -1));
            break;
         case 33:
            this.currentPage = new SoundListPage(this);
            break;
         case 34:
            this.currentPage = new ImportPagePanel(this);
            break;
      }
      AdScaffold adScaffold = this.currentPage;
      if (adScaffold != null) {
         // The page supplies the whole view hierarchy through its root layout.
         setContentView(adScaffold.getRootLayout());
         // Registered with the activity as lifecycle owner and enabled from the start by the true
         // argument.
         getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
               // Each layer may consume the back press; only finish when none does.
               if (OverlayPanel.dispatchBackPress() && currentPage.onBackPressed()) {
                  // The checks short-circuit: once the overlay or the page returns false, the
                  // later layers are not asked and the activity stays open.
                  if (SearchBar.canDismissActive()) {
                     finish();
                  }
               }
            }
         });
      }
   }

   @Override
   protected void onRestart() {
      AdScaffold adScaffold = this.currentPage;
      if (adScaffold != null) {
         // Runs before super.onRestart, when the activity comes back from being stopped.
         adScaffold.onHide();
      }
      super.onRestart();
   }

   @Override
   protected void onResume() {
      Bundle bundle = new Bundle();
      String[] screenNames = BaseMenuView.screenNames;
      int page = this.pageId;
      // screenNames[page] throws if pageId is outside the array, so every page id in use needs an
      // entry.
      bundle.putString("screen_name", screenNames[page]);
      bundle.putString("screen_class", screenNames[page]);
      Logger.logEvent(getApplicationContext(), "screen_view", bundle);
      super.onResume();
   }

   @Override
   protected void onStart() {
      AdScaffold adScaffold = this.currentPage;
      if (adScaffold != null) {
         // Interstitials are enabled only between onStart and onStop.
         adScaffold.setInterstitialsEnabled(true);
      }
      // Registration pairs with the unregistration in onStop, which checks the same premium flag.
      if (!Prefs.isPremiumUnlocked()) {
         DeviceUtils.registerNetworkCallback(getApplicationContext(), this.networkCallback);
      }
      super.onStart();
   }

   @Override
   protected void onStop() {
      AdScaffold adScaffold = this.currentPage;
      if (adScaffold != null) {
         adScaffold.setInterstitialsEnabled(false);
      }
      if (!Prefs.isPremiumUnlocked()) {
         DeviceUtils.unregisterNetworkCallback(getApplicationContext(), this.networkCallback);
      }
      // Question stats are saved on every stop, whichever page is shown.
      QuestionStatsStore.getInstance().save();
      super.onStop();
   }
}
