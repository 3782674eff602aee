/*
 * Shows the lessons as a three-column grid of ring tiles and decides, on each tap, whether to open
 * the lesson or offer a coin purchase. The constructor builds the GridView and gives it a
 * StarAdapter. The adapter loads lesson states from LessonDb; when the store is empty, it creates
 * one state per lesson counted by LessonFileReader and saves them. Each tile's bind may reset a
 * lesson and write it back before drawing its progress ring, number, and cost or status icon. A
 * tap rereads the lesson from LessonDb, then either opens it through the menu listener or shows a
 * StarsDialog. When the view is reattached after LessonView.lessonStarted was set, a fresh adapter
 * reloads the grid.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;
import app.listeners.LessonFileReader;
import app.lesson.LessonDb;
import app.lesson.LessonState;
import app.lesson.LessonView;
import app.popup.StarsDialog;
import app.widgets.ArcView;

import java.util.ArrayList;

public class LearningMenuView extends RelativeLayout {

	/**
	 * Kept only to give StarsDialog an Activity. Views, preferences and the database all use
	 * appContext instead.
	 */
	private final Activity activity;
	private final Context appContext;
	/**
	 * Both listeners may stay null. onItemClick returns early without menuListener, and
	 * onStarsUpdated skips starsListener when it is absent.
	 */
	private BaseMenuView.OnMenuItemClickListener menuListener;
	private MainMenuView.OnStarsChangedListener starsListener;

	public LearningMenuView(final Activity activity) {
		super(activity.getApplicationContext());

		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// One 3 dp value serves as the side margin of the grid and as the gap between cells in
		// both directions.
		int spacing = Dimens.dpToPx(appContext, 3);
		LayoutParams coinsListLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		coinsListLayout.setMargins(spacing, 0, spacing, 0);

		final GridView coinsListView = new GridView(appContext);
		coinsListView.setLayoutParams(coinsListLayout);
		coinsListView.setNumColumns(3);
		coinsListView.setHorizontalSpacing(spacing);
		coinsListView.setVerticalSpacing(spacing);
		// The grid itself is passed along so that onItemClick reads whichever adapter is current,
		// since the attach listener can replace it.
		coinsListView.setOnItemClickListener((adapterView, view, position, id) -> onItemClick(coinsListView, adapterView, view, position, id));
		this.addView(coinsListView);

		this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View view) {
				// Reloads only when a lesson was started since the last load. Clearing the flag
				// first stops every later attach from rebuilding the adapter again.
				if (LessonView.lessonStarted) {
					LessonView.lessonStarted = false;
					coinsListView.setAdapter(new StarAdapter());
				}
			}

			@Override
			public void onViewDetachedFromWindow(View view) {}
		});
		// The first adapter's constructor seeds LessonDb if it is empty, so the grid is never
		// shown over an unseeded store.
		coinsListView.setAdapter(new StarAdapter());
	}

	/**
	 * StarsDialog callback. Coins are added before the listener is notified, so a listener that
	 * reads CoinBalance sees the new total.
	 */
	private void onStarsUpdated(int totalStars) {
		CoinBalance.addCoins(totalStars);
		if (starsListener != null) {
			starsListener.onStarsChanged();
		}
	}

	private void onItemClick(GridView coinsListView, AdapterView<?> adapterView, View view, int position, long id) {
		if (menuListener == null || coinsListView.getAdapter() == null) {
			return;
		}

		// The adapter's copy was loaded when the adapter was built and may be out of date. The
		// fresh record from LessonDb is preferred, and the cached one is used only when findLesson
		// returns null.
		LessonState lessonState = (LessonState)coinsListView.getAdapter().getItem(position);
		LessonState refetchedLessonState = LessonDb.getInstance(appContext).findLesson(
				lessonState.getLessonId()
		);
		if (refetchedLessonState != null) {
			lessonState = refetchedLessonState;
		}

		// A lesson opens when premium is unlocked, the lesson is already started, or the balance
		// covers its cost. Example: with no premium, an unstarted lesson costing 8 and a balance
		// of 5 shows a dialog for 8 coins instead.
		if (Prefs.isPremiumUnlocked() || lessonState.isStarted() || CoinBalance.getBalance() >= lessonState.getNeededCoins())
		{
			// The chosen id goes into the static LessonView.currentLesson before the listener
			// receives item id 29.
			LessonView.currentLesson = lessonState.getLessonId();
			menuListener.onItemClick(29);
		} else {
			(new StarsDialog(activity, lessonState.getNeededCoins(), false, this::onStarsUpdated))
					.show(this);
		}
	}

	public void setOnMenuButtonClickListener(BaseMenuView.OnMenuItemClickListener menuListener) {
		this.menuListener = menuListener;
	}

	public void setOnStarsChangedListener(MainMenuView.OnStarsChangedListener starsListener) {
		this.starsListener = starsListener;
	}

	/**
	 * Holds a snapshot of the lessons taken when the adapter is constructed. Later database
	 * changes show only after a new adapter is set.
	 */
	private class StarAdapter extends BaseAdapter {
		/**
		 * The field initializer runs before the constructor body, so items is already loaded when
		 * its size is checked.
		 */
		private final ArrayList items = LessonDb.getInstance(appContext).loadLessons();
		public StarAdapter() {
			// An empty store is seeded with one factory-made state per index, from 0 to
			// lessonCount - 1, and then saved so later loads find them. If lessonCount is 0, an
			// empty list is saved and the grid stays empty.
			if (items.size() == 0) {
				int lessonCount = LessonFileReader.getInstance().getLessonCount(appContext);
				LessonState.LessonStateFactory lessonStateFactory = new LessonState.LessonStateFactory(appContext);
				for (int i = 0; i < lessonCount; i++) {
					items.add(
					lessonStateFactory.createLesson(i));
				}
				LessonDb.getInstance(appContext).saveLessons(items);
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			StarItemView result;
			// Recycled views are reused and rebound. The cast relies on the grid only handing back
			// views this adapter created.
			if (convertView == null) {
				result = new StarItemView(appContext);
			} else {
				result = (StarItemView) convertView;
			}
			result.bind((LessonState)getItem(i));
			return result;
		}

		private class StarItemView extends RelativeLayout {
			private final ArcView ring;
			private final TextView numberText;
			private final TextView scoreText;
			private final TextView badge;

			public StarItemView(Context context) {
				super(context);
				// A 5 dp base unit drives the tile: a 10 dp ring stroke, a 5 dp shadow, 10 dp
				// above the ring, and 5 dp card margins and corners.
				int margin = Dimens.dpToPx(context, 5);
				LayoutParams ringLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The ring is a fixed 80 dp square, whatever the width of the grid cell.
				ringLayout.width = ringLayout.height = Dimens.dpToPx(context, 80);
				ringLayout.setMargins(0, margin * 2, 0, margin);
				ringLayout.addRule(CENTER_IN_PARENT);

				ring = new ArcView(context);
				ring.setStartAngle(270);
				ring.setStrokeWidth(margin * 2);
				ring.setStrokeColor(ThemeColors.getThemeColor());
				ring.setShadowWidth(margin);
				ring.setShadowColor(ThemeColors.withAlpha(35, ThemeColors.getFontColor()));
				ring.setLayoutParams(ringLayout);

				RelativeLayout.LayoutParams centerLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				centerLayout.addRule(CENTER_IN_PARENT);

				numberText = new TextView(context);
				numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(appContext, 23));
				numberText.setTextColor(ThemeColors.getThemeColor());
				numberText.setLayoutParams(centerLayout);
				numberText.setIncludeFontPadding(false);

				LinearLayout.LayoutParams scoreLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				RelativeLayout ringContainer = new RelativeLayout(context);
				ringContainer.setLayoutParams(scoreLayout);
				ringContainer.addView(numberText);
				// The number is added before the ring. Both are centred, so the ring is drawn
				// above the number where they overlap.
				ringContainer.addView(ring);

				scoreText = new TextView(context);
				scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(appContext, 17));
				scoreText.setTextColor(ThemeColors.getFontColor());
				badge =  new TextView(context);
				badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(appContext, 21));
				badge.setTypeface(IconTextView.loadTypeface(context));
				badge.setTextColor(ThemeColors.withAlpha(180, ThemeColors.getFontColor()));

				LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The cost label and icon sit in a row aligned to the right under the ring, inset
				// 5 dp from the right and bottom.
				labelLayout.gravity = Gravity.RIGHT;
				labelLayout.setMargins(0, 0, margin, margin);
				LinearLayout topContainer = new LinearLayout(context);
				topContainer.setOrientation(LinearLayout.HORIZONTAL);
				topContainer.setLayoutParams(labelLayout);
				topContainer.addView(scoreText);
				topContainer.addView(badge);

				GradientDrawable itemShape = new GradientDrawable();
				// The card is 5% brighter than the theme background, so tiles stand out from the
				// grid.
				itemShape.setColor(ThemeColors.adjustBrightness(ThemeColors.getBackColor(), 0.05f));
				itemShape.setCornerRadius(margin);

				LayoutParams contentLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				contentLayout.setMargins(margin, margin, margin, margin);
				LinearLayout contentView = new LinearLayout(context);
				contentView.setLayoutParams(contentLayout);
				contentView.setOrientation(LinearLayout.VERTICAL);
				contentView.setBackground(itemShape);
				contentView.setElevation(Dimens.dpToPx(context, 3));
				contentView.addView(ringContainer);
				contentView.addView(topContainer);

				addView(contentView);
			}

			public void bind(LessonState lessonState) {
				// Without premium, a lesson marked extInt that is started but unfinished, with
				// state below 2, is reset to not started, has extInt cleared and is persisted. It
				// then draws as locked and needs coins again on tap.
				if (!Prefs.isPremiumUnlocked() && lessonState.isExtInt() && lessonState.isStarted() && !lessonState.isFinished()
					&& lessonState.getState() < 2) {
					lessonState.setStarted(false);
					lessonState.setExtInt(false);
					LessonDb.getInstance(appContext).updateLesson(lessonState);
				}
				// The sweep grows linearly with the state: 30 degrees per step. For example, state
				// 4 gives 4 × 360 / 12 = 120 degrees.
				ring.setSweepAngle(lessonState.getState() * 360.0F / 12.0F);
				// Lesson ids start at 0 but are shown from 1, so id 0 reads "1".
				numberText.setText(String.valueOf(lessonState.getLessonId() + 1));
				// Unstarted tiles are dimmed to 60% opacity. Without premium they show the coin
				// cost followed by a star glyph; with premium, both labels are blank.
				if (!lessonState.isStarted()) {
					setAlpha(0.6f);
					badge.setTextColor(ThemeColors.getFontColor());
					if (!Prefs.isPremiumUnlocked()) {
						scoreText.setText(lessonState.getNeededCoins() + " ");
						badge.setText(Icon.Star.glyph);
					} else {
						scoreText.setText("");
						badge.setText("");
					}
				} else {

					// Started tiles are fully opaque and show an award glyph once finished,
					// otherwise a graduation cap, in the theme colour.
					setAlpha(1f);
					scoreText.setText(lessonState.isFinished() ? "" : "");
					badge.setText((lessonState.isFinished() ?
							Icon.Award : Icon.GraduationCap).glyph);
					badge.setTextColor(ThemeColors.getThemeColor());
				}
			}
		}
	}
}
