/*
 * Binds a list of saved test results to list rows, each row being a card split into weighted
 * icon-over-number cells. getView reuses a recycled row when the list passes one in and always
 * rebinds it, so every value shown comes from bind.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import java.util.ArrayList;

import app.core.Dimens;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;
import util.ClockUtil;

// shows test results in a list - each row has five cells showing
// question count, right count, wrong count, elapsed time and earned points
class ResultAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * Raw list expected to hold TestResult objects; getView casts each item it reads.
     */
    private final ArrayList items;

    public ResultAdapter(Context context, ArrayList items) {
        // getView builds its own rows, so this layout is not used for them.
        super(context, android.R.layout.list_content, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ResultRow row;
        if (view == null) {
            // brand new row - create it fresh
            row = new ResultRow(context);
        } else {
            // list recycles row views; reuse the existing one and rebind its data
            row = (ResultRow) view;
        }

        row.bind((TestResult)items.get(position));
        return row;
    }

    // single row showing one test result in five columns
    private static class ResultRow extends BaseCard {
        private final ResultCell questionCell;
        private final ResultCell rightCell;
        private final ResultCell wrongCell;
        private final ResultCell timeCell;
        private final ResultCell pointCell;

        public void bind(TestResult result) {
            questionCell.setValue(String.valueOf(result.getQuestionCount()));
            rightCell.setValue(String.valueOf(result.getRightCount()));
            wrongCell.setValue(String.valueOf(result.getWrongCount()));
            // The stored time is in seconds and is shown as minutes and seconds.
            timeCell.setValue(ClockUtil.of(result.getTime()).format("mm:ss"));
            pointCell.setValue(String.valueOf(result.getPoints()));
        }

        ResultRow(Context context) {
            super(context, 0);
            // The weights 1+1+1+1.6+1.4 add up to the sum of 6, so the time cell takes 1.6/6,
            // about 27% of the width.
            container.setWeightSum(6.0f);

            questionCell = new ResultCell(context, Icon.QuestionMark, 1.0f);
            container.addView(questionCell);

            rightCell = new ResultCell(context, Icon.Check, 1.0f);
            container.addView(rightCell);

            wrongCell = new ResultCell(context, Icon.Cancel, 1.0f);
            container.addView(wrongCell);

            timeCell = new ResultCell(context, Icon.Clock, 1.6f);
            container.addView(timeCell);

            pointCell = new ResultCell(context, Icon.Star, 1.4f);
            container.addView(pointCell);
        }
    }

    // small cell with an icon on top and number below
    private static class ResultCell extends LinearLayout {
        private final TextView valueView;

        public ResultCell(Context context, Icon icon, float weight) {
            super(context);

            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-2, -2);
            containerParams.setMargins(0, Dimens.dpToPx(context, 10.0f), 0, Dimens.dpToPx(context, 10.0f));
            containerParams.weight = weight;
            // A zero width with a weight lets the parent split the row's width by weight alone.
            containerParams.width = 0;

            setOrientation(VERTICAL);
            setLayoutParams(containerParams);

            LinearLayout.LayoutParams centeredParams = new LinearLayout.LayoutParams(-2, -2);
            centeredParams.gravity = Gravity.CENTER_HORIZONTAL;

            TextView iconView = new TextView(context);
            iconView.setTextSize(24.0f);
            iconView.setText(icon.glyph);
            // Icons use the font color at alpha 120 of 255, so they look lighter than the value
            // below them.
            iconView.setTextColor(ThemeColors.withAlpha(120, ThemeColors.getFontColor()));
            iconView.setLayoutParams(centeredParams);
            iconView.setTypeface(IconTextView.loadTypeface(context));
            iconView.setIncludeFontPadding(false);
            this.addView(iconView);

            valueView = new TextView(context);
            valueView.setTextSize(21.0f);
            valueView.setTextColor(ThemeColors.getFontColor());
            valueView.setLayoutParams(centeredParams);
            this.addView(valueView);
        }

        public void setValue(String value)
        {
            valueView.setText(value);
        }
    }
}
