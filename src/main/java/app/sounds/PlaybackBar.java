/*
 * Builds a horizontal bar, filled with the theme color and rounded only on its top corners, that
 * holds a stretching text label followed by a play icon button and a stop icon button. Both
 * buttons share the one click listener passed in, and they are told apart only by their tags
 * "play" and "stop", so that listener has to read the tag. The owner then sets the label text and
 * switches the play button between the Play and Pause glyphs as the playback state changes.
 */
package app.sounds;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;

class PlaybackBar extends LinearLayout {

    private final IconTextView playButton;
    private final TextView label;
    private final View.OnClickListener clickListener;

    PlaybackBar(Context context, View.OnClickListener listener) {
        super(context);

        clickListener = listener;

        int radius = Dimens.dpToPx(context, 5.0f);

        GradientDrawable background = new GradientDrawable();
        // Corner radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded and the bottom edge stays square.
        background.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
        background.setColor(ThemeColors.getThemeColor());

        setOrientation(LinearLayout.HORIZONTAL);
        setBackground(background);
        setElevation(radius);

        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.CENTER_VERTICAL;
        barParams.setMargins(radius * 3, 0, radius * 2, 0);
        // Weight 1 lets the label take all the width that the two fixed-size buttons leave over.
        barParams.weight = 1f;

        label = new TextView(context);
        label.setLayoutParams(barParams);
        label.setTextColor(ThemeColors.WHITE);
        label.setTextSize(17f);

        addView(label);

        // A new params object is made because the label keeps the first one; the stop button later
        // reuses this same object, so both buttons share its margins.
        barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.CENTER_VERTICAL;
        barParams.setMargins(radius, 0, radius, 0);

        playButton = new IconTextView(context);
        playButton.setLayoutParams(barParams);
        playButton.setSymbol(Icon.Play);
        playButton.setForeground(ThemeColors.WHITE);
        playButton.setPressedBackground(ThemeColors.TRANSLUCENT_WHITE);
        playButton.setPressedForeground(ThemeColors.LIGHT_GREY);
        playButton.setSize(Dimens.dpToPx(context, 52f));
        // The shared listener reads this tag to tell play from stop.
        playButton.setTag("play");
        playButton.setOnClickListener(listener);

        addView(playButton);

        IconTextView stopButton = new IconTextView(context);
        stopButton.setLayoutParams(barParams);
        stopButton.setSymbol(Icon.Stop);
        stopButton.setForeground(ThemeColors.WHITE);
        stopButton.setPressedBackground(ThemeColors.TRANSLUCENT_WHITE);
        stopButton.setPressedForeground(ThemeColors.LIGHT_GREY);
        stopButton.setSize(Dimens.dpToPx(context, 52f));
        stopButton.setTag("stop");
        stopButton.setOnClickListener(listener);

        addView(stopButton);
    }

    void setLabel(String text) {
        label.setText(text);
    }

    // 0 means playing
    void updateIcon(int state) {
        // Any state other than 0 shows the Play glyph.
        playButton.setSymbol(state == 0 ? Icon.Pause : Icon.Play);
    }
}
