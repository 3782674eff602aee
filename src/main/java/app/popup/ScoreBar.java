/*
 * Lays out a TimerView and a ScoreView side by side in a horizontal row that centers itself in its
 * parent. Getters hand both children out so callers can drive the timer and the score directly.
 */
package app.popup;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.Dimens;
import timer.TimerView;

public class ScoreBar extends LinearLayout {
    // region Fields
    private final ScoreView scoreView;
    private final TimerView timerView;
    // endregion

    public ScoreBar(Context context) {
        super(context);

        int dp10 = Dimens.dpToPx(context, 10f);

        // initial properties
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL);

        setOrientation(HORIZONTAL);
        setLayoutParams(layout);

        //  Timer View
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both children share this one params object with 10dp side margins, so they sit 20dp
        // apart.
        itemParams.setMargins(dp10, 0, dp10, 0);

        timerView = new TimerView(context);
        timerView.setLayoutParams(itemParams);

        //  Score View
        scoreView = new ScoreView(context);
        scoreView.setLayoutParams(itemParams);

        addView(timerView);
        addView(scoreView);
    }

    public ScoreView getScoreView() {
        return scoreView;
    }

    public TimerView getTimerView() {
        return timerView;
    }
}
