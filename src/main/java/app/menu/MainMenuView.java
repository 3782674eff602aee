/*
 * Builds the app's root menu screen as a vertical stack of a top bar, a weighted content area and
 * a four-tab bottom bar, and shows one of four section views in the content area at a time. Tab
 * clicks in BottomBar call showPage, which clears the content area, highlights the tab, creates
 * the section view on first use and sets the top-bar title. Section views are kept in fields, so
 * later visits reuse them. Item clicks from every section, and the settings icon, pass through
 * menuClickListener to the external OnNavigateListener with request code -1, while the market icon
 * sends 32 with request code 0. The top bar may show a star counter read from CoinBalance, and
 * refreshStars announces any gain since the last display.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.icons.IconTextView;
import app.popup.StarRating;
import app.popup.StarsDialog;

/**
 * MainMenuView — application root/menu layer.
 *
 * Provides a persistent shell consisting of:
 * - a top application bar
 * - a selectable content area
 * - a bottom tab navigation bar
 *
 * Manages switching between the four primary application sections:
 *
 * 1) ListsMenuView
 * 2) LearningMenuView
 * 3) PracticeMenuView
 * 4) StatisticsMenuView
 *
 * Only one page is visible at a time.
 * Lazy initialization is used so section views are created only when first accessed.
 *
 * This class acts as the navigation shell of the application:
 * it owns global navigation state and delegates user actions
 * from menu items to higher-level navigation handling.
 */
public class MainMenuView extends LinearLayout {

    /**
     * Application context used to build the views here; the activity is kept separately because
     * the learning section and StarsDialog receive it instead.
     */
    private final Context appContext;
    private final Activity activity;

    private final TopBar topBar;
    private final RelativeLayout contentArea;
    private final BottomBar bottomBar;

    /**
     * Section views stay null until their page is first shown; removing one from the content area
     * keeps the instance, so its state survives switching tabs.
     */
    private ListsMenuView listsView;
    private LearningMenuView learningView;
    private PracticeMenuView practiceView;
    private StatisticsMenuView statisticsView;

    /**
     * Starts at -1, which matches no page, so the constructor's showPage(0) gets past the
     * same-page guard.
     */
    private int selectedPage = -1;
    private OnNavigateListener navigateListener;

    /**
     * Forwards menu item clicks to the external navigation listener.
     *
     * This acts as a bridge between internal menu item selection
     * and the higher-level navigation layer.
     */
    private final BaseMenuView.OnMenuItemClickListener menuClickListener = new BaseMenuView.OnMenuItemClickListener() {
        @Override
        public void onItemClick(int menuTag) {
            // Without a navigation listener, item clicks are dropped; -1 is the request code for
            // plain menu navigation, unlike the market icon's 0.
            if (navigateListener != null) {
                navigateListener.onNavigate(menuTag, -1);
            }
        }
    };

    public interface OnNavigateListener {
        void onNavigate(int menuTag, int requestCode);
    }

    public MainMenuView(Activity activity) {
        // The layout and its child views use the application context, not the activity.
        super(activity.getApplicationContext());

        this.appContext = activity.getApplicationContext();
        this.activity = activity;

        setOrientation(VERTICAL);

        // Top bar
        this.topBar = new TopBar(appContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
        	   	LayoutParams.WRAP_CONTENT
        	);
        topBar.setLayoutParams(layoutParams);
        addView(topBar);

        // Content area
        layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
        	   	LayoutParams.MATCH_PARENT
        	);
        // Weight 1 lets the content area take the height left between the two wrap-content bars.
        layoutParams.weight = 1;
        this.contentArea = new RelativeLayout(appContext);
        this.contentArea.setLayoutParams(layoutParams);
        addView(contentArea);

        // Bottom bar
        layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
                );
        this.bottomBar = new BottomBar(appContext);
        this.bottomBar.setLayoutParams(layoutParams);
        // The tab index from the bottom bar goes straight to showPage, so tab order 0 to 3 must
        // match the switch cases there.
        this.bottomBar.setTabListener(this::showPage);
        addView(bottomBar);

        // Must run after topBar and bottomBar exist, since showPage uses both to set the title and
        // the tab highlight.
        showPage(0);
    }

    /**
     * Top application bar.
     */
    private class TopBar extends LinearLayout {

        private final TextView titleView;
        private StarRating starRating;

        private TopBar(Context context) {
            super(context);

            setOrientation(HORIZONTAL);

            setBackgroundColor(ThemeColors.getThemeColor());

            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );

            // Market button and stars (if not premium)
            if (!Prefs.isPremiumUnlocked() || Prefs.isReverseQuestionActive()) {
                // The market icon appears when premium is not unlocked or the reverse-question
                // flag is on; the star counter is added only when that flag is also off, so a
                // premium user with the flag on gets the market icon but no stars.
                IconTextView marketIcon = new IconTextView(context);
                marketIcon.setSymbol(Icon.MarketBasket);
                marketIcon.setForeground(ThemeColors.WHITE);
                marketIcon.setPressedForeground(ThemeColors.WHITE);
                marketIcon.setPressedBackground(ThemeColors.getThemeColorLight());
                marketIcon.setLayoutParams(iconLayoutParams);
                marketIcon.setSize(Dimens.dpToPx(context, 45));
                marketIcon.setOnClickListener(view -> onMarketClick(context, view) );
                addView(marketIcon);

                if (!Prefs.isReverseQuestionActive()) {
                    LinearLayout.LayoutParams starLayoutParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT
                    );
                    starLayoutParams.gravity = Gravity.CENTER_VERTICAL;

                    this.starRating = new StarRating(MainMenuView.this.appContext);
                    this.starRating.setLayoutParams(starLayoutParams);
                    // Starts from the current coin balance; refreshStars later compares this shown
                    // count with the balance to find newly earned stars.
                    this.starRating.setStarsCount(CoinBalance.getBalance());
                    this.starRating.setMinimumWidth(Dimens.dpToPx(MainMenuView.this.appContext, 50));
                    this.starRating.setOnClickListener(view -> onStarsClick(view));
                    addView(this.starRating);
                }
            }

            // Premium
            else  {
                IconTextView premiumIcon = new IconTextView(context);
                premiumIcon.setSymbol(Icon.Crown);
                premiumIcon.setForeground(ThemeColors.GOLD);
                premiumIcon.setPressedForeground(ThemeColors.GOLD);
                premiumIcon.setPressedBackground(ThemeColors.getThemeColorLight());
                premiumIcon.setLayoutParams(iconLayoutParams);
                premiumIcon.setSize(Dimens.dpToPx(context, 45));
                premiumIcon.setOnClickListener(view -> onPremiumClick(context, view) );
                addView(premiumIcon);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            // Read after the star counter is created above: when it exists the title area loses
            // 50dp on the right, matching the counter's 50dp minimum width so the centred title
            // stays balanced against the wider left side.
            layoutParams.setMargins(0, 0, (starRating != null) ? Dimens.dpToPx(context, 50) : 0, 0);
            // Weight 1 makes the title area take all width left between the left-side icons and
            // the settings icon.
            layoutParams.weight = 1;

            var relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayoutParams.setMargins(0, 0, 0, 0);

            // Title
            this.titleView = new TextView(context);
            this.titleView.setLayoutParams(relativeLayoutParams);
            this.titleView.setTextSize(19);
            this.titleView.setTextColor(ThemeColors.WHITE);
            this.titleView.setSingleLine(true);
            relativeLayout.addView(titleView);
            addView(relativeLayout);

            // Setting icon
            IconTextView settingIcon = new IconTextView(context);
            settingIcon.setSymbol(Icon.Settings);
            settingIcon.setForeground(ThemeColors.WHITE);
            settingIcon.setPressedForeground(ThemeColors.WHITE);
            settingIcon.setPressedBackground(ThemeColors.getThemeColorLight());
            settingIcon.setLayoutParams(iconLayoutParams);
            settingIcon.setSize(Dimens.dpToPx(context, 45));
            settingIcon.setOnClickListener(view -> onSettingsClick(view) );
            addView(settingIcon);
        }

        private void onPremiumClick(Context context, View view) {
            MessageDialog.showMessage(contentArea, "Premium", Strings.get(context, "thanksPremium"));
        }

        private void onSettingsClick(View view) {
            // 23 is the index of SETTINGS in BaseMenuView.screenNames, the same tag scheme the
            // menu items use, and it goes out through menuClickListener with request code -1.
            menuClickListener.onItemClick(23);
        }

        /**
         * Handles market-button behavior concerning premium users, and displays the
         * appropriate user message for premium-related actions.
         *
         * @param context application context for resolving string resources.
         * @param ignoredView clicked button instance (unused).
         */
        private void onMarketClick(Context context, View ignoredView) {
            // The premium check is repeated at click time instead of relying on which icons were
            // built; 32 is the index of OPTIONS in BaseMenuView.screenNames and is sent with
            // request code 0.
            if ((!Prefs.isPremiumUnlocked() || Prefs.isReverseQuestionActive()) && MainMenuView.this.navigateListener != null) {
                MainMenuView.this.navigateListener.onNavigate(32, 0);
            } else {
                MessageDialog.showMessage(MainMenuView.this.contentArea, "Premium", Strings.get(context, "thanksPremium"));
            }
        }

        /**
         * Processes the result of a star-rating action.
         *
         * @param starPoints number of stars points earned by the user.
         */
        private void onStarsRated(int starPoints) {

            // Add the points to the user's balance
            CoinBalance.addCoins(starPoints);

            // Update star rating values
            MainMenuView.this.topBar.refreshStars();
        }

        /**
         * Triggers display of the star-rating action.
         *
         * @param ignoredView clicked button instance (unused).
         */
        private void onStarsClick(View ignoredView) {
            // The dialog is built on the activity and reports the chosen points to onStarsRated,
            // which adds them to the balance and calls refreshStars so the counter and the
            // congratulation message update.
            new StarsDialog(
            		MainMenuView.this.activity,
                    0,
                    true,
                    this::onStarsRated)
                    .show(MainMenuView.this);
        }

        public void setTitle(String title) {
            this.titleView.setText(title);
        }

        public void refreshStars() {
            // Nothing to refresh when no counter was built, or when premium has been unlocked
            // since.
            if (this.starRating == null || Prefs.isPremiumUnlocked()) {
                return;
            }

            // Difference between the balance and the count last shown; for example a shown count
            // of 10 and a balance of 13 gives 3 earned stars, the display becomes 13, and a
            // message reporting 3 is shown with duration argument 3500.
            int earnedStars = CoinBalance.getBalance() - this.starRating.getStarsCount();
            this.starRating.setStarsCount(CoinBalance.getBalance());

            // A lowered balance gives a negative difference: the counter is updated but no message
            // appears.
            if (earnedStars > 0) {
                AnimatedMessage.showWithOptions(
                        this, Strings.get(MainMenuView.this.appContext, "congratu") +
                        " " + String.format(
                                Strings.get(MainMenuView.this.appContext, "earnedStarsMes"),
                                earnedStars), Icon.Like, 3500, 1);
            }
        }
    }

    /**
     * Bottom navigation bar.
     *
     * Provides the four primary navigation actions.
     */
    private static class BottomBar extends LinearLayout {

        /**
         * The index in this array equals the tab's tag and the page index passed to showPage.
         */
        private final IconTextView[] tabButtons;

        private final int activeColor = ThemeColors.getThemeColor();
        /**
         * Inactive tabs use the font colour at alpha 140; selectTab switches exactly one tab to
         * the theme colour.
         */
        private final int inactiveColor = ThemeColors.withAlpha(140, ThemeColors.getFontColor());

        private OnTabSelectedListener tabListener;

        private BottomBar(Context context) {
            super(context);

            final int iconSize = Dimens.dpToPx(context, 61);

            setOrientation(HORIZONTAL);
            // Weight sum 4, with weight 1 per button, splits the width evenly among the four tabs.
            setWeightSum(4);
            setBackgroundColor(ThemeColors.getBackColor());

            this.tabButtons = new IconTextView[4];

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            layoutParams.weight = 1;

            View.OnClickListener tabClickListener = this::onTabClick;

            // Lists icon button
            this.tabButtons[0] = new IconTextView(context);
            this.tabButtons[0].setSymbol(Icon.ListBullet);
            this.tabButtons[0].setForeground(this.inactiveColor);
            this.tabButtons[1] = new IconTextView(context);

            // Learning icon button
            this.tabButtons[1].setSymbol(Icon.GraduationCap);
            this.tabButtons[1].setForeground(this.inactiveColor);
            this.tabButtons[2] = new IconTextView(context);

            // Practice icon button
            this.tabButtons[2].setSymbol(Icon.Rocket);
            this.tabButtons[2].setForeground(this.inactiveColor);
            this.tabButtons[3] = new IconTextView(context);

            // Statistics icon button
            this.tabButtons[3].setSymbol(Icon.ChartLine);
            this.tabButtons[3].setForeground(this.inactiveColor);

            for (int buttonIndex = 0; buttonIndex < this.tabButtons.length; buttonIndex++) {
                this.tabButtons[buttonIndex].setPressedBackground(ThemeColors.withAlpha(120, ThemeColors.getThemeColor()));
                this.tabButtons[buttonIndex].setPressedForeground(ThemeColors.getBackColor());
                // All four buttons share one LayoutParams instance, so changing it for one changes
                // it for all.
                this.tabButtons[buttonIndex].setLayoutParams(layoutParams);
                this.tabButtons[buttonIndex].setSize(iconSize);
                // The tag carries the tab index that onTabClick unboxes and hands to the listener.
                this.tabButtons[buttonIndex].setTag(buttonIndex);
                this.tabButtons[buttonIndex].setOnClickListener(tabClickListener);
                addView(this.tabButtons[buttonIndex]);
            }
        }

        private void onTabClick(View view) {
            // Clicks are ignored until setTabListener has been called; the outer constructor sets
            // it right after creating the bar.
            if (view.getTag() != null && this.tabListener != null) {
                this.tabListener.onTabSelected((Integer)view.getTag());
            }
        }

        public void selectTab(int selectedTab) {
            for (int buttonIndex = 0; buttonIndex < this.tabButtons.length; buttonIndex++) {
                // An index outside 0 to 3 leaves every tab in the inactive colour.
                this.tabButtons[buttonIndex].setForeground(buttonIndex == selectedTab ?
                        this.activeColor : this.inactiveColor);
            }
        }

        public void setTabListener(OnTabSelectedListener tabListener) {
            this.tabListener = tabListener;
        }
    }

    /**
     * Displays one of the four root application sections.
     * Existing content is replaced, while the selected bottom-navigation
     * item and corresponding title are updated.
     *
     * Section views are created lazily on first access.
     */
    public void showPage(int pageIndex) {
        // Selecting the page already shown does nothing, so its view is not detached and added
        // again.
        if (selectedPage == pageIndex) {
            return;
        }

        this.selectedPage = pageIndex;
        // Clears the previous section view out of the content area; its field still holds it for
        // reuse.
        this.contentArea.removeAllViews();
        this.bottomBar.selectTab(this.selectedPage);

        // An index outside 0 to 3 matches no case: the content area stays empty, no tab is
        // highlighted and the title keeps its old text.
        switch (this.selectedPage) {

        // Lists Menu Page
        case 0:
            if (this.listsView == null) {
                this.listsView = new ListsMenuView(this.appContext);
                this.listsView.setOnMenuButtonClickListener(this.menuClickListener);
            }

            this.contentArea.addView(this.listsView);
            this.topBar.setTitle(Strings.get(this.appContext, "lists"));
            break;

        // Learning Menu Page
        case 1:
            if (this.learningView == null) {
                // Unlike the other sections, the learning view is built with the activity.
                this.learningView = new LearningMenuView(this.activity);
                this.learningView.setOnMenuButtonClickListener(this.menuClickListener);
                // The stars listener is attached only if premium was not unlocked when the view
                // was first created; it is not attached later.
                if (!Prefs.isPremiumUnlocked()) {
                    this.learningView.setOnStarsChangedListener(this.topBar::refreshStars);
                }
            }

            this.contentArea.addView(this.learningView);
            this.topBar.setTitle(Strings.get(this.appContext, "learning"));
            break;

        // Practice Menu Page
        case 2:
            if (this.practiceView == null) {
                this.practiceView = new PracticeMenuView(this.appContext);
                this.practiceView.setOnMenuButtonClickListener(this.menuClickListener);
            }
            this.contentArea.addView(this.practiceView);
            this.topBar.setTitle(Strings.get(this.appContext, "practice"));
            break;

        // Statistics Page
        case 3:
            if (this.statisticsView == null) {
                this.statisticsView = new StatisticsMenuView(this.appContext);
                this.statisticsView.setOnMenuButtonClickListener(this.menuClickListener);
            }
            this.contentArea.addView(this.statisticsView);
            this.topBar.setTitle(Strings.get(this.appContext, "statistics"));
            break;
        }
    }

    /**
     * Handles in-screen back navigation.
     *
     * @return {@code true} when back navigation should continue outside
     *         the menu system; {@code false} when the menu itself handles
     *         back navigation.
     */
    public boolean goBack() {
        // Back from any section other than Lists returns to Lists and consumes the event; on Lists
        // it returns true so the caller handles back itself.
        if (this.selectedPage != 0) {
            showPage(0);
            return false;
        }
        return true;
    }

    /**
     * Refreshes dynamic top-bar state.
     */
    public void refresh() {
        // Only the star counter changes here; titles and section views stay as they are.
        this.topBar.refreshStars();
    }

    /**
     * Sets the external navigation listener.
     */
    public void setOnNavigateRequestListener(OnNavigateListener listener) {
        this.navigateListener = listener;
    }

    private interface OnTabSelectedListener {
        void onTabSelected(int tabIndex);
    }

    /**
     * Has the same shape as TopBar.refreshStars, which showPage registers on the learning view.
     */
    public interface OnStarsChangedListener {
        void onStarsChanged();
    }
}
