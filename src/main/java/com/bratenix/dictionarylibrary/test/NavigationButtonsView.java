/*
 * Builds a row of two labelled icon buttons, one to verify an answer and one to move on, and
 * forwards their clicks to the NavigationListener given to the constructor. The listener is
 * captured by both click lambdas and called without a null check, so it must be non-null by the
 * time a button is clicked. The owner can afterwards enable or disable the next button and show or
 * hide either button.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;

import app.icons.Icon;
import app.icons.IconLabelButton;

public class NavigationButtonsView extends RelativeLayout {

    private final IconLabelButton verifyButton;
    public interface NavigationListener{
        void onVerify();
        void onNext();
    }
    public NavigationButtonsView(Context context, NavigationListener listener){
        super(context);

        // m5 is 5dp in pixels, and every size here is a multiple of it: margins of 15dp left, 25dp
        // top, 15dp right and 15dp bottom, and a 55dp button size.
        int m5 = Dimens.dpToPx(context,5);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.setMargins(m5*3,m5*5,m5*3,m5*3);

        verifyButton = new IconLabelButton(context);
        verifyButton.setSymbol(Icon.Check);
        verifyButton.setText(Strings.get(context,"verify"));
        verifyButton.setDisabledForeground(ThemeColors.WHITE);
        verifyButton.setSize(11*m5);
        verifyButton.setClipToPadding(false);
        verifyButton.setElevation(m5);
        verifyButton.setLayoutParams(lp);
        // The static helper receives the listener captured here, so the view keeps no listener
        // field of its own.
        verifyButton.setOnClickListener(v->onVerifyClicked(listener,v));
        addView(verifyButton);

        IconLabelButton button = new IconLabelButton(context,true);
        button.setSymbol(Icon.ArrowRight);
        button.setText(Strings.get(context,"next"));
        button.setDisabledForeground(ThemeColors.WHITE);
        button.setSize(11*m5);
        button.setClipToPadding(false);
        button.setElevation(m5);
        button.setLayoutParams(lp);
        button.setOnClickListener(v->onNextClicked(listener, v));
        addView(button);
        // Assigned last; the final field is declared below the constructor, which Java allows as
        // long as it is set exactly once here.
        nextButton = button;

    }

    private final IconLabelButton nextButton;
    private static void onVerifyClicked(NavigationListener l, View v){
        l.onVerify();
    }
    private static void onNextClicked(NavigationListener l, View v){
        l.onNext();
    }

    /**
     * Only the next button can be disabled; the verify button has visibility control but no
     * enabled setter.
     */
    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void setNextVisibility(int visibility){
        nextButton.setVisibility(visibility);
    }
    public void setVerifyVisibility(int visibility){
        verifyButton.setVisibility(visibility);
    }
}
