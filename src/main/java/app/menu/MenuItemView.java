/*
 * Provides a clickable menu tile made of an icon holder and a one-line label inside a
 * LinearLayout, plus four styles that restyle this base. The base constructor builds the hierarchy
 * and can place a theme-coloured oval behind the icon. It also installs a touch listener that runs
 * onTouchChanged and then a tilt animation. Subclasses call super() first and then set layout
 * params, colours and text sizes on the protected fields. ListMenuItem also overrides
 * onTouchChanged to tint its background while pressed.
 */
package app.menu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Animations;
import app.core.Dimens;
import app.core.ThemeColors;

public abstract class MenuItemView extends RelativeLayout {

	protected final ImageView icon;
	protected final TextView label;
	protected final RelativeLayout iconHolder;
	protected final LinearLayout container;
	/**
	 * This is 10 dp in pixels. Every size and margin in the styles is a multiple or integer
	 * fraction of it; for example, the contour is unit × 6 = 60 dp.
	 */
	protected final int unit;

	public MenuItemView(Context context, int orientation, boolean hasContour) {
		super(context);
		setClickable(true);
		unit = Dimens.dpToPx(context, 10);

		container = new LinearLayout(context);
		container.setOrientation(orientation);
		LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// iconHolder uses these params, so its CENTER gravity centres the icon block inside
		// container.
		containerLayout.gravity = Gravity.CENTER;

		iconHolder = new RelativeLayout(context);
		iconHolder.setLayoutParams(containerLayout);
		// The oval is six units square and centred in iconHolder. It is added before the icon, so
		// the icon draws on top of it.
		if (hasContour) {
			RelativeLayout.LayoutParams contourLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contourLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			contourLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			contourLayout.height = contourLayout.width = unit * 6;

			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(ThemeColors.getThemeColor());
			gradientDrawable.setShape(GradientDrawable.OVAL);

			View contour = new View(context);
			contour.setLayoutParams(contourLayout);
			contour.setBackground(gradientDrawable);
			iconHolder.addView(contour);
		}

		icon = new ImageView(context);
		iconHolder.addView(icon);

		label = new TextView(context);
		label.setSingleLine(true);
		container.addView(iconHolder);
		container.addView(label);
		this.addView(container);

		// Returning false leaves the event unconsumed, so the click handling enabled by
		// setClickable still runs. The result of onTouch is ignored.
		this.setOnTouchListener((view, motionEvent) -> {
			onTouch(view, motionEvent);
			Animations.applyTiltEffect(this, motionEvent);
			return false;
		});
	}

	/**
	 * Empty by default. It receives every touch event before the tilt animation is applied.
	 */
	protected void onTouchChanged(MotionEvent event) { }

	private boolean onTouch(View view, MotionEvent event) {
		onTouchChanged(event);
		return false;
	}

	public void setIcon(int resourceId) {
		icon.setImageResource(resourceId);
	}

	public void setText(String text) {
		label.setText(text);
	}

	/**
	 * A card with a vertical gradient, 5% brighter than the theme colour at the top and 5% darker
	 * at the bottom, with one-unit corners and white 18 sp text.
	 */
	static class TileMenuItem extends MenuItemView {

		public TileMenuItem(Context context) {
			super(context, LinearLayout.VERTICAL, false);

			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			gradientDrawable.setColors(new int[] { ThemeColors.adjustBrightness(ThemeColors.getThemeColor(), 0.05f), ThemeColors.adjustBrightness(ThemeColors.getThemeColor(), -0.05f) });
			gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
			gradientDrawable.setCornerRadius(unit);

			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(unit / 2, unit / 2, unit / 2, unit / 2);

			container.setBackground(gradientDrawable);
			container.setElevation(Dimens.dpToPx(context, 3));
			container.setLayoutParams(layoutParams);

			// These params are applied to the icon: a 50 dp square pinned top-centre, with 20 dp
			// above it and 10 dp below.
			RelativeLayout.LayoutParams labelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelLayout.setMargins(0, unit * 2, 0, unit * 1);
			labelLayout.addRule(ALIGN_PARENT_TOP);
			labelLayout.addRule(CENTER_HORIZONTAL);
			labelLayout.height = unit * 5;
			labelLayout.width = unit * 5;
			icon.setLayoutParams(labelLayout);

			// These params are applied to the label: left gravity with 10 dp left and bottom
			// margins.
			LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iconLayout.setMargins(unit, 0, 0, unit);
			iconLayout.gravity = Gravity.LEFT;
			label.setTextSize(18);
			label.setTextColor(ThemeColors.WHITE);
			label.setLayoutParams(iconLayout);
		}

	}

	/**
	 * A card on a slightly brightened background with 5 dp corners, a 40 dp icon tinted in the
	 * theme colour, and a centred 13 sp label.
	 */
	static class FrameMenuItem extends MenuItemView {

		public FrameMenuItem(Context context) {
			super(context, LinearLayout.VERTICAL, false);

			LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Integer division truncates; for example, a unit of 30 px gives side margins of 10
			// and vertical margins of 15.
			layoutParams.setMargins(unit / 3, unit / 2, unit / 3, unit / 2);

			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(ThemeColors.adjustBrightness(ThemeColors.getBackColor(), 0.05f));
			gradientDrawable.setCornerRadius(Dimens.dpToPx(context, 5));

			container.setBackground(gradientDrawable);
			container.setElevation(Dimens.dpToPx(context, 3));
			container.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams contourLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contourLayout.addRule(ALIGN_PARENT_TOP);
			contourLayout.addRule(CENTER_HORIZONTAL);
			contourLayout.setMargins(0, unit * 2, 0, unit * 1);
			contourLayout.height = contourLayout.width = unit * 4;
			icon.setLayoutParams(contourLayout);
			icon.setColorFilter(ThemeColors.getThemeColor());

			LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelLayout.gravity = Gravity.CENTER_HORIZONTAL;
			labelLayout.setMargins(0, 0, 0, unit);
			label.setTextSize(13);
			label.setTextColor(ThemeColors.getFontColor());
			label.setLayoutParams(labelLayout);
		}
	}

	/**
	 * Has no card background. A 40 dp icon is centred on the 60 dp theme-coloured oval, with a
	 * centred 14 sp label 10 dp below.
	 */
	static class FlatMenuItem extends MenuItemView {

		public FlatMenuItem(Context context) {
			super(context, LinearLayout.VERTICAL, true);

			LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(unit / 4, unit / 2, unit / 4, unit / 2);
			container.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams contourLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contourLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			contourLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			contourLayout.height = contourLayout.width = unit * 4;
			icon.setLayoutParams(contourLayout);

			LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelLayout.gravity = Gravity.CENTER_HORIZONTAL;
			labelLayout.setMargins(0, unit, 0, unit);
			label.setTextSize(14);
			label.setTextColor(ThemeColors.getFontColor());
			label.setLayoutParams(labelLayout);
		}
	}

	/**
	 * A horizontal row: the icon on its oval at the left, then a 26 sp label 30 dp to its right,
	 * vertically centred.
	 */
	static class ListMenuItem extends MenuItemView {

		public ListMenuItem(Context context) {
			super(context, LinearLayout.HORIZONTAL, true);

			LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(unit, unit, unit, unit);
			container.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams contourLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contourLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			contourLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			contourLayout.height = contourLayout.width = unit * 4;
			icon.setLayoutParams(contourLayout);

			LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelLayout.gravity = Gravity.CENTER_VERTICAL;
			labelLayout.setMargins(unit * 3, 0, 0, 0);
			label.setTextSize(26);
			label.setTextColor(ThemeColors.getFontColor());
			label.setLayoutParams(labelLayout);
		}

		@Override
		protected void onTouchChanged(MotionEvent event) {
			int color;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				color = ThemeColors.withAlpha(20, ThemeColors.getFontColor());
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				color = ThemeColors.TRANSPARENT;
			} else {
				return;
			}

			setBackgroundColor(color);
		}
	}
}
