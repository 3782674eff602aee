/*
 * Base for full-screen overlays. Each panel owns a clickable RelativeLayout root: show adds it to
 * the nearest FullScreenLayout at or above an anchor view, and dismiss removes it. The static
 * activeOverlay holds the last top-level panel shown, and dispatchBackPress sends back presses to
 * it. That panel first forwards the press to a displayed child opened through showChild, and
 * otherwise dismisses itself if allowed. A false return means an overlay consumed the press; true
 * means none did. An optional OverlayListener is told of each attach and detach made by show,
 * showChild and dismiss.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import app.base.FullScreenLayout;
import app.core.Dimens;
import app.icons.CircleIconButton;
import app.icons.Icon;

public abstract class OverlayPanel implements Overlay {
	/**
	 * Shared by all panels. It is set whenever a top-level panel is shown and cleared only when
	 * that same panel dismisses, so a later top-level show replaces the earlier one as the
	 * back-press target.
	 */
	public static Overlay			activeOverlay;
	private final RelativeLayout 	root;
	protected ViewGroup 			parentView;
	public final Context 			context;
	private CircleIconButton 		closeButton;
	/**
	 * Alpha 153 of 255, about 60% opaque grey.
	 */
	private int 					backgroundColor = Color.argb(153,93, 93, 93);
	private boolean 				attached = false;
	private boolean 				topLevel = true;
	private boolean 				dismissible = true;
	private Overlay 				childOverlay;
	private OverlayListener			listener;
	
	protected OverlayPanel(Context context) {
		this.context=context;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root = new RelativeLayout(context);
		root.setBackgroundColor(backgroundColor);
    	root.setLayoutParams(params);
    	// Making the root clickable lets it take touches itself, so views beneath the overlay do
    	// not receive them.
    	root.setClickable(true);
    }
	
	/**
	 * Returns the anchor itself if it is a FullScreenLayout, otherwise the nearest such ancestor,
	 * otherwise null.
	 */
	private FullScreenLayout findHost(View anchor) {
	    if (anchor == null) return null;
	    if (anchor instanceof FullScreenLayout) return (FullScreenLayout) anchor;
	    ViewParent p = anchor.getParent();
	    while (p != null) {
	        if (p instanceof FullScreenLayout) return (FullScreenLayout) p;
	        p = p.getParent();
	    }
	    return null;
	}
	
	@Override
	public boolean isShowing() {
		return attached;
	}
	
	@Override
	public boolean isDisplayed() {
		return root.isShown();
	}
	
	/**
	 * A child that is attached and on screen gets the press, and this panel stays open. Otherwise
	 * a visible top-level panel consumes the press even when it is non-dismissible, closing only
	 * if dismissible.
	 */
	@Override
	public boolean onBackPressed() {
		if(childOverlay!=null && childOverlay.isShowing() && childOverlay.isDisplayed()) {
			childOverlay.onBackPressed();
			return false;
		}
		if(isShowing() && isTopLevel() && isDisplayed()) {
			if(isDismissible()) dismiss();
			return false;
		}
		return true;
	}
	
	public boolean isTopLevel() {
		return topLevel;
	}

	public boolean isDismissible() {
		return dismissible;
	}
	public void setDismissible(boolean value) {
		this.dismissible=value;
	}
	public void setTopLevel(boolean topLevel) {
		this.topLevel=topLevel;
	}
	protected void createCloseButton() {
		if(closeButton==null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButton = new CircleIconButton(context);
			closeButton.setSymbol(Icon.Cancel);
			closeButton.setSize(Dimens.dpToPx(context, 50));
			closeButton.setLayoutParams(layoutParams);
			closeButton.setOnClickListener(view -> onCloseClicked(view));
			root.addView(closeButton);
		}
	}
	private void onCloseClicked(View view) {
		dismiss();
	}
	/**
	 * Returns true when no overlay is active, telling the caller to handle the back press itself.
	 */
	public static boolean dispatchBackPress() {
	    return (activeOverlay != null) ? activeOverlay.onBackPressed() : true;
	}
	protected RelativeLayout getContainer() {
		return root;
	}
	protected void setBackground(int color) {
		this.backgroundColor=color;
		root.setBackgroundColor(backgroundColor);
	}
	/**
	 * Both guards make a repeated dismiss a no-op. On a real removal the listener hears false.
	 */
	public void dismiss() {
		if(!attached) return;
		if(root.getParent()==null) return;
		attached=false;
		((ViewGroup)root.getParent()).removeView(root);
		if(this==activeOverlay) activeOverlay=null;
		notifyVisibilityChanged();
		
	}
	/**
	 * Returns without notifying anyone if the panel is already attached, its root already has a
	 * parent, or no FullScreenLayout host is found.
	 */
	public void show(View anchor) {
		if(attached) return;
		if(root.getParent()!=null) return;
		FullScreenLayout parent = findHost(anchor);
		if(parent==null) return;
		attached=true;
		this.parentView=parent;
		parentView.addView(root);
		// A panel with topLevel false is attached but never becomes the back-press target.
		if(topLevel) activeOverlay=this;
		notifyVisibilityChanged();
	}
	/**
	 * Requires this panel to be attached and shown. The child's root goes into the same host after
	 * this one, so it draws on top. The child never becomes activeOverlay; back presses reach it
	 * only through this panel's onBackPressed.
	 */
	protected void showChild(OverlayPanel child) {
		if(!attached || !root.isShown()) return;
		if(parentView==null) return;
		if(child.attached) return;
		if(child.root.getParent()!=null) return;
		parentView.addView(child.root);
		child.parentView=parentView;
		child.attached=true;
		this.childOverlay=child;
		child.notifyVisibilityChanged();
	}
	public void setOnFinishedListener(OverlayListener listener) {
		this.listener=listener;
	}
	private void notifyVisibilityChanged() {
		if(listener!=null) listener.onVisibilityChanged(attached);
	}
}
