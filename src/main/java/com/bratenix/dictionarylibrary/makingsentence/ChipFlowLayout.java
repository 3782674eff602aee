/*
 * Lays out word chips in wrapped rows. The view is a vertical stack of horizontal row layouts, and
 * each new chip goes into the last filled row if its estimated width fits, otherwise into a new
 * row. Widths come from each chip's text-based estimate rather than a measure pass. When the
 * direction flag is 1, rows fill right to left, and getChip undoes that reversal so its indices
 * follow insertion order.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.core.Dimens;

public class ChipFlowLayout extends LinearLayout {

    private final Context context;
    private final int maxWidth;
    private final int spacing;
    private final int verticalSpacing;
    // 1 = right to left
    private int direction = 0;

    /**
     * Sums each chip's estimate plus both side margins, so every child must be a WordChip or the
     * cast fails. Example at 1 px per dp: estimates of 60 and 80 give 70 + 90 = 160.
     */
    private int measureRow(LinearLayout row)
    {
        //Estimated width.
        int width = 0;

        for(int i = 0; i < row.getChildCount(); i++){
            width += ((WordChip)row.getChildAt(i)).getCalcutedWidth() + spacing * 2;
        }

        return width;
    }

    public void addChip(WordChip wc)
    {
        if(getChildCount() == 0)
            addRow();

        int width = wc.getCalcutedWidth() + spacing * 2;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(spacing, verticalSpacing, spacing, verticalSpacing);
        wc.setLayoutParams(layoutParams);

        // Skips any row that is followed by a row already holding chips. Only the last filled row,
        // or an empty row after it, can take the chip, so earlier rows are never back-filled.
        for(int i = 0; i < this.getChildCount(); i++)
        {
            if(i < this.getChildCount() - 1 && ((LinearLayout)getChildAt(i + 1)).getChildCount() > 0)
            {
                continue;
            }

            LinearLayout row = (LinearLayout) getChildAt(i);

            // The test is strictly less than. At 1 px per dp, with maxWidth 340, a row at 300 plus
            // a chip estimated at 40 (50 with margins) totals 350, so the chip wraps to a new row.
            if(measureRow(row) + width < maxWidth)
            {
                if(direction == 1)
                    row.addView(wc, 0);
                else
                    row.addView(wc);

                return;
            }
        }

        addRow();

        if(direction == 1)
            ((LinearLayout)getChildAt(getChildCount() - 1)).addView(wc, 0);
        else
            ((LinearLayout)getChildAt(getChildCount() - 1)).addView(wc);
    }

    public void addRow()
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(layoutParams);
        addView(row);
    }

    /**
     * Treats index as a position across all rows in insertion order, subtracting each row's count
     * until it falls inside a row. In right-to-left mode that row is read from its end. Returns
     * null when index is at or past the total count.
     */
    public WordChip getChip(int index)
    {
        for(int i = 0; i < getChildCount(); i++) {

            if(index < ((LinearLayout)getChildAt(i)).getChildCount())
            {
                if(direction == 1)
                    return (WordChip) ((LinearLayout)getChildAt(i)).getChildAt(((LinearLayout)getChildAt(i)).getChildCount() - 1 - index);
                else
                    return (WordChip) ((LinearLayout) getChildAt(i)).getChildAt(index);
            }

            index -= ((LinearLayout)getChildAt(i)).getChildCount();
        }
        return null;
    }

    /**
     * Removes the chip from whichever row holds it. A row left empty stays in the stack.
     */
    public void removeChip(View chip)
    {
        for(int i = 0; i < getChildCount(); i++)
        {
            ViewGroup row = (ViewGroup) getChildAt(i);

            if(row.indexOfChild(chip) != -1)
                row.removeView(chip);
        }
    }

    public int getMSCount() {

        int count = 0;

        for(int i = 0; i < this.getChildCount(); i++)
            count += ((ViewGroup)this.getChildAt(i)).getChildCount();

        return count;
    }

    public void setDirection(int newDirection) {
        this.direction = newDirection;
    }

    public ChipFlowLayout(Context context) {
        super(context);

        this.context = context;
        // This 340 dp limit matches the width WordOrderView gives these layouts.
        this.maxWidth = Dimens.dpToPx(context, 340);
        this.spacing = Dimens.dpToPx(context, 5);
        this.verticalSpacing = Dimens.dpToPx(context, 5);

        setOrientation(LinearLayout.VERTICAL);
    }
}
