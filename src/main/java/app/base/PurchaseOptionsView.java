/*
 * Shows in-app purchase options, or a thank-you header once premium is owned outside test mode.
 * The constructor picks the branch and connects a BillingManager; in the purchase branch the
 * connect callback hides the spinner and checks purchases, and unless premium is now unlocked or
 * the check returns code 2, loads product details that are routed by id into the upgrade and stars
 * rows. Tapping a ProductCard disables both rows and starts the billing flow, and a later success
 * code finishes the activity. Restoring is a separate static path that stamps a preference time
 * and re-queries purchases.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;

import java.util.List;
import java.util.Locale;

import app.icons.Icon;
import app.icons.IconTextView;

import app.core.Animations;
import app.core.BillingManager;
import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import shapes.ViewFactory.Divider;

public class PurchaseOptionsView extends LinearLayout {
    private final Context context;
    private final Activity activity;
    private final BillingManager billing;
    /**
     * 5 dp in pixels, the unit for every margin here.
     */
    private final int padding;

    private TextView messageView;
    private ProductRow upgradeRow;
    private ProductRow starsRow;

    /**
     * Shared by both rows through their forwarders; non-card views are ignored, and the card
     * supplies the product and period for launchBillingFlow.
     */
    private final View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (!(view instanceof ProductCard)) return;
            ProductCard card = (ProductCard) view;
            upgradeRow.setEnabled(false);
            starsRow.setEnabled(false);

            billing.launchBillingFlow(activity, (code) -> onFlowResult(code), card.product, card.period);
        }

        // -1 shows the connection message, 0 registers a listener for the purchase outcome, any
        // other code changes nothing.
        private void onFlowResult(int code) {
            if (code == -1) messageView.setText(Strings.get(context, "connectionFailed"));
            else if (code == 0) billing.setListener((success) -> finishOnSuccess(success));
        }

        // Only outcome 0 closes the hosting activity.
        private void finishOnSuccess(int code) {
            if (code == 0) activity.finish();
        }
    };

    /**
     * In the premium branch messageView and both rows stay null; only the purchase branch reaches
     * the code that uses them.
     */
    public PurchaseOptionsView(Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.padding = Dimens.dpToPx(context, 5);

        setOrientation(VERTICAL);
        billing = new BillingManager(context);

        BillingManager.ResponseCallback callback;

        if (Prefs.isPremiumUnlocked() && !Prefs.isTestMode()) {
            buildPremiumHeader();
            callback = (code) -> onConnected(code);
        } else {
            // Added hidden and shown only when a later step sets text on it.
            messageView = getMessageTextView();
            messageView.setVisibility(View.GONE);
            addView(messageView);

            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(-1, -2);
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setLayoutParams(progressParams);
            addView(progressBar);

            upgradeRow = new ProductRow(context);
            upgradeRow.setOnProductClick(purchaseClickListener);
            addView(upgradeRow);
            addView(new Divider().create(context));

            starsRow = new ProductRow(context);
            starsRow.setOnProductClick(purchaseClickListener);
            // INVISIBLE keeps the row's space: a balance of 1000000 hides it, 999999 shows it.
            if (CoinBalance.getBalance() > 999999) starsRow.setVisibility(INVISIBLE);
            addView(starsRow);

            final ProgressBar progress = progressBar;
            callback = (code) -> onBillingReady(progress, code);
        }

        billing.ensureConnected(callback);
    }

    /**
     * Reads the value saveRestoreTime writes under the same key; 0 means no restore was stamped.
     */
    public static long getLastRestoreTime() {
        return Prefs.getLong("lrtkfbh", 0);
    }

    /**
     * The time is saved before connecting, so it marks the attempt even if connection or query
     * fails; only connect code 0 leads to a query whose result is discarded.
     */
    public static void restorePurchases(Context context) {
        saveRestoreTime();
        BillingManager restoreBilling = new BillingManager(context);
        restoreBilling.ensureConnected((code) -> restoreOnConnect(restoreBilling, code));
    }

    private static void restoreOnConnect(BillingManager billing, int code) {
        if (code == 0) billing.queryPurchases((status, message) -> ignorePurchaseResult(status, message));
    }

    private static void saveRestoreTime() {
        Prefs.saveLong("lrtkfbh", System.currentTimeMillis());
    }

    private TextView getMessageTextView() {
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-2, -2);
        messageParams.setMargins(padding * 3, padding * 2, padding, padding * 2);
        TextView view = new TextView(context);
        view.setTextSize(19);
        view.setTextColor(ThemeColors.getThemeColor());
        view.setLayoutParams(messageParams);
        return view;
    }

    /**
     * Clears every child first, so after the purchase widgets exist it replaces spinner, rows and
     * message with the crown, Premium, crown row and a thanks line.
     */
    private void buildPremiumHeader() {
        removeAllViews();

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-2, -2);
        rowParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(rowParams);
        addView(row);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
        labelParams.gravity = Gravity.CENTER_VERTICAL;
        labelParams.setMargins(0, padding * 2, 0, 0);

        TextView crownLeft = new TextView(context);
        crownLeft.setTextColor(ThemeColors.GOLD);
        crownLeft.setTypeface(IconTextView.loadTypeface(context));
        crownLeft.setTextSize(23);
        crownLeft.setText(Icon.Crown.glyph);
        crownLeft.setLayoutParams(labelParams);
        row.addView(crownLeft);

        TextView premiumLabel = new TextView(context);
        premiumLabel.setTextSize(21);
        premiumLabel.setTextColor(ThemeColors.getThemeColor());
        premiumLabel.setText(" Premium ");
        premiumLabel.setLayoutParams(labelParams);
        row.addView(premiumLabel);

        TextView crownRight = new TextView(context);
        crownRight.setTextColor(ThemeColors.GOLD);
        crownRight.setTypeface(IconTextView.loadTypeface(context));
        crownRight.setTextSize(23);
        crownRight.setText(Icon.Crown.glyph);
        crownRight.setLayoutParams(labelParams);
        row.addView(crownRight);

        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-2, -2);
        messageParams.setMargins(padding * 3, padding * 2, padding * 2, padding * 4);

        TextView messageLabel = new TextView(context);
        messageLabel.setTextSize(21);
        messageLabel.setTextColor(ThemeColors.getFontColor());
        messageLabel.setText(Strings.get(context, "thanksPremium"));
        messageLabel.setLayoutParams(messageParams);
        addView(messageLabel);
    }

    /**
     * The spinner is hidden whatever the code; only 0 goes on to the purchase query.
     */
    private void onBillingReady(ProgressBar progress, int code) {
        progress.setVisibility(GONE);
        if (code == 0) billing.queryPurchases((status, message) -> onPurchaseResult(status, message));
        else {
            messageView.setText(Strings.get(context, "connectionFailed"));
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A purchase query still runs for premium users, its result ignored.
     */
    private void onConnected(int code) {
        if (code == 0) billing.queryPurchases((status, message) -> ignoreResult(status, message));
    }

    /**
     * Prefs is re-checked after the query, so a newly unlocked premium swaps in the header; code 2
     * shows the pending message and other codes load product details. The second argument is not
     * read.
     */
    private void onPurchaseResult(int code, int responseCode) {
        if (Prefs.isPremiumUnlocked() && !Prefs.isTestMode()) buildPremiumHeader();
        else if (code == 2) {
            messageView.setText(Strings.get(context, "pendingPurchase"));
            messageView.setVisibility(View.VISIBLE);
        } else {
            billing.querySkuDetails((status, products) -> onProductsLoaded(status, products));
        }
    }

    /**
     * A null list or non-zero code means a connection failure and an empty list gets a fixed
     * English message; otherwise the message hides and unknown product ids are skipped.
     */
    private void onProductsLoaded(int code, List products) {
        if (products == null || code != 0) {
            messageView.setText(Strings.get(context, "connectionFailed"));
            messageView.setVisibility(View.VISIBLE);
            return;
        }

        if (products.isEmpty()) {
            messageView.setText("We could not get purchasing options through Google Play. Please try again later.");
            messageView.setVisibility(View.VISIBLE);
            return;
        }

        messageView.setVisibility(View.GONE);

        for (Object o : products) {
            ProductDetails product = (ProductDetails) o;
            // Two entries with the same id add two cards to that row.
            if ("premiumupgrade".equals(product.getProductId())) upgradeRow.addProduct(product);
            else if ("stars25k".equals(product.getProductId())) starsRow.addProduct(product);
        }
    }

    private static void ignorePurchaseResult(int code, int responseCode) {}
    private static void ignoreResult(int code, int responseCode) {}

    /**
     * Cards are added to the row itself, after the title, subtitle and cardList children.
     */
    private static class ProductRow extends LinearLayout {
        private final Context context;
        private final TextView titleView;
        private final TextView subtitleView;
        private final LinearLayout cardList;
        private View.OnClickListener clickListener;

        /**
         * Reads clickListener at tap time, so cards added before setOnProductClick still reach it,
         * and a null listener makes taps do nothing.
         */
        private final OnClickListener clickForwarder = new OnClickListener() {
            @Override public void onClick(View view) {
                if (clickListener != null) clickListener.onClick(view);
            }
        };

        private ProductRow(Context context) {
            super(context);
            this.context = context;

            int padding = Dimens.dpToPx(context, 5);
            setOrientation(VERTICAL);

            LayoutParams layoutParams = new LayoutParams(-1, -2);
            layoutParams.setMargins(0, padding * 2, 0, padding * 2);
            setLayoutParams(layoutParams);
            setBackgroundColor(ThemeColors.getBackColorDark());
            setPadding(0, 0, 0, padding * 3);

            LayoutParams titleParams = new LayoutParams(-2, -2);
            titleParams.setMargins(0, padding, 0, 0);
            titleParams.gravity = Gravity.CENTER_HORIZONTAL;

            titleView = new TextView(context);
            titleView.setTextSize(19);
            titleView.setTextColor(ThemeColors.getThemeColor());
            titleView.setLayoutParams(titleParams);
            titleView.setTypeface(null, Typeface.BOLD);
            addView(titleView);

            LayoutParams subtitleParams = new LayoutParams(-2, -2);
            subtitleParams.setMargins(padding * 4, padding * 2, 0, padding);

            subtitleView = new TextView(context);
            subtitleView.setTextSize(18);
            subtitleView.setTextColor(ThemeColors.getFontColor());
            subtitleView.setLayoutParams(subtitleParams);
            subtitleView.setTypeface(null, Typeface.BOLD);
            addView(subtitleView);

            cardList = new LinearLayout(context);
            cardList.setOrientation(VERTICAL);
            addView(cardList);
        }

        /**
         * Title and description are set before the offer check, so a product with no one-time
         * offer still renames the row but adds no card. The period passed is empty, and the label
         * key is "lifeTime" for the upgrade and "oneTime" otherwise.
         */
        public void addProduct(ProductDetails product) {
            if (!product.getProductType().equals("inapp")) return;

            titleView.setText(product.getName());
            subtitleView.setText(product.getDescription());

            ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
            if (offer == null) return;

            String label = "premiumupgrade".equals(product.getProductId()) ? "lifeTime" : "oneTime";
            ProductCard card = new ProductCard(context, product, "", label, offer.getFormattedPrice(), offer.getPriceAmountMicros(), offer.getPriceCurrencyCode());
            card.setOnClickListener(clickForwarder);
            addView(card);
        }

        public void setOnProductClick(View.OnClickListener listener) {
            clickListener = listener;
        }
    }

    /**
     * Tappable card keeping the product and period that purchaseClickListener passes to the
     * billing flow.
     */
    private static class ProductCard extends LinearLayout {
        private final ProductDetails product;
        private final String period;

        private ProductCard(Context context, ProductDetails product, String period, String label,
                            String formattedPrice, long priceMicros, String currencyCode) {
            super(context);
            this.product = product;
            this.period = period;

            int padding = Dimens.dpToPx(context, 5);
            GradientDrawable priceBackground = new GradientDrawable();
            priceBackground.setColor(ThemeColors.getThemeColor());
            priceBackground.setCornerRadius(padding);

            LayoutParams containerParams = new LayoutParams(-1, -2);
            containerParams.setMargins(padding * 3, padding, padding * 3, padding);

            setBackground(priceBackground);
            setOrientation(HORIZONTAL);
            setLayoutParams(containerParams);

            LinearLayout textContainer = new LinearLayout(context);
            textContainer.setLayoutParams(new LayoutParams(-2, -2));
            textContainer.setOrientation(VERTICAL);
            addView(textContainer);

            LayoutParams labelParams = new LayoutParams(-2, -2);
            labelParams.setMargins(padding * 2, padding, padding * 2, padding);
            labelParams.gravity = Gravity.CENTER_HORIZONTAL;

            TextView typeLabel = new TextView(context);
            typeLabel.setTextColor(ThemeColors.WHITE);
            typeLabel.setTextSize(19);
            typeLabel.setLayoutParams(labelParams);
            typeLabel.setText(Strings.get(context, label));
            textContainer.addView(typeLabel);

            LayoutParams priceParams = new LayoutParams(-2, -2);
            priceParams.setMargins(padding * 2, 0, padding * 2, padding);
            priceParams.gravity = Gravity.CENTER_HORIZONTAL;

            TextView priceLabel = new TextView(context);
            priceLabel.setTextColor(ThemeColors.WHITE);
            priceLabel.setTextSize(21);
            priceLabel.setLayoutParams(priceParams);
            priceLabel.setText(formattedPrice);
            textContainer.addView(priceLabel);

            // Weight 1 lets the period text fill the space between the price column and the
            // button.
            LayoutParams periodParams = new LayoutParams(-1, -2);
            periodParams.gravity = Gravity.CENTER_VERTICAL;
            periodParams.weight = 1;

            TextView periodLabel = new TextView(context);
            periodLabel.setTextColor(ThemeColors.WHITE);
            periodLabel.setTextSize(15);
            periodLabel.setLayoutParams(periodParams);
            periodLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            periodLabel.setAlpha(0.8f);

            // An empty period picks the one-time text. Otherwise months come from the label: "P1Y"
            // 12, "P3M" 3, "P6M" 6, anything else 1. Example: 23,880,000 micros under "P1Y" gives
            // 23.88 / 12 = 1.99, shown as currency code, space, "1.99", a line break, a backslash
            // and the P1M string, with the default locale's decimal separator.
            String periodText;
            if (period.isEmpty()) periodText = Strings.get(context, "oneTimePayment");
            else {
                int months = 1;
                switch (label) {
                    case "P1Y": months = 12; break;
                    case "P3M": months = 3; break;
                    case "P6M": months = 6; break;
                }

                float monthlyPrice = (priceMicros * 1f / months) / 1000000f;
                periodText = currencyCode + " " + String.format(Locale.getDefault(), "%.2f", monthlyPrice) + "\n\\" + Strings.get(context, "P1M");
            }

            periodLabel.setText(periodText);
            addView(periodLabel);

            GradientDrawable buttonBackground = new GradientDrawable();
            buttonBackground.setColor(ThemeColors.WHITE);
            buttonBackground.setShape(GradientDrawable.RECTANGLE);
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the right corners are rounded, matching the card's right edge.
            buttonBackground.setCornerRadii(new float[]{0, 0, padding, padding, padding, padding, 0, 0});

            LayoutParams buttonParams = new LayoutParams(-2, -1);
            TextView buttonLabel = new TextView(context);
            buttonLabel.setLayoutParams(buttonParams);
            buttonLabel.setBackground(buttonBackground);
            buttonLabel.setTextColor(ThemeColors.getThemeColor());
            buttonLabel.setTextSize(19);
            buttonLabel.setText(Strings.get(context, period.isEmpty() ? "purchase" : "subscribe"));
            buttonLabel.setPadding(padding, padding, padding, padding);
            buttonLabel.setGravity(Gravity.CENTER_VERTICAL);
            addView(buttonLabel);

            setOnTouchListener((view, event) -> animatePress(view, event));
        }

        /**
         * Passes each touch to applyTouchScale at 0.97; returning false leaves the event
         * unconsumed, so the card's click listener still fires.
         */
        private static boolean animatePress(View view, MotionEvent event) {
            Animations.applyTouchScale(view, event, 0.97f, 0.97f);
            return false;
        }
    }
}
