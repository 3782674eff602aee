/*
 * Shows a list of sound files as card rows, each with a play button, a name label, a two-step
 * delete button and an info button, and reports presses to one listener as action codes: 0 for
 * play, -1 for delete, 1 for info. getView reuses a recycled row when one is passed in and rebinds
 * it to the item at that position. Binding resets the delete button, so an armed delete does not
 * carry over to another item. Rows are Checkable: checking one disables its delete button and
 * tints its card background.
 */
package app.sounds;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import java.util.ArrayList;

import app.core.Prefs;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;

class ItemAdapter extends ArrayAdapter {
	interface ItemActionListener {
		void onAction(SoundFile item, int action);
	}

	private final Context context;
	private final ArrayList items;
	private final ItemActionListener listener;

	/**
	 * The same list is handed to the base adapter, which counts rows from it, and kept here so
	 * getView reads items by position; every element must be a SoundFile or the cast in getView
	 * fails.
	 */
	ItemAdapter(Context context, ArrayList items, ItemActionListener listener) {
		super(context, android.R.layout.simple_spinner_dropdown_item, items);

		this.context  = context;
		this.items = items;
		this.listener 	= listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because getView only ever returns ItemRowView instances, so any recycled
		// view is one of them.
		ItemRowView v = (convertView == null) ?
				new ItemRowView(context, listener) : (ItemRowView)convertView;

		v.bind((SoundFile) items.get(position));

		return v;
	}

	private static class ItemRowView extends BaseCard implements Checkable {

		private final ItemActionListener listener;

		private IconTextView trashButton;
		private TextView label;

		private SoundFile item;

		private boolean checked = false;

		/**
		 * Builds the row left to right as play, label, delete, info; the three buttons share one
		 * layout params object, so they get the same margins and vertical centering.
		 */
		private ItemRowView(Context context, ItemActionListener listener) {
			super(context, 0);

			this.listener = listener;

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			llp.gravity = Gravity.CENTER_VERTICAL;
			llp.setMargins(innerPadding, innerPadding + cornerRadius,
					innerPadding, innerPadding + cornerRadius);

			IconTextView button = BaseCard.createIconButton(context, Icon.Play);
			button.setBackground(ThemeColors.TRANSPARENT);
			button.setLayoutParams(llp);
			button.setOnClickListener(ItemRowView.this::onPlayClicked);

			container.addView(button);

			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			labelParams.gravity = Gravity.CENTER_VERTICAL;
			labelParams.setMargins(innerPadding*2, 0, innerPadding, 0);
			// Weight 1 makes the label take the width left over between the buttons, so the
			// buttons keep their wrapped size and long names wrap to at most three lines.
			labelParams.weight = 1;

			label = new TextView(context);
			label.setTextSize(Prefs.getFontSize() - 2f);
			label.setTextColor(ThemeColors.getFontColor());
			label.setLayoutParams(labelParams);
			label.setMaxLines(3);

			container.addView(label);

			trashButton = BaseCard.createIconButton(context, Icon.TrashBold);
			trashButton.setBackground(ThemeColors.TRANSPARENT);
			trashButton.setLayoutParams(llp);
			trashButton.setOnClickListener(ItemRowView.this::onTrashClicked);

			container.addView(trashButton);

			IconTextView infoButton = BaseCard.createIconButton(context, Icon.Info);
			infoButton.setBackground(ThemeColors.TRANSPARENT);
			infoButton.setLayoutParams(llp);
			infoButton.setOnClickListener(ItemRowView.this::onInfoClicked);

			container.addView(infoButton);
		}

		private void onPlayClicked(View view) {
			if (item != null) {
				listener.onAction(item, 0);
			}
		}

		// first click arms the delete button, second click deletes
		private void onTrashClicked(View view) {
			if (item != null) {
				// A non-null tag marks the armed state, and any value works; bind clears it, so a
				// recycled row always starts unarmed.
				if (view.getTag() != null) {
					listener.onAction(item, -1);
				} else {
					trashButton.setTag("a");
					trashButton.setSymbol(Icon.Check);
				}
			}
		}

		private void onInfoClicked(View view) {
			if (item != null) {
				listener.onAction(item, 1);
			}
		}

		/**
		 * If the item is null, the label keeps its previous text, but all three click handlers
		 * ignore presses.
		 */
		private void bind(SoundFile item) {
			this.item = item;

			trashButton.setTag(null);
			trashButton.setSymbol(Icon.TrashBold);

			if (this.item != null) {
				label.setText(this.item.getName());
			}
		}

		@Override
		public boolean isChecked() {
			return checked;
		}

		@Override
		public void setChecked(boolean checked) {
			// Only a real change restyles the row, so repeated calls with the same value do
			// nothing.
			if (this.checked != checked) {
				this.checked = checked;

				trashButton.setEnabled(!checked);

				// Only a GradientDrawable background is recolored: light theme color when checked,
				// the back color brightened by 0.05 when not; any other background keeps its color
				// and only the delete button's enabled state changes.
				if (container.getBackground() != null) {
					if (container.getBackground() instanceof GradientDrawable) {
						GradientDrawable d = (GradientDrawable) container.getBackground();

						int c = checked ? ThemeColors.getThemeColorLight() :
								ThemeColors.adjustBrightness(ThemeColors.getBackColor(), 0.05f);

						d.setColor(c);
					}
				}
			}
		}

		@Override
		public void toggle() {
			setChecked(!this.checked);
		}
	}
}
