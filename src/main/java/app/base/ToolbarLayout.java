/*
 * Builds a toolbar in the theme color with a back arrow on the left, a title area in the middle
 * and a slot on the right for action buttons. Callers fill titleContainer themselves and add
 * actions through addActionButton. Back taps go to the activity's back dispatcher only when the
 * supplied BackHandler allows it.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.core.Dimens;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;

public class ToolbarLayout extends RelativeLayout {
    final RelativeLayout titleContainer;
    final RelativeLayout actionContainer;

    private final AppCompatActivity activity;

    ToolbarLayout(Activity _activity, BackHandler backHandler) {
        super(_activity.getApplicationContext());
        // The activity must be an AppCompatActivity, or this cast throws ClassCastException.
        this.activity = (AppCompatActivity) _activity;

        final Context context = _activity.getApplicationContext();
        final int smallMargin = Dimens.dpToPx(context, 5.0F);

        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(ThemeColors.getThemeColor());

        final RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The back button is a 45dp square, and this width also sizes the title margins and the
        // action slot.
        backParams.width  =  Dimens.dpToPx(context, 45.0F);
        backParams.height =  backParams.width;

        final IconTextView backButton = new IconTextView(context);
        backButton.setSymbol(Icon.ArrowLeft);
        backButton.setForeground(ThemeColors.WHITE);
        backButton.setPressedForeground(ThemeColors.LIGHT_GREY);
        backButton.setPressedBackground(ThemeColors.TRANSLUCENT_WHITE);
        backButton.setLayoutParams(backParams);
        backButton.setOnClickListener((View view) -> onBackClicked(backHandler, view));
        addView(backButton);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left and right margins equal the button width, so the title stays centered and never
        // runs under the back or action buttons.
        titleParams.setMargins(backParams.width, smallMargin, backParams.width, smallMargin);

        titleContainer = new RelativeLayout(context);
        titleContainer.setLayoutParams(titleParams);
        addView(titleContainer);

        final RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        linearLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        linearLayoutParams.height =  backParams.width;
        linearLayoutParams.width =  linearLayoutParams.height;

        actionContainer = new RelativeLayout(context);
        actionContainer.setLayoutParams(linearLayoutParams);
        addView(actionContainer);
    }

    private void onBackClicked(BackHandler backHandler, View view) {
        // When canGoBack returns false, the tap is ignored.
        if(backHandler.canGoBack())
            activity.getOnBackPressedDispatcher().onBackPressed();
    }
    
    /**
     * Each button is 45dp, matching the action slot. It is returned so the caller can attach a
     * click listener.
     */
    IconTextView addActionButton(Icon symbol) {
        final IconTextView iconButton = new IconTextView(activity.getApplicationContext());
        iconButton.setSymbol(symbol);
        iconButton.setSize(Dimens.dpToPx(activity.getApplicationContext(), 45.0F));
        iconButton.setForeground(ThemeColors.WHITE);
        iconButton.setPressedForeground(ThemeColors.WHITE);
        iconButton.setPressedBackground(ThemeColors.TRANSLUCENT_WHITE);
        actionContainer.addView(iconButton);

        return iconButton;
    }
    
    /**
     * Asked on every back-button tap whether going back is allowed.
     */
    interface BackHandler {
        boolean canGoBack();
    }
}
