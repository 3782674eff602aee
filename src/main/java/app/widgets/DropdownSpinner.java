/*
 * Wraps a Spinner in a rounded white box with a down-arrow icon at its right edge. Tapping either
 * the spinner or the arrow opens the dropdown and also fires an optional click listener. A
 * selection restyles the selected row's text and is then passed to an optional listener, while the
 * remaining methods pass straight through to the inner Spinner.
 */
package app.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.core.Dimens;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;

public class DropdownSpinner extends RelativeLayout {
	protected final Spinner spinner;
	private View.OnClickListener clickListener;
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	protected final Context context;

	public DropdownSpinner(Context context) {
		super(context);
		this.context = context;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(ThemeColors.WHITE);
		bg.setCornerRadius(Dimens.dpToPx(context, 5));
		setBackground(bg);

		spinner = new Spinner(context);
		spinner.setBackgroundColor(ThemeColors.TRANSPARENT);
		spinner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		spinner.setOnTouchListener(this::onSpinnerTouch);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				// The selected view is restyled to the default font colour at size 19 before the
				// outside listener runs.
				if(view instanceof TextView) {
					TextView tv = (TextView) view;
					tv.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
					tv.setTextSize(19);
				}
				if(itemSelectedListener != null) {
					itemSelectedListener.onItemSelected(parent, view, position, id);
				}
			}

			// Losing the selection is ignored and not passed on.
			@Override
			public void onNothingSelected(AdapterView parent) {

			}
		});

		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(ALIGN_PARENT_RIGHT);
		buttonParams.addRule(CENTER_VERTICAL);
		IconTextView downButton = new IconTextView(context);
		downButton.setSymbol(Icon.DirDown);
		downButton.setLayoutParams(buttonParams);
		downButton.setSize(Dimens.dpToPx(context, 36));
		downButton.setForeground(ThemeColors.DEFAULT_FONT_COLOR);
		downButton.setPressedForeground(ThemeColors.TRANSLUCENT_BLACK);
		downButton.setOnClickListener(this::onArrowClick);

		addView(spinner);
		addView(downButton);
	}

	/**
	 * Fires the click listener once per touch, on touch-down only. Returning false lets the
	 * Spinner still handle the touch and open its dropdown.
	 */
	private boolean onSpinnerTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN && clickListener != null) {
			clickListener.onClick(view);
		}
		return false;
	}

	private void onArrowClick(View view) {
		// The arrow is a separate view, so the dropdown is opened in code before the click
		// listener is told.
		spinner.performClick();
		if(clickListener != null) {
			clickListener.onClick(view);
		}
	}

	public Object getSelectedItem() {
		return spinner.getSelectedItem();
	}

	public int getSelectedItemPosition() {
		return spinner.getSelectedItemPosition();
	}

	public void setAdapter(SpinnerAdapter adapter) {
		spinner.setAdapter(adapter);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
		itemSelectedListener = l;
	}

	public void setOnSpinnerClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	public void setSelection(int index) {
		spinner.setSelection(index);
	}
}
