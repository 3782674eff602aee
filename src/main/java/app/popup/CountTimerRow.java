/*
 * Lays out a horizontal row holding a TimerView followed by a CountView, centred horizontally
 * inside a RelativeLayout parent. The constructor builds both children, and the getters hand them
 * out so callers update them directly.
 */
package app.popup;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.Dimens;
import timer.TimerView;

public class CountTimerRow extends LinearLayout
{
    private final TimerView timerView;
    private final CountView countView;
    public CountTimerRow(Context context) {
        super(context);
        int spacing = Dimens.dpToPx(context,10);
        // These are RelativeLayout params, so the CENTER_HORIZONTAL rule only takes effect when
        // the row is placed in a RelativeLayout.
        var containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.setOrientation(HORIZONTAL);
        this.setLayoutParams(containerParams);
        var timerLPs = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by both children, so each gets the same 10dp margin on the
        // left and right.
        timerLPs.setMargins(spacing,0,spacing,0);
        timerView = new TimerView(context);
        timerView.setLayoutParams(timerLPs);
        countView = new CountView(context);
        countView.setLayoutParams(timerLPs);
        addView(timerView);
        addView(countView);
    }

    public CountView getCountView() {
        return countView;
    }

    public TimerView getTimerView() {
        return timerView;
    }
}
