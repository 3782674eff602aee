/*
 * Builds a small vertical view with a German noun's singular and plural rows, read from the
 * database's plural and article data for that word. createForWord reads both, checks that the line
 * is usable, fixes the plural's capital and then calls the private constructor, which adds one row
 * per form. Each row keeps its bare form as its tag, so the touch handler can pass just the word
 * to the shared OnTouchAction. The press length, measured from the row's ACTION_DOWN to its
 * ACTION_UP, picks the modifier.
 */
package app.catalog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import app.core.Dimens;
import app.core.TextUtils2;
import app.core.Prefs;
import app.core.ThemeColors;

/**
 * The singular and plural of a German noun with their articles, from the deart line
 * "word|gender|plural". A tap on a form speaks it, a press longer than 1 s copies it.
 */
public class DeclensionView extends LinearLayout {
    /**
     * Callback for a finished touch on a row: word is the bare form, and modifier is 0 for a press
     * under 1000 ms and 1 otherwise.
     */
    public interface OnTouchAction {
        void onAction(String word, int modifier);
    }

    /**
     * Shared by every view, like the irregular-verb rows, so a handler set once serves later
     * results too.
     */
    private static OnTouchAction touchAction;
    /**
     * Set on ACTION_DOWN and read on the next ACTION_UP; both rows share it.
     */
    private long downTime;

    private DeclensionView(Context context, String singular, String plural) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Dimens.dpToPx(context, 5);
        // The left padding is three times the rest, so 5 dp gives 15 dp on the left and 5 dp
        // elsewhere.
        setPadding(padding * 3, padding, padding, padding);
        addRow(context, "Singular : ", singular);
        addRow(context, "Plural : ", plural);
    }

    /**
     * Null when the word has no complete deart line.
     */
    public static DeclensionView createForWord(Context context, String label) {
        String line = DatabaseHelper.getDePlural(context, label);
        String article = DatabaseHelper.getDeArticle(context, label);
        if (line == null || article == null) return null;
        // The third '|' field is the plural; a line with fewer fields or an empty plural gives no
        // view.
        String[] fields = TextUtils2.splitByChar(line, '|');
        if (fields.length < 3 || fields[2].isEmpty()) return null;
        String plural = fields[2];
        // The file is lower case; the plural takes the capital of the label.
        if (Character.isUpperCase(label.charAt(0))) plural = plural.substring(0, 1).toUpperCase(new Locale("de")) + plural.substring(1);
        // The article is joined to the label with no separator, and the plural always takes "die".
        return new DeclensionView(context, article + label, "die " + plural);
    }

    private void addRow(Context context, String label, String form) {
        TextView row = new TextView(context);
        row.setTextSize(Prefs.getFontSize());
        row.setTextColor(ThemeColors.getFontColor());
        row.setText(label + form);
        // The tag holds the form without its "Singular : " or "Plural : " label, so the callback
        // gets only the word.
        row.setTag(form);
        row.setOnTouchListener(this::onRowTouch);
        addView(row);
    }

    private boolean onRowTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP && touchAction != null) {
            touchAction.onAction((String) view.getTag(), System.currentTimeMillis() - downTime < 1000 ? 0 : 1);
        }
        // Returning true consumes every event, so the row gets no click or long-click of its own.
        return true;
    }

    public void setOnTouchAction(OnTouchAction action) {
        // The field is static, so this replaces the handler for every DeclensionView, including
        // ones already on screen.
        touchAction = action;
    }
}
