/*
 * Full-screen dimming layer for popup subclasses; it attaches to a FullScreenLayout only while
 * detached and removes itself from whatever parent holds it.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class PopupOverlay extends RelativeLayout {
    protected final Activity activity;
    protected final Context context;

    public PopupOverlay(Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.context = activity.getApplicationContext();

        // Alpha 153 of 255 is 60 percent; being clickable, it takes taps meant for views beneath.
        setBackgroundColor(Color.argb(153, 93, 93, 93));
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        setClickable(true);
    }

    public void dismiss() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
    }

    public boolean attachTo(FullScreenLayout layout) {
        if (getParent() != null) return false;
        layout.addView(this);
        return true;
    }
}
