/*
 * Builds a see-through overlay panel that shows one centered, slightly faded line of text from the
 * listEmptyMessage string. Its container is made non-clickable and the panel is marked not
 * top-level, and show simply passes through to OverlayPanel.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.OverlayPanel;

public class EmptyStateView extends OverlayPanel
{
    public EmptyStateView(Context context)
    {
        super(context);

        setBackground(ThemeColors.TRANSPARENT);
        // Not clickable, so the empty container itself does not take the taps.
        getContainer().setClickable(false);
        setTopLevel(false);

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView txtMessage = new TextView(context);
        txtMessage.setTextSize(21f);
        txtMessage.setTextColor(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
        txtMessage.setLayoutParams(rParams);
        txtMessage.setText(Strings.get(context, "listEmptyMessage"));
        txtMessage.setElevation(Dimens.dpToPx(context, 5));
        getContainer().addView(txtMessage);
    }

    @Override
    public void show(View view) {
        super.show(view);
    }
}
