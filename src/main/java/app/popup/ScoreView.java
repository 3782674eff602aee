/*
 * Shows a star symbol next to a number and keeps the int score and the displayed text in step,
 * because every change rewrites the text from the score.
 */
package app.popup;

import android.content.Context;

import app.icons.Icon;
import com.bratenix.eflatoolkit.common.SymbolLabel;

public class ScoreView extends SymbolLabel {
    private int score = 0;

    public ScoreView(Context context) {
        super(context);

        setSymbol(Icon.StarEmpty);
        setText("0");
    }

    public void addScore(int amount) {
        // amount may be negative. For example, score 5 followed by addScore(3) displays "8".
        score += amount;
        setText(String.valueOf(score));
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;

        setText(String.valueOf(score));
    }
}
