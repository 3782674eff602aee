/*
 * Shows a row of round action buttons under a word and reports which one was tapped. Each button
 * carries its AppRandom value as its view tag, and the single clickListener reads that tag back
 * and forwards it to the OnActionClickListener, so a new button only needs a new tag.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.icons.CircleIconButton;
import app.icons.Icon;

import app.core.Dimens;
import app.core.ThemeColors;

public class WordActionBar extends LinearLayout {
    private final Context context;
    private OnActionClickListener listener;
    /**
     * symbols and actions are matched by index, so both arrays must keep the same order and hold
     * at least four entries for the constructor loop.
     */
    private static final Icon[] symbols = {Icon.VolumeUp, Icon.Copy, Icon.Search, Icon.Share};
    private static final AppRandom[] actions={AppRandom.Listen, AppRandom.Copy, AppRandom.Translate, AppRandom.Share};

    public WordActionBar(Context context) {
        super(context);
        this.context = context;
        int padding = Dimens.dpToPx(context, 2);
        int size = Dimens.dpToPx(context, 38);
        setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, padding, 0);
        // The loop bound of 4 matches the array lengths; all buttons share one LayoutParams object
        // with 2 dp side margins.
        for (int i = 0; i < 4; i++) {
            CircleIconButton btn = new CircleIconButton(this.context);
            btn.setSymbol(symbols[i]);
            btn.setTag(actions[i]);
            btn.setLayoutParams(params);
            btn.setSize(size);
            btn.setFontColor(ThemeColors.getThemeColor());
            btn.setBackColor(ThemeColors.getBackColor());
            // clickListener is a field initializer, which Java runs before the constructor body,
            // so it is already set here.
            btn.setOnClickListener(clickListener);
            addView(btn);
        }
    }

    private final View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps before a listener is set are ignored.
            if (listener != null)
                listener.onActionClick((AppRandom) view.getTag());
        }
    };

    /**
     * Appends a fifth button, tagged AppRandom.Detail and styled like the others; each call adds
     * another one.
     */
    public void addInfoButton(){
        int padding = Dimens.dpToPx(context, 2);
        int size = Dimens.dpToPx(context, 38);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(padding, 0, padding, 0);
        CircleIconButton infoBtn= new CircleIconButton(context);
        infoBtn.setSymbol(Icon.Info);
        infoBtn.setLayoutParams(buttonLayoutParams);
        infoBtn.setSize(size);
        infoBtn.setTag(AppRandom.Detail);
        infoBtn.setFontColor(ThemeColors.getThemeColor());
        infoBtn.setBackColor(ThemeColors.getBackColor());
        infoBtn.setOnClickListener(clickListener);
        addView(infoBtn);
    }

    public interface OnActionClickListener {
        void onActionClick(AppRandom action);
    }


    public void setButtonClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }
}
