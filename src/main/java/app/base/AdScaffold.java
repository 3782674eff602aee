/*
 * Builds code-made screens: a full-screen root holding a vertical column of toolbar, a stretching
 * main area and, for users without premium or in test mode, a banner slot. An optional footer
 * panel is added straight to the root. Ad state (the interstitial object, its timestamps and the
 * prompt counter) is static, so every instance shares it, while keyboard and width state belong to
 * each instance. A global layout listener reports width changes through onLayoutSizeChanged and
 * keyboard changes through the KeyboardListener, and subclasses fill the main area and override
 * the empty hooks.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import p3.b_2;
import p3.h_2;
import p3.l_2;
import p3.m_2;

import app.icons.Icon;
import app.icons.IconLabelButton;
import app.icons.IconTextView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.ui.SymbolPanel;

import app.common.AdConfig;
import app.common.KeyboardListener;

public abstract class AdScaffold {
    /**
     * When null at construction, no ad slot is added and nothing is loaded.
     */
    private static AdConfig adConfig;
    public static boolean interstitialsEnabled;

    /**
     * Holds at most one loaded object; every showInterstitial callback clears it, and
     * loadInterstitialAd only requests a new one while it is null.
     */
    private static c4.a_2 interstitialAd;
    private static long lastInterstitialShownTime;
    private static long lastInterstitialRequestTime;
    /**
     * Static, so the three-prompt limit in loadBannerAd counts banner failures across all screens.
     */
    private static int upgradePromptCount;

    public final Activity activity;
    protected final Context appContext;

    private final FullScreenLayout rootLayout;
    private final LinearLayout contentColumn;
    protected final ToolbarLayout contentView;
    private final RelativeLayout mainArea;
    private RelativeLayout adContainer;
    private SymbolPanel footerBar;

    private boolean keyboardVisible = false;
    private int lastRootWidth = 0;
    private KeyboardListener keyboardListener;

    protected int orientation = Configuration.ORIENTATION_PORTRAIT;

    public interface AdClosedListener {
        void onResult(boolean success);
    }

    public static void setAdConfig(AdConfig config) {
        adConfig = config;
    }

    /**
     * When nothing is held or the flag is off, the listener gets true at once. Otherwise the b and
     * c callbacks drop the held object and report true, and e drops it, stamps the shown time that
     * throttles the next load and reports false.
     */
    public static void showInterstitial(Activity activity, final AdClosedListener listener) {
        if (interstitialAd == null || !interstitialsEnabled) {
            if (listener != null) listener.onResult(true);
            return;
        }
        interstitialAd.c(new l_2() {
            @Override public void b() {
                super.b();
                interstitialAd = null;
                if (listener != null) listener.onResult(true);
            }
            @Override public void c(b_2 adError) {
                super.c(adError);
                interstitialAd = null;
                if (listener != null) listener.onResult(true);
            }
            @Override public void e() {
                super.e();
                interstitialAd = null;
                lastInterstitialShownTime = System.currentTimeMillis();
                if (listener != null) listener.onResult(false);
            }
        });
        interstitialAd.e(activity);
    }

    public static AdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * Built once, so the flags fix the layout for the screen's life. With a footer, the column
     * starts with a 42 dp bottom margin, which the footer's height listener later replaces with
     * its measured height.
     */
    protected AdScaffold(Activity activity, boolean adjustForKeyboard, boolean disableAds, boolean hasFooter) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();

        if (adjustForKeyboard && activity.getWindow() != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        rootLayout = new FullScreenLayout(appContext);
        RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        columnParams.setMargins(0, 0, 0, hasFooter ? Dimens.dpToPx(appContext, 42) : 0);

        contentColumn = new LinearLayout(appContext);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setLayoutParams(columnParams);
        rootLayout.addView(contentColumn);

        contentView = new ToolbarLayout(activity, () -> dismissKeyboardOnBack());
        contentColumn.addView(contentView);

        LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 gives the main area whatever height the toolbar and ad slot leave.
        areaParams.weight = 1;

        mainArea = new RelativeLayout(appContext);
        mainArea.setLayoutParams(areaParams);
        contentColumn.addView(mainArea);

        // Test mode shows ads even to premium users; a screen that opted out or a missing config
        // gets none.
        if ((Prefs.isPremiumUnlocked() == false || Prefs.isTestMode()) && !disableAds && adConfig != null) {
            LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The slot height is fixed before loading, so it stays the same whether the banner or
            // the fallback button fills it.
            adParams.height = h_2.i.b(appContext) + Dimens.dpToPx(appContext, 2);
            adContainer = new RelativeLayout(appContext);
            adContainer.setLayoutParams(adParams);
            contentColumn.addView(adContainer);
            loadBannerAd();
            loadInterstitialAd();
        }

        if (hasFooter) {
            footerBar = new SymbolPanel(appContext);
            footerBar.setHeightListener(height -> setBottomMargin(height));
            rootLayout.addView(footerBar.getView());
        }

        if (rootLayout.getViewTreeObserver().isAlive()) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> onLayoutChanged());
        }
    }

    /**
     * Handed to the toolbar as its back callback: an open keyboard is hidden and false returned,
     * true only when none was open.
     */
    private boolean dismissKeyboardOnBack() {
        if (keyboardVisible) {
            hideKeyboard();
            return false;
        }
        return true;
    }

    /**
     * Edits the existing params in place so the column's bottom edge follows the footer's height.
     */
    private void setBottomMargin(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentColumn.getLayoutParams();
        params.setMargins(0, 0, 0, margin);
    }

    /**
     * Runs on every layout pass. The first pass with a non-zero width always counts as a change
     * because lastRootWidth starts at 0, so the footer refresh and onLayoutSizeChanged run once
     * per width change, not per pass.
     */
    private void onLayoutChanged() {
        Rect visibleFrame = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(visibleFrame);
        int rootWidth = rootLayout.getRootView().getWidth();
        int rootHeight = rootLayout.getRootView().getHeight();

        if (lastRootWidth != rootWidth) {
            lastRootWidth = rootWidth;

            if (footerBar != null) footerBar.refreshWidth();

            // 0 for landscape, 1 for portrait
            orientation = rootWidth > rootHeight ? 0 : 1;
            // Strict greater-than makes a square root view count as portrait.
            onLayoutSizeChanged(orientation, rootWidth);
        }

        // the keyboard counts as open when it hides more than a fifth of the root height
        boolean keyboardOpen = (rootHeight - visibleFrame.bottom) > rootHeight * 0.2;
        // With a 2000 px root and a visible frame ending at 1500, 500 px are hidden and 500 > 400
        // marks the keyboard open; the listener only hears changes of state.
        if (keyboardVisible != keyboardOpen) {
            keyboardVisible = keyboardOpen;
            if (keyboardListener != null) keyboardListener.onVisibilityChanged(keyboardOpen);
        }
    }

    /**
     * On failure the l callback swaps the banner for an upgrade button; the fourth and later
     * failures hide the slot instead, which also removes its height from computeAvailableHeight.
     */
    private void loadBannerAd() {
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(-2, -2);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.CENTER_VERTICAL);

        p3.i_2 adView = new p3.i_2(appContext);
        adView.setAdUnitId(adConfig.getBannerAdUnitId());
        adView.setAdSize(h_2.i);
        adView.setLayoutParams(adParams);
        adContainer.addView(adView);
        adView.b(new p3.g_2.a_2().g());

        adView.setAdListener(new p3.d_2() {
            @Override public void l(m_2 error) {
                super.l(error);
                adContainer.removeAllViews();

                // The counter reads 0, 1 and 2 on the first three failures, each showing the
                // button; at 3 the slot is hidden.
                if (upgradePromptCount > 2) {
                    adContainer.setVisibility(View.GONE);
                    return;
                }

                upgradePromptCount++;
                RelativeLayout.LayoutParams promptParams = new RelativeLayout.LayoutParams(-2, -2);
                promptParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                promptParams.addRule(RelativeLayout.CENTER_VERTICAL);
                promptParams.height = h_2.i.b(appContext);

                IconLabelButton button = new IconLabelButton(appContext);
                button.setSymbol(Icon.Crown);
                button.setText(Strings.get(appContext, "preUpg"));
                button.setSize(Dimens.dpToPx(appContext, 45));
                button.setBackColor(ThemeColors.GOLD);
                button.setFontColor(ThemeColors.DEFAULT_FONT_COLOR);
                button.setLayoutParams(promptParams);
                adContainer.addView(button);

                button.setOnClickListener(view -> {
                    Intent intent = new Intent(appContext, activity.getClass());
                    intent.putExtra("pageId", 32);
                    intent.putExtra("optionsId", 0);
                    activity.startActivity(intent);
                });
            }
        });
    }

    /**
     * Loads only with nothing held, 5 minutes (300000 ms) since the last showing and 9 seconds
     * since the last request. The request time is stamped before the asynchronous call, so a
     * repeat within 9 s is skipped even before an answer; shown at time t, a call at t+4 min does
     * nothing.
     */
    public void loadInterstitialAd() {
        boolean canLoad = interstitialAd == null
                && System.currentTimeMillis() - lastInterstitialShownTime >= 5 * 60 * 1000
                && System.currentTimeMillis() - lastInterstitialRequestTime >= 9 * 1000;

        if (!canLoad) return;

        lastInterstitialRequestTime = System.currentTimeMillis();
        c4.a_2.b(appContext, adConfig.getInterstitialAdUnitId(), new p3.g_2.a_2().g(), new c4.b_2() {
            @Override public void b(Object ad) {
                onLoaded((c4.a_2) ad);
            }

            public void onLoaded(c4.a_2 ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * The flag is static, so this switches interstitials for every screen.
     */
    public void setInterstitialsEnabled(boolean enabled) {
        interstitialsEnabled = enabled;
    }

    public boolean onBackPressed() {
        if (footerBar != null && footerBar.isExpanded()) {
            footerBar.setExpanded(false);
            return false;
        }
        return true;
    }

    public void onShow() { }
    public void onHide() { }
    protected void onLayoutSizeChanged(int newOrientation, int screenWidth) { }
    public void onAdjustLayout(ViewGroup.LayoutParams params) { }

    protected void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    protected void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    /**
     * If the activity still reports no focused view after the request, nothing is shown.
     */
    protected void showKeyboardFor(TextView input) {
        if (!input.hasFocus()) input.requestFocus();
        if (activity.getCurrentFocus() == null) return;
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    protected IconTextView createButton(Icon icon) {
        return contentView.addActionButton(icon);
    }

    protected void addToContent(View view) {
        contentView.actionContainer.addView(view);
    }

    protected SymbolPanel getFooter() {
        return footerBar;
    }

    public FullScreenLayout getRootLayout() {
        return rootLayout;
    }

    public RelativeLayout getMainArea() {
        return mainArea;
    }

    /**
     * With 1 dp = 1 px: root 800, toolbar 56, footer 42 and a visible 52 px ad slot give
     * 800-56-42-52+5 = 655; a 300 px root gives 155 and is raised to the 200 dp floor.
     */
    protected int computeAvailableHeight() {
        int rootHeight = rootLayout.getHeight();
        int toolbarHeight = contentView.getHeight();
        int footerHeight = footerBar != null ? footerBar.getVisibleHeight() : 0;
        int adHeight = adContainer != null && adContainer.getVisibility() == View.VISIBLE ? adContainer.getHeight() : 0;
        int available = rootHeight - toolbarHeight - footerHeight - adHeight + Dimens.dpToPx(appContext, 5);
        return Math.max(available, Dimens.dpToPx(appContext, 200));
    }

    protected RelativeLayout getContentArea() {
        return contentView.titleContainer;
    }

    /**
     * The window token comes from the focused view, so with nothing focused it returns at once.
     */
    protected void hideKeyboard() {
        if (activity.getCurrentFocus() == null) return;
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
