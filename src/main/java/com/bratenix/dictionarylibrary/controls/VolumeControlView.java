package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.icons.CircleIconButton;
import app.icons.Icon;

import app.core.Dimens;
import app.core.ThemeColors;

/**
 * Two speaker buttons, large and small, that both report a listen request; the boolean tells which
 * was pressed.
 */
public class VolumeControlView extends LinearLayout{
    private OnListenRequestListener listener;

    public void setOnListenRequested(OnListenRequestListener listener){
        this.listener = listener;
    }

    /**
     * Creates a horizontal layout with two circular buttons:
     * 1. Large Volume Up button (Icon.VolumeUp)
     * 2. Smaller Volume Down button (Icon.VolumeDown)
     */
    public VolumeControlView(Context context){
        super(context);
        int padding= Dimens.dpToPx(context, 5);
        int cornerRadius= Dimens.dpToPx(context, 3);
        setOrientation(LinearLayout.HORIZONTAL);

        // =====  [Large Volume Up Button] =====
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        buttonLayoutParams.gravity=Gravity.CENTER_VERTICAL;
        buttonLayoutParams.setMargins(padding*2, padding, padding*2, padding);

        CircleIconButton volumeUpButton = new CircleIconButton(context);
        volumeUpButton.setSymbol(Icon.VolumeUp);
        volumeUpButton.setSize( Dimens.dpToPx(context, 65));
        volumeUpButton.setLayoutParams(buttonLayoutParams);
        volumeUpButton.setFontColor(ThemeColors.WHITE);
        volumeUpButton.setBackColor(ThemeColors.getThemeColor());
        volumeUpButton.setElevation(cornerRadius);
        volumeUpButton.setOnClickListener(v -> onVolumeUpClick(v));
        addView(volumeUpButton);

        // ===== [Small Volume Down Button] =====
        CircleIconButton volumeDownButton = new CircleIconButton(context);
        volumeDownButton.setSymbol(Icon.VolumeDown);
        volumeDownButton.setSize( Dimens.dpToPx(context, 50));
        // Reuses the up button's params object, so both buttons get the same margins and gravity;
        // editing it affects both.
        volumeDownButton.setLayoutParams(buttonLayoutParams);
        volumeDownButton.setFontColor(ThemeColors.WHITE);
        volumeDownButton.setBackColor(ThemeColors.getThemeColor());
        volumeDownButton.setElevation(cornerRadius);
        volumeDownButton.setOnClickListener(v -> onVolumeDownClick(v));
        addView(volumeDownButton);
    }

    /**
     * Called when the Volume Up button is clicked.
     * Notifies the listener with "false".
     *
     * @param view The clicked button view
     */
    private void onVolumeUpClick(View view){
        // Trigger the listener's callback if available
        if(listener !=null){
            // The large button reports false.
            listener.onListenRequested(false);
        }
    }

    /**
     * Called when the Volume Down button is clicked.
     * Notifies the listener with "true".
     *
     * @param view The clicked button view
     */
    private void onVolumeDownClick(View view){
        // Trigger the listener's callback if available
        if(listener !=null){
            // The small button reports true.
            listener.onListenRequested(true);
        }
    }

    // ===================== LISTENER =====================

    /**
     * Interface for handling volume button click events.
     * Implementations can respond to when the user requests
     * a "listen" action using the volume controls.
     */
    public interface OnListenRequestListener{
        /**
         * listenDown is true only for the smaller VolumeDown button.
         */
        void onListenRequested(boolean listenDown);
    }
}
