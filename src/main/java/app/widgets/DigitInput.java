/*
 * Builds a multi-digit number picker with one column per decimal place, each with Plus and Minus
 * buttons that cycle its digit through 0 to 9. A change in any column makes the parent recompute
 * the whole number from all columns and pass it to the registered ValueListener. setValue splits a
 * number into digits across the columns and also notifies the listener.
 */
package app.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.ThemeColors;
import app.icons.CircleIconButton;
import app.icons.Icon;

public class DigitInput extends LinearLayout {
	private ValueListener listener;

	public DigitInput(Context context, int places) {
		super(context);
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(Dimens.dpToPx(context, 26));
		shape.setColor(ThemeColors.getThemeColor());
		setBackground(shape);
		setOrientation(HORIZONTAL);

		ValueListener digitListener = this::onDigitChanged;
		LinearLayout.LayoutParams digitParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each new column is inserted at index 0, so place 0 ends up on the right and the highest
		// place on the left. Children therefore run from most to least significant.
		for(int i = 0; i < places; ++i) {
			DigitColumn digitColumn = new DigitColumn(context, i, digitListener);
			digitColumn.setLayoutParams(digitParams);
			addView(digitColumn, 0);
		}
	}

	/**
	 * The single digit passed in is ignored; the listener always receives the full recomputed
	 * value.
	 */
	private void onDigitChanged(int value) {
		notifyChanged();
	}

	private void notifyChanged() {
		if(listener != null) {
			listener.onValueChanged(getValue());
		}
	}

	public int getValue() {
		int sum = 0;
		for(int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if(view instanceof DigitColumn) {
				DigitColumn dc = (DigitColumn) view;
				// Each column adds its digit times ten to the power of its place; for example,
				// digits 4, 7, 2 in places 2, 1, 0 give 472.
				sum += (dc.digit * (int) Math.pow(10, dc.place));
			}
		}
		return sum;
	}

	public void setOnValueChangedListener(ValueListener listener) {
		this.listener = listener;
	}

	public void setValue(int value) {
		// Walks from the highest place down, taking off one digit at a time: with three places,
		// 472 gives 472/100 = 4 leaving 72, then 7 leaving 2, then 2.
		for(int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if(view instanceof DigitColumn) {
				DigitColumn dc = (DigitColumn) view;
				int place = (int) Math.pow(10, dc.place);
				int digit = (value / place);
				dc.setDigit(digit);
				value -= (digit * place);
			}
		}
		notifyChanged();
	}

	public interface ValueListener {
		void onValueChanged(int value);
	}

	private static class DigitColumn extends LinearLayout {
		private final int place;
		private int digit = 0;
		private final ValueListener listener;
		private final TextView digitView;

		private DigitColumn(Context context, int place, ValueListener listener) {
			super(context);
			this.place = place;
			this.listener = listener;
			setOrientation(VERTICAL);

			int margin = Dimens.dpToPx(context, 1);
			LinearLayout.LayoutParams smallButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			smallButtonParams.setMargins(0, margin, 0, margin);
			smallButtonParams.gravity = Gravity.CENTER_HORIZONTAL;

			CircleIconButton incrementButton = new CircleIconButton(context);
			incrementButton.setSymbol(Icon.Minus);
			incrementButton.setSize(Dimens.dpToPx(context, 52));
			incrementButton.setLayoutParams(smallButtonParams);
			incrementButton.setFontColor(ThemeColors.WHITE);
			incrementButton.setBackColor(ThemeColors.getThemeColorLight());
			// The Minus button, added below the digit, calls decrement; the Plus button, added
			// above it, calls increment.
			incrementButton.setOnClickListener(this::decrement);

			CircleIconButton decrementButton = new CircleIconButton(context);
			decrementButton.setSymbol(Icon.Plus);
			decrementButton.setSize(Dimens.dpToPx(context, 52));
			decrementButton.setLayoutParams(smallButtonParams);
			decrementButton.setFontColor(ThemeColors.WHITE);
			decrementButton.setBackColor(ThemeColors.getThemeColorLight());
			decrementButton.setOnClickListener(this::increment);

			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvParams.gravity = Gravity.CENTER_HORIZONTAL;

			digitView = new TextView(context);
			digitView.setTextSize(31);
			digitView.setTextColor(ThemeColors.WHITE);
			digitView.setLayoutParams(tvParams);
			digitView.setText(String.valueOf(digit));

			addView(decrementButton);
			addView(digitView);
			addView(incrementButton);
		}

		private void decrement(View v) {
			setDigit(digit - 1);
			listener.onValueChanged(digit);
		}

		private void increment(View v) {
			setDigit(digit + 1);
			listener.onValueChanged(digit);
		}

		private void setDigit(int digit) {
			// Out-of-range digits wrap around, so 10 becomes 0 and -1 becomes 9, with no carry
			// into neighbouring columns.
			this.digit = digit;
			if(this.digit > 9) this.digit = 0;
			else if(this.digit < 0) this.digit = 9;
			digitView.setText(String.valueOf(this.digit));
		}
	}
}
