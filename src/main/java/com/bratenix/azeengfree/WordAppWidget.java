/*
 * Home-screen widget that shows a random word, up to three meaning lines and an example sentence
 * pair, drawn from the favorites store or a chosen training list. Each refresh styles a
 * RemoteViews from preferences, fills it while charging two coins, and binds pending intents. The
 * page and menu buttons open MainActivity with pageId or menuId extras. The widget body sends a
 * broadcast back to this provider, which loads one new word and pushes it to every placed widget.
 * Each charged fill also raises the counter that MainActivity logs in blocks of 20.
 */
package com.bratenix.azeengfree;

import app.catalog.DatabaseHelper;
import app.catalog.HashedPair;
import app.catalog.ItemDetails;
import app.catalog.PartOfSpeechNames;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import app.core.CoinBalance;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import app.language.Language;

import common.Layouts;
import common.ViewIds;

public class WordAppWidget extends AppWidgetProvider {
    @Override
    public void onDisabled(Context context) { }

    @Override
    public void onEnabled(Context context) { }

    /**
     * List id -2 builds a training item from a random favorite, copying word, meaning and both
     * language codes. With no favorites the item stays null and is still passed on to
     * getTrainingWordContent.
     */
    private ItemDetails loadWordData(Context appContext) {
        TrainingItem trainingItem = null;
        // -2 selects a random favorite word instead of a training list
        if (Prefs.getWordWidgetSelectedListId() == -2) {
            FavoriteWord favoriteItem = FavoritesDb.getInstance(appContext).getRandom();
            if (favoriteItem != null) {
                trainingItem = new TrainingItem();
                trainingItem.setWord1(favoriteItem.getWord());
                trainingItem.setWord2(favoriteItem.getMeaning());
                trainingItem.setLangCode1(Language.fromCode(favoriteItem.getFromLanguage()).getCode());
                trainingItem.setLangCode2(Language.fromCode(favoriteItem.getToLanguage()).getCode());
            }
        } else
            trainingItem = TrainingDbHelper.getInstance(appContext).getRandomItemWithCount(Prefs.getWordWidgetSelectedListId(), false, Prefs.getMaxAskCount());

        return DatabaseHelper.getTrainingWordContent(appContext, trainingItem);
    }

    /**
     * The default background is semi-transparent (alpha 155 of 255). The stored font size is
     * reduced by 3, so the default 19 becomes 16, and the sentence text is 2 smaller again at 14.
     * The sentence color is the text color with brightness adjusted by -0.1, and every button icon
     * is tinted with the text color.
     */
    private void applyStyle(RemoteViews remoteViews) {
        int backColor = Prefs.getInt("widgetBackColor", Color.argb(155, 55, 66, 71));
        int textColor = Prefs.getInt("widgetTextColor", ThemeColors.WHITE);
        float fontSize = Prefs.getFloat("fontSize", 19f) - 3f;
        remoteViews.setInt(ViewIds.widgetBackground, "setBackgroundColor", backColor);
        remoteViews.setInt(ViewIds.widgetWordText, "setTextColor", textColor);
        remoteViews.setInt(ViewIds.widgetMeaningsText, "setTextColor", textColor);
        remoteViews.setInt(ViewIds.widgetSentenceText, "setTextColor", ThemeColors.adjustBrightnessRelative(textColor, -0.1f));
        remoteViews.setFloat(ViewIds.widgetWordText, "setTextSize", fontSize);
        remoteViews.setFloat(ViewIds.widgetMeaningsText, "setTextSize", fontSize);
        remoteViews.setFloat(ViewIds.widgetSentenceText, "setTextSize", fontSize - 2f);
        remoteViews.setInt(ViewIds.widgetWordPageButton, "setColorFilter", textColor);
        remoteViews.setInt(ViewIds.widgetSentencePageButton, "setColorFilter", textColor);
        remoteViews.setInt(ViewIds.widgetFirstMenuButton, "setColorFilter", textColor);
        remoteViews.setInt(ViewIds.widgetSecondMenuButton, "setColorFilter", textColor);
        remoteViews.setInt(ViewIds.widgetThirdMenuButton, "setColorFilter", textColor);
    }

    private void fillWordViews(Context appContext, RemoteViews remoteViews, ItemDetails itemDetails) {
        // Null details leave the views as the layout defines them, and nothing is charged.
        if (itemDetails == null) return;
        // each shown word costs two stars
        if (CoinBalance.getBalance() < 2) {
            // Below two coins a not-enough-stars message is shown with the needed count 2
            // appended, and no coins are taken.
            remoteViews.setTextViewText(ViewIds.widgetWordText, Strings.get(appContext, "inadequateStarsTitle"));
            remoteViews.setTextViewText(ViewIds.widgetMeaningsText, Strings.get(appContext, "neededStars") + 2);
            remoteViews.setTextViewText(ViewIds.widgetSentenceText, "");
            return;
        }

        // The charge happens before the content is built and is not refunded if a section or
        // sentence comes out empty.
        CoinBalance.spendCoins(2);
        itemDetails.resolveSections(PartOfSpeechNames.getInstance(appContext));
        int primaryColor = Prefs.getInt("widgetTextColor", ThemeColors.WHITE);

        // -1 means no translation is highlighted; the span below is applied only when these were
        // set.
        int highlightedTranslationStartIndex = -1;
        int highlightedTranslationEndIndex = -1;

        StringBuilder vocabularyBuilder = new StringBuilder();
        // At most three sections, by index, are considered. Sections with part of speech 17 are
        // skipped but still count toward those three. For example, parts of speech [17, 1, 2, 3]
        // yield only two lines, from sections 1 and 2.
        for (int i = 0; i < itemDetails.getSections().length; i++) {
            if (i >= 3)
                break;
            if (itemDetails.getSections()[i].getPartOfSpeech() != 17) {
                vocabularyBuilder.append("\u2022 ");
                // A non-blank section word becomes a parenthesised qualifier right after the
                // bullet, which the italic pass below finds by its bullet-and-parenthesis prefix.
                if (itemDetails.getSections()[i].getWord() != null && !itemDetails.getSections()[i].getWord().trim().isEmpty())
                    vocabularyBuilder.append("(")
                            .append(itemDetails.getSections()[i].getWord())
                            .append(") ");
                // A German article is prefixed to each form only when the section's part of speech
                // is 8 and the alternate source language code is de.
                int articleType = itemDetails.getSections()[i].getPartOfSpeech() == 8 ?
                        "de".equals(itemDetails.getItem().getAltSource().getCode()) ? 1 : 0 : 0;
                for (int j = 0; j < itemDetails.getSections()[i].getForms().length; j++) {
                    // At most three forms per section are shown.
                    if (j >= 3)
                        break;
                    String word = itemDetails.getSections()[i].getForms()[j].getText();
                    if (articleType != 0) {
                        // A null article leaves the form unchanged.
                        String article = DatabaseHelper.getDeArticle(appContext, word);
                        word = (article != null ? article : "") + word;
                    }

                    // The span bounds come from the first entry of section 0. If section 0 is
                    // skipped, they stay at -1 and no translation is highlighted.
                    if (i == 0 && j == 0) {
                        highlightedTranslationStartIndex = vocabularyBuilder.length();
                        highlightedTranslationEndIndex = highlightedTranslationStartIndex + word.length();
                    }
                    vocabularyBuilder.append(word);

                    // A comma is added only between shown forms, so five forms give "a, b, c" with
                    // no trailing comma.
                    if (j < itemDetails.getSections()[i].getForms().length - 1 && j < 2)
                        vocabularyBuilder.append(", ");
                }
                vocabularyBuilder.append("\n");
            }
        }

        String questionTitle = itemDetails.getItem().getLabel();
        // The title word gets its article when the source language code is de.
        if ("de".equals(itemDetails.getItem().getSource().getCode())) {
            String article = DatabaseHelper.getDeArticle(appContext, questionTitle);
            questionTitle = (article != null ? article : "") + questionTitle;
        }
        remoteViews.setTextViewText(ViewIds.widgetWordText, questionTitle);

        if (vocabularyBuilder.length() > 0) {
            String vocabularyText = vocabularyBuilder.toString();
            SpannableString spannableString = new SpannableString(vocabularyText);

            // Bold and the widget text color mark the first form of section 0. For "• (n) Haus,
            // Heim" the bullet and space take 2 characters and "(n) " takes 4, so the span is 6 to
            // 10.
            if (highlightedTranslationStartIndex != -1) {
            StyleSpan boldBoldTitleStyleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(boldBoldTitleStyleSpan, highlightedTranslationStartIndex, highlightedTranslationEndIndex, 0);
            ForegroundColorSpan coloredForegroundSpan = new ForegroundColorSpan(primaryColor);
            spannableString.setSpan(coloredForegroundSpan, highlightedTranslationStartIndex, highlightedTranslationEndIndex, 0);
            }

            // qualifiers in parentheses are shown italic and slightly dimmed
            int nextQualifierIndex = -1;
            // For each bullet followed by "(" at index k, the span runs from k + 2 (the
            // parenthesis) through the closing ")" inclusive. For "• (n) Haus" that is 2 to 5. The
            // next search starts from that ")", and a "(" with no later ") " ends the loop.
            for (int k = vocabularyText.indexOf("\u2022 ("); k != -1; k = vocabularyText.indexOf("\u2022 (", nextQualifierIndex)) {
                nextQualifierIndex = vocabularyText.indexOf(") ", k);
                if (nextQualifierIndex != -1) {
                    StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
                    spannableString.setSpan(styleSpan,
                            k + 2, nextQualifierIndex + 1, 0);
                    ForegroundColorSpan fSpan = new ForegroundColorSpan(ThemeColors.adjustBrightnessRelative(primaryColor, -0.2f));
                    spannableString.setSpan(fSpan, k + 2, nextQualifierIndex + 1, 0);
                } else break;
            }

            // When no section produced text, the meanings view is left unset.
            remoteViews.setTextViewText(ViewIds.widgetMeaningsText, spannableString);
        }

        if (itemDetails.getTitles() == null || itemDetails.getTitles().length <= 0)
            remoteViews.setTextViewText(ViewIds.widgetSentenceText, "");
        else {
            // The first title serves as the sentence id, looked up in the source and the alternate
            // language; the pair is shown only when both are found.
            String questionId = itemDetails.getTitles()[0];

            HashedPair sentence1 = DatabaseHelper.getSentence(appContext, itemDetails.getItem().getSource().getCode(), questionId),
                sentence2 = DatabaseHelper.getSentence(appContext, itemDetails.getItem().getAltSource().getCode(), questionId);
                if (sentence1 != null && sentence2 != null) {
                    remoteViews.setTextViewText(ViewIds.widgetSentenceText, sentence1.getTail() + "\n\t\t(" + sentence2.getTail() + ")");
                }
        }

        // Counted only after a charged fill; MainActivity logs and reduces this counter.
        Prefs.setWidgetSetWordContentCount(Prefs.getWidgetSetWordContentCount() + 1);
    }

    /**
     * Every PendingIntent uses request code 0. Setting each intent's data to its own URI, extras
     * included, keeps the five buttons' PendingIntents distinct, and FLAG_UPDATE_CURRENT refreshes
     * their extras. The views are pushed to the widget at the end.
     */
    private void bindClickIntents(Context context, RemoteViews remoteViews, AppWidgetManager appWidgetManager, int appWidgetId) {
        Intent menuIntent = new Intent(context, MainActivity.class);
        menuIntent.putExtra("appWidgetId", appWidgetId);
        menuIntent.putExtra("pageId", 1);
        menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        menuIntent.setData(Uri.parse(menuIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent menuIntentPending;
        // FLAG_IMMUTABLE exists only from API 23, so older versions use FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            menuIntentPending = PendingIntent.getActivity(context, 0, menuIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            menuIntentPending = PendingIntent.getActivity(context, 0, menuIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setOnClickPendingIntent(ViewIds.widgetWordPageButton, menuIntentPending);

        Intent popupIntent = new Intent(context, MainActivity.class);
        popupIntent.putExtra("appWidgetId", appWidgetId);
        popupIntent.putExtra("pageId", 2);
        popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        popupIntent.setData(Uri.parse(popupIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent popupIntentPending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupIntentPending = PendingIntent.getActivity(context, 0, popupIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            popupIntentPending = PendingIntent.getActivity(context, 0, popupIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setOnClickPendingIntent(ViewIds.widgetSentencePageButton, popupIntentPending);
        Intent info0Intent = new Intent(context, MainActivity.class);
        info0Intent.putExtra("appWidgetId", appWidgetId);
        // MainActivity switches to one of its menu tabs for menuId 0 to 2.
        info0Intent.putExtra("menuId", 0);
        info0Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        info0Intent.setData(Uri.parse(info0Intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent info0IntentPending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            info0IntentPending = PendingIntent.getActivity(context, 0, info0Intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            info0IntentPending = PendingIntent.getActivity(context, 0, info0Intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setOnClickPendingIntent(ViewIds.widgetFirstMenuButton, info0IntentPending);
        Intent info1Intent = new Intent(context, MainActivity.class);
        info1Intent.putExtra("appWidgetId", appWidgetId);
        info1Intent.putExtra("menuId", 1);
        info1Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        info1Intent.setData(Uri.parse(info1Intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent info1IntentPending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            info1IntentPending = PendingIntent.getActivity(context, 0, info1Intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            info1IntentPending = PendingIntent.getActivity(context, 0, info1Intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setOnClickPendingIntent(ViewIds.widgetSecondMenuButton, info1IntentPending);
        Intent info2Intent = new Intent(context, MainActivity.class);
        info2Intent.putExtra("appWidgetId", appWidgetId);
        info2Intent.putExtra("menuId", 2);
        info2Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        info2Intent.setData(Uri.parse(info2Intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent info2IntentPending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            info2IntentPending = PendingIntent.getActivity(context, 0, info2Intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            info2IntentPending = PendingIntent.getActivity(context, 0, info2Intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setOnClickPendingIntent(ViewIds.widgetThirdMenuButton, info2IntentPending);

        // tapping the widget body shows the next word
        Intent mainClickIntent = new Intent(context, this.getClass());
        // onReceive matches this custom action to load and show the next word.
        mainClickIntent.setAction("com.bratenix.WordAppWidget.mainClick");
        PendingIntent mainClickIntentPending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mainClickIntentPending = PendingIntent.getBroadcast(context, 0, mainClickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            mainClickIntentPending = PendingIntent.getBroadcast(context, 0, mainClickIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        remoteViews.setOnClickPendingIntent(ViewIds.widgetMainArea, mainClickIntentPending);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts, such as updates, to
        // onUpdate.
        super.onReceive(context, intent);

        if ("com.bratenix.WordAppWidget.mainClick".equals(intent.getAction())) {
            // Prefs is initialised here because this broadcast path reads preferences before
            // anything else in the provider does.
            Prefs.init(context);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), Layouts.wordAppWidget);

            applyStyle(remoteViews);
            // One word is loaded and charged once, then the same views are bound and pushed to
            // every placed widget.
            fillWordViews(context, remoteViews, loadWordData(context));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName appWidgetName = new ComponentName(context, WordAppWidget.class);
            for (int appWidgetId : appWidgetManager.getAppWidgetIds(appWidgetName)) bindClickIntents(context, remoteViews, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Unlike the click path, each widget id in onUpdate gets its own word and its own two-coin
        // charge.
        Prefs.init(context);
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), Layouts.wordAppWidget);

            applyStyle(remoteViews);
            ItemDetails itemDetails = loadWordData(context);
            fillWordViews(context, remoteViews, itemDetails);
            bindClickIntents(context, remoteViews, appWidgetManager, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
