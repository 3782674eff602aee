/*
 * Shows a question-mark symbol with the text "count/total". For example, 3 and 10 give "3/10".
 * Only count is kept for getCount.
 */
package app.popup;

import android.content.Context;

import com.bratenix.eflatoolkit.common.SymbolLabel;

import app.icons.Icon;

public class CountView extends SymbolLabel {
    private int count;

    public CountView(Context context) {
        super(context);
        setSymbol(Icon.QuestionMark);
    }

    public void setCountAndTotal(int count, int total) {
        this.count = count;
        this.setText(this.count + "/" + total);
    }

    public int getCount() {
        return count;
    }
}
