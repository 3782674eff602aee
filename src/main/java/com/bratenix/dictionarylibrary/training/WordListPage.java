/*
 * Builds a statistics screen as one vertical column: an icon header, a ScoreBars block of totals
 * from QuestionStatsStore, then a ListView with one entry per RecordItem whose word is still found
 * in TrainingDbHelper. CountsHeader and ScoreBars share the six-weight grid made by cell and
 * cellParams, so the header icons line up over the three count columns. Each ScoreBars row shows a
 * PercentBar of correct over total next to the raw counts. When no record matches a word, an
 * EmptyStateView is shown over the list.
 */
package com.bratenix.dictionarylibrary.training;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;
import app.popup.EmptyStateView;
import app.widgets.PercentBar;

/**
 * Word statistics: the answer counts of each skill over all questions, then every word that has
 * answer records with its own counts.
 */
public class WordListPage extends AdScaffold {

    /**
     * Icons over the count columns of ScoreBars: asked, correct, wrong.
     */
    public static class CountsHeader extends LinearLayout {
        /**
         * The weights add to six like a ScoreBars row: a blank cell of weight 3 spans the skill
         * icon (weight 1) and the bar (weight 2), then three weight-1 icon cells sit over the
         * counts.
         */
        public CountsHeader(Context context, int color) {
            super(context);
            setOrientation(HORIZONTAL);
            setWeightSum(6);
            TextView skills = cell(context, "", color);
            skills.setLayoutParams(cellParams(3));
            addView(skills);
            for (Icon icon : new Icon[]{Icon.QuestionMark, Icon.Check, Icon.Cancel}) {
                TextView cell = cell(context, icon.glyph, color);
                // Glyph strings are drawn with the icon typeface rather than the default font.
                cell.setTypeface(IconTextView.loadTypeface(context));
                addView(cell);
            }
        }
    }

    /**
     * One row a skill (reading, writing, listening, speaking): its icon, the share of correct
     * answers and the counts.
     */
    public static class ScoreBars extends LinearLayout {
        /**
         * Row index 0 to 3 is reading, writing, listening, speaking, matching the skills icon
         * array and the stats array in setRecordItem; the three count columns are asked, correct,
         * wrong.
         */
        private final PercentBar[] bars = new PercentBar[4];
        private final TextView[][] counts = new TextView[4][3];

        public ScoreBars(Context context) {
            super(context);
            setOrientation(VERTICAL);
            Icon[] skills = {Icon.Book, Icon.Pencil, Icon.VolumeUp, Icon.Microphone};
            int margin = Dimens.dpToPx(context, 3);
            for (int s = 0; s < 4; s++) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                row.setWeightSum(6);
                row.setGravity(Gravity.CENTER_VERTICAL);
                TextView icon = cell(context, skills[s].glyph, ThemeColors.getFontColor());
                icon.setTypeface(IconTextView.loadTypeface(context));
                row.addView(icon);
                LinearLayout.LayoutParams barParams = cellParams(2);
                // Height is fixed at 20 dp, while the width comes from weight 2 of the row's six.
                barParams.height = Dimens.dpToPx(context, 20);
                barParams.setMargins(margin, margin, margin, margin);
                bars[s] = new PercentBar(context);
                bars[s].setLayoutParams(barParams);
                row.addView(bars[s]);
                for (int c = 0; c < 3; c++) {
                    counts[s][c] = cell(context, "0", ThemeColors.getFontColor());
                    row.addView(counts[s][c]);
                }
                addView(row);
            }
        }

        /**
         * Fills all four rows from the item's per-skill counts, or with zeros when item is null.
         * It only updates the views the constructor built.
         */
        public void setRecordItem(RecordItem item) {
            // A word never asked has no record; its rows show zeros.
            QuestionStats[] stats = item == null ? new QuestionStats[]{new QuestionStats(), new QuestionStats(), new QuestionStats(), new QuestionStats()}
                    : new QuestionStats[]{item.getReadingCounts(), item.getWritingCounts(), item.getListeningCounts(), item.getSpeakingCounts()};
            for (int s = 0; s < 4; s++) {
                // Integer percent, rounded down: 7 correct of 9 gives 77. A total of 0 shows 0 and
                // avoids dividing by zero.
                bars[s].setPercent(stats[s].getTotal() == 0 ? 0 : stats[s].getCorrect() * 100 / stats[s].getTotal());
                counts[s][0].setText(String.valueOf(stats[s].getTotal()));
                counts[s][1].setText(String.valueOf(stats[s].getCorrect()));
                counts[s][2].setText(String.valueOf(stats[s].getWrong()));
            }
        }
    }

    /**
     * Width 0 together with a weight makes LinearLayout split the row by weight alone, so cells of
     * equal weight line up across rows.
     */
    private static LinearLayout.LayoutParams cellParams(float weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = weight;
        return params;
    }

    private static TextView cell(Context context, String text, int color) {
        TextView cell = new TextView(context);
        cell.setLayoutParams(cellParams(1));
        cell.setGravity(Gravity.CENTER);
        // Two units below the user's font size; setTextSize(float) takes the value in sp.
        cell.setTextSize(Prefs.getFontSize() - 2);
        cell.setTextColor(color);
        cell.setText(text);
        return cell;
    }

    public WordListPage(Activity activity) {
        super(activity, false, false, false);

        LinearLayout column = new LinearLayout(appContext);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getMainArea().addView(column);

        column.addView(new CountsHeader(appContext, ThemeColors.withAlpha(200, ThemeColors.getFontColor())));

        // the totals over all questions
        QuestionStatsStore store = QuestionStatsStore.getInstance();
        // A RecordItem used only as a holder, so the totals go through the same setRecordItem path
        // as each word row.
        RecordItem totals = new RecordItem();
        totals.setReadingCounts(store.getReadingStats());
        totals.setWritingCounts(store.getWritingStats());
        totals.setListeningCounts(store.getListeningStats());
        totals.setSpeakingCounts(store.getSpeakingStats());
        ScoreBars totalBars = new ScoreBars(appContext);
        totalBars.setRecordItem(totals);
        totalBars.setBackgroundColor(ThemeColors.getBackColorDark());
        column.addView(totalBars);

        // the words with records, each with its word pair above its bars
        ArrayList<RecordItem> records = new ArrayList<>();
        ArrayList<TrainingItem> words = new ArrayList<>();
        // Each record is cast to RecordItem. A record whose word id finds no TrainingItem is
        // dropped, so records and words stay the same length and index i in one matches index i in
        // the other.
        for (Object record : RecordDatabase.getInstance(appContext).getAllRecords()) {
            TrainingItem word = TrainingDbHelper.getInstance(appContext).getItemById(((RecordItem) record).getWordItemId());
            if (word != null) {
                records.add((RecordItem) record);
                words.add(word);
            }
        }

        // Height 0 with weight 1 gives the list the height left after the header and totals, so
        // the list scrolls instead of pushing them off screen.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        listParams.weight = 1;
        ListView wordList = new ListView(appContext);
        wordList.setLayoutParams(listParams);
        // getView builds every row itself, so the layout id passed here is not used. convertView
        // is ignored, so each row shown is built anew with its own ScoreBars.
        wordList.setAdapter(new ArrayAdapter<RecordItem>(appContext, android.R.layout.simple_list_item_1, records) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(appContext);
                row.setOrientation(LinearLayout.VERTICAL);
                TextView pair = new TextView(appContext);
                pair.setTextSize(Prefs.getFontSize());
                pair.setTextColor(ThemeColors.getThemeColor());
                // Looks up the word at the same position as the record, which relies on the
                // parallel lists built above.
                pair.setText(words.get(position).getWord1() + " - " + words.get(position).getWord2());
                row.addView(pair);
                ScoreBars bars = new ScoreBars(appContext);
                bars.setRecordItem(records.get(position));
                row.addView(bars);
                return row;
            }
        });
        column.addView(wordList);

        // Decided once, while the page is built.
        if (records.isEmpty())
            new EmptyStateView(appContext).show(wordList);
    }
}
