/*
 * Draws one verb as a card: the base form on top, four labelled rows for the other forms, the
 * meaning below, and an info button in the top right corner. One static touch listener is shared
 * by the base, meaning and form value text views. That listener and the info button hand text and
 * an action code to one static OnVerbActionListener. The touch timing also lives in a static
 * field, so every card shares it. The info button reports the verb set by setIrregularVerb and
 * does nothing before that call.
 */
package lorvilin;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Prefs;
import app.core.TextUtils2;
import app.core.ThemeColors;
import app.icons.Icon;

import com.bratenix.dictionarylibrary.controls.BaseCard;

public class IrregularVerbView extends BaseCard {

    /**
     * Set through setOnIrregularVerbViewAction; while it is null, touches and info clicks do
     * nothing.
     */
    private static OnVerbActionListener actionListener;
    /**
     * Time of the last ACTION_DOWN on any card's text, shared by all cards.
     */
    private static long lastTouchTime;
    // A short tap speaks the text, a long press copies it
    final static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The listener always returns false, so the touched view still handles the event
            // itself.
            if (view instanceof TextView) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchTime = System.currentTimeMillis();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - lastTouchTime < 1000 && System.currentTimeMillis() - lastTouchTime > 0) {
                    if (actionListener != null) {

                        String s = ((TextView) view).getText().toString();
                        boolean isMeaning = false;
                        // Only the text view tagged "meaning" is trimmed to the part before its
                        // first comma, so "go, walk" becomes "go".
                        if (view.getTag() != null && "meaning".equals(view.getTag())) {
                            if (!s.isEmpty()) {
                                s = TextUtils2.splitByChar(s, ',')[0];
                            }
                            isMeaning = true;
                        }

                        actionListener.onAction(s, 0, isMeaning);
                    }
                } else if (System.currentTimeMillis() - lastTouchTime > 1000) {
                    // Pushing the stored time far ahead makes the elapsed time negative, so the
                    // rest of the same press neither copies again nor counts as a tap until the
                    // next down resets it.
                    lastTouchTime += 100000000;
                    if (actionListener != null) {
                        String s = ((TextView) view).getText().toString();
                        boolean isMeaning = false;
                        if (view.getTag() != null && "meaning".equals(view.getTag())) {
                            isMeaning = true;
                            if (!s.isEmpty()) {
                                s = TextUtils2.splitByChar(s, ',')[0];
                            }
                        }
                        actionListener.onAction(s, 1, isMeaning);
                    }
                }
            }
            return false;
        }
    };

    private final TextView baseView;
    private final TextView meaningView;
    private final VerbFormRow pastParticipleRow;
    private final VerbFormRow pastSimpleRow;
    private final VerbFormRow thirdPersonRow;
    private final VerbFormRow presentParticipleRow;
    private IrregularVerb verb;

    public IrregularVerbView(Context context) {
        super(context, 1);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.LEFT;
        llp.setMargins(innerPadding * 2, innerPadding, 0, 0);

        baseView = new TextView(context);
        baseView.setLayoutParams(llp);
        baseView.setTextSize(Prefs.getFontSize());
        baseView.setTextColor(ThemeColors.getFontColor());
        baseView.setClickable(true);
        baseView.setOnTouchListener(touchListener);
        container.addView(baseView);

        pastSimpleRow = new VerbFormRow(context);
        container.addView(pastSimpleRow);
        pastParticipleRow = new VerbFormRow(context);
        container.addView(pastParticipleRow);
        thirdPersonRow = new VerbFormRow(context);
        container.addView(thirdPersonRow);
        presentParticipleRow = new VerbFormRow(context);
        container.addView(presentParticipleRow);

        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.LEFT;
        llp.setMargins(innerPadding * 2, innerPadding, innerPadding, innerPadding);

        meaningView = new TextView(context);
        meaningView.setLayoutParams(llp);
        meaningView.setTextSize(Prefs.getFontSize() - 2);
        meaningView.setTextColor(ThemeColors.getFontColor());
        meaningView.setTag("meaning");
        meaningView.setClickable(true);
        meaningView.setOnTouchListener(touchListener);
        container.addView(meaningView);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.setMargins(0, cornerRadius, innerPadding, 0);

        View btnInfo = BaseCard.createIconButton(context, Icon.Info);
        btnInfo.setLayoutParams(rlp);
        btnInfo.setElevation(innerPadding + 1);
        btnInfo.setOnClickListener(view -> onInfoClick(view));

        addView(btnInfo);

    }

    private void onInfoClick(View view) {
        if (verb != null && actionListener != null) {
            // Details always use the base form with isMeaning false, so the lookup uses the same
            // language order as for a verb form.
            actionListener.onAction(verb.getBase(), 2, false);
        }
    }

    public static void setOnIrregularVerbViewAction(OnVerbActionListener actionListener) {
        IrregularVerbView.actionListener = actionListener;
    }

    public void setIrregularVerb(IrregularVerb verb) {
        // Needs a non-null verb; the adapter calls this each time a card is bound or reused, and
        // it overwrites every text.
        this.verb = verb;
        baseView.setText(verb.getBase());
        meaningView.setText(verb.getMeaning());
        pastSimpleRow.setValues("Past Simple : ", verb.getPastSimple());
        pastParticipleRow.setValues("Past Participle : ", verb.getPastParticiple());
        thirdPersonRow.setValues("3rd Person Singular : ", verb.getThirdPerson());
        presentParticipleRow.setValues("Present Participle : ", verb.getPresentParticiple());
    }

    // actionType: 0 speak, 1 copy, 2 show details
    public interface OnVerbActionListener {
        void onAction(String verb, int actionType, boolean isMeaning);
    }

}
