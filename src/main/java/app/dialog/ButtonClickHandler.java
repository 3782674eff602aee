/*
 * Forwards a click to RatingDialog.dispatchYesClick. It passes along the dialog, the two buttons,
 * the label and the context captured at construction, together with the view that was actually
 * clicked.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.icons.IconLabelButton;

public final class ButtonClickHandler implements View.OnClickListener {
    public final RatingDialog owner;
    public final IconLabelButton primaryButton;
    public final IconLabelButton secondaryButton;
    public final TextView label;
    public final Context context;

    /**
     * Stores each reference exactly as given, with no null checks, so whatever is passed here
     * reaches dispatchYesClick unchanged on every click.
     */
    public ButtonClickHandler(RatingDialog owner, IconLabelButton primaryButton, IconLabelButton secondaryButton, TextView label, Context context) {
        this.owner = owner;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.label = label;
        this.context = context;
    }

    @Override
    public final void onClick(View button) {
        RatingDialog.dispatchYesClick(owner, primaryButton, secondaryButton, label, context, button);
    }
}
