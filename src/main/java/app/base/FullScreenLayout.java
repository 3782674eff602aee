/*
 * Root RelativeLayout that fills its parent, paints the theme background, and lets
 * fitsSystemWindows pad its content clear of system bars.
 */
package app.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.core.ThemeColors;

public class FullScreenLayout extends RelativeLayout {    

    public FullScreenLayout(Context context) {
        super(context);

        this.setBackgroundColor(ThemeColors.getBackColor());
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setFitsSystemWindows(true);
    }
}
