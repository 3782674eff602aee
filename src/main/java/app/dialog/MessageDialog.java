/*
 * Shows a modal message card on top of OverlayPanel: a title, a message and a row holding Cancel
 * and OK, all on a rounded card filled with the theme color. Clicking either button first
 * dismisses the dialog, then reports OK or CANCEL to the ResultListener if one is set. Subclasses
 * can reach every view through the protected fields, and through getContent, to add their own
 * children. create and showMessage build a one-button variant with Cancel hidden.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconLabelButton;

public class MessageDialog extends OverlayPanel {
	
	public interface ResultListener {
		public void onResult(MessageDialog.Result result);
	}
	public enum Result {
		OK, CANCEL
	}
	private MessageDialog.ResultListener resultListener;
	protected final IconLabelButton okButton;
	protected final IconLabelButton cancelButton;
	protected final LinearLayout content;
	protected final TextView messageView;
	protected final TextView titleView;
	/**
	 * Read once per instance when fields are initialized. It fills the card and colors the button
	 * text, while white is used for the titles and the button backgrounds.
	 */
	protected final int accentColor = ThemeColors.getThemeColor();
	protected final int textColor = ThemeColors.WHITE;
	/**
	 * 5dp in pixels, used for small margins and text padding, and also as the card's elevation.
	 */
	protected final int padding;
		
	public MessageDialog(Context context) {
		// The default layout places the two buttons side by side.
		this(context, LinearLayout.HORIZONTAL);
	}
	
	public MessageDialog(Context context,int orientation) {
		super(context);
		int spacing = Dimens.dpToPx(context, 10);
		padding = Dimens.dpToPx(context, 5);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
	    layoutParams.setMargins(spacing, spacing, spacing, padding);
	    titleView = new TextView(context);
		titleView.setTextColor(textColor);
		titleView.setTextSize(21);
        titleView.setLayoutParams(layoutParams);
        
        messageView = new TextView(context);
        messageView.setTextColor(textColor);
        messageView.setTextSize(17);
        // The left inset is spacing plus padding, i.e. 15dp, while the other three sides get 5dp.
        messageView.setPadding(spacing + padding, padding, padding, padding);
        
		// Shared by both buttons. Weight 1 each against the container's weight sum of 2 splits a
		// horizontal row equally.
		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    buttonLayout.weight = 1;
	    buttonLayout.setMargins(padding, spacing, padding, spacing);
        
        okButton = new IconLabelButton(context);
        okButton.setBackColor(textColor);
        okButton.setFontColor(accentColor);
        okButton.setText(Strings.get(context,"ok"));
        okButton.setSymbol(Icon.Check);
        okButton.setLayoutParams(buttonLayout);
        okButton.setOnClickListener(view -> onOkClicked(view));
        
        cancelButton = new IconLabelButton(context);
        cancelButton.setFontColor(accentColor);
        cancelButton.setBackColor(textColor);
        cancelButton.setText(Strings.get(context,"cancel"));
        cancelButton.setSymbol(Icon.Cancel);
        cancelButton.setLayoutParams(buttonLayout);
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
        
        LinearLayout.LayoutParams buttonContainerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    buttonContainerLayout.setMargins(padding, spacing, padding, spacing);
	    LinearLayout buttonContainer = new LinearLayout(context);
	    // Any value other than VERTICAL falls back to HORIZONTAL, so an unexpected orientation
	    // still gives a side-by-side row.
	    buttonContainer.setOrientation(orientation==LinearLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
	    buttonContainer.setLayoutParams(buttonContainerLayout);
	    buttonContainer.setWeightSum(2);    
        
	    // Cancel is added before OK, so it sits to the left of OK in a horizontal row and above it
	    // in a vertical one.
	    buttonContainer.addView(cancelButton);
	    buttonContainer.addView(okButton);
	    
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(accentColor);
		shape.setCornerRadius(spacing);
        
        RelativeLayout.LayoutParams rootLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setMargins(spacing, 0, spacing, 0);
        rootLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL); 
        content.setBackground(shape);
        content.setLayoutParams(rootLayout);
        content.setElevation(padding);
        content.addView(titleView);
        content.addView(messageView);
        content.addView(buttonContainer);
        
        getContainer().addView(content);
	}
	/**
	 * dismiss runs before the callback. A listener that opens another overlay therefore finds this
	 * one detached, and activeOverlay no longer pointing at it.
	 */
	private void onCancelClicked(View w) {
		dismiss();
		notifyResult(MessageDialog.Result.CANCEL);
	}
	private void onOkClicked(View w) {
		dismiss();
		notifyResult(MessageDialog.Result.OK);
	}
	
	/**
	 * With no listener set, a button click only closes the dialog.
	 */
	private void notifyResult(Result res) {
		if(resultListener!=null) resultListener.onResult(res);
	}
	
	public LinearLayout getContent() {
		return content;
	}
	public void setTitle(String title) {
		this.titleView.setText(title);
	}
	public void setMessage(String msg) {
		this.messageView.setText(msg);
	}
	public void setCancelText(String txt) {
		this.cancelButton.setText(txt);
	}
	public void setOkText(String txt) {
		this.okButton.setText(txt);
	}
	public void setCancelIcon(Icon icon) {
		this.cancelButton.setSymbol(icon);
	}
	public void setOkIcon(Icon icon) {
		this.okButton.setSymbol(icon);
	}
	/**
	 * INVISIBLE rather than GONE keeps the hidden button's space, so the visible button still
	 * takes only half the row.
	 */
	public void setCancelVisible(boolean visible) {
		this.cancelButton.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	}
	public void setOkVisible(boolean visible) {
		this.okButton.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	}
	public void setListener(MessageDialog.ResultListener listener) {
		this.resultListener=listener;
	}
	@Override
	public void show(View parentView) {
	    super.show(parentView);
	}
	
	/**
	 * Returns quietly for a null view or a view without a context. Otherwise it shows a one-button
	 * message, which itself stays hidden if no FullScreenLayout exists at or above parentView.
	 */
	public static void showMessage(View parentView,String title, String msg) {
		if(parentView==null || parentView.getContext()==null) return;
		MessageDialog.create(parentView.getContext(), title, msg).show(parentView);
	}
	/**
	 * Builds the dialog without showing it and hides Cancel. The caller must still call show with
	 * an anchor view.
	 */
	public static MessageDialog create(Context context, String title, String msg) {
		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelVisible(false);
		return dialog;
	}
}
