/*
 * Shows a dark, translucent overlay with a centered white "Loading..." label over the host layout.
 * Because it is marked non-dismissible, a back press leaves it open, so the code that shows it
 * must call dismiss itself.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ThemeColors;

public class LoadingOverlay extends OverlayPanel {
	
	public LoadingOverlay(Context context) {
		super(context);
		setDismissible(false);
		// Alpha 200 of 255 makes this backdrop more opaque than the panel default of 153.
		setBackground(Color.argb(200, 93, 93, 93));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	TextView loadingText = new TextView(context);
    	loadingText.setLayoutParams(layoutParams);
		loadingText.setText("Loading...");
		loadingText.setTextSize(25);
		loadingText.setTextColor(ThemeColors.WHITE);
		super.getContainer().addView(loadingText);
	}
	
	@Override
	public void show(View parentView) {
		super.show(parentView);
	}
}
