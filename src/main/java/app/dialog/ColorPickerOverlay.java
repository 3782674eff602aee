/*
 * Builds an overlay panel for picking an ARGB color: a preview bubble, four 0–255 sliders for
 * alpha, red, green and blue, and a Cancel/OK row. show seeds the working color and moves each
 * slider to the matching byte of the initial color. Every slider change then rewrites one byte of
 * selectedColor and repaints the preview. OK hands selectedColor to the registered
 * ColorSelectionListener, if any, and dismisses; Cancel only dismisses. The channel name strings
 * act as slider tags and are shared by addChannelSlider, the change listener and show, so all
 * three must use the same spelling.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconLabelButton;

import app.widgets.BubbleView;

public class ColorPickerOverlay extends OverlayPanel {
	/**
	 * Working color as a packed ARGB int. It is 0 until show sets it, and each slider move
	 * replaces exactly one of its four bytes.
	 */
	private int 					selectedColor;
	/**
	 * Receives the color when OK is pressed. It may be null, in which case OK simply closes the
	 * panel.
	 */
	private ColorSelectionListener 	listener4;
	private final LinearLayout 		channelsLayout;
	private final BubbleView		colorPreview;
	
	public interface ColorSelectionListener {
		void onColorSelected(int color);
	}
	
	/**
	 * One listener serves all four sliders; the seek bar's tag decides which byte changes. For
	 * example, with selectedColor 0xFF102030, moving the "green" bar to 128 gives 0xFF108030. A
	 * tag matching no channel leaves the color as it is but still repaints the preview.
	 */
	private final SeekBar.OnSeekBarChangeListener channelListener = new SeekBar.OnSeekBarChangeListener() {		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// fromUser is ignored, so the setProgress calls made by show also land here. This is
			// harmless because show assigns selectedColor before moving any slider, so each
			// rebuild reproduces the same color.
			if ("alpha".equals(seekBar.getTag())) {
				selectedColor = Color.argb(progress, Color.red(selectedColor),
						Color.green(selectedColor), Color.blue(selectedColor));
			} else if ("red".equals(seekBar.getTag())) {
				selectedColor = Color.argb(Color.alpha(selectedColor), progress,
						Color.green(selectedColor), Color.blue(selectedColor));
			} else if ("green".equals(seekBar.getTag())) {
				selectedColor = Color.argb(Color.alpha(selectedColor), Color.red(selectedColor),progress,Color.blue(selectedColor));
			} else if ("blue".equals(seekBar.getTag())) {
				selectedColor = Color.argb(Color.alpha(selectedColor), Color.red(selectedColor), Color.green(selectedColor), progress);
			}
			colorPreview.setColor(selectedColor);			
		}
		@Override public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override public void onStopTrackingTouch(SeekBar seekBar) {}
	};
	
	
	public ColorPickerOverlay(Context context) {
		super(context);
		// Base unit of 10dp in pixels. The corner radius, margins, preview size and button size
		// are all multiples of it.
		int spacing = Dimens.dpToPx(context, 10);
		
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(ThemeColors.DEFAULT_BACK_COLOR);
		shape.setCornerRadius(spacing);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(spacing, 0, spacing, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        
        channelsLayout = new LinearLayout(context);
        channelsLayout.setOrientation(LinearLayout.VERTICAL); 
        channelsLayout.setBackground(shape);
    	channelsLayout.setLayoutParams(layoutParams);
    	
    	LinearLayout.LayoutParams bubbleLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleLayout.setMargins(0, spacing * 2, 0, 0);
        // These fixed sizes override the WRAP_CONTENT passed above, giving a preview 10 spacings
        // by 4 spacings, i.e. 100dp by 40dp.
        bubbleLayout.width = spacing * 10;
        bubbleLayout.height = spacing * 4;
        bubbleLayout.gravity = Gravity.CENTER_HORIZONTAL;
        colorPreview = new BubbleView(context);
        colorPreview.setLayoutParams(bubbleLayout);
        colorPreview.setBorder(Dimens.dpToPx(context, 2), ThemeColors.DEFAULT_FONT_COLOR);
        
        channelsLayout.addView(colorPreview);
        
        // Children end up in this order: preview, then a label and slider per channel, then the
        // button row. show finds the sliders by type and tag rather than by position, so
        // reordering only changes the display.
        addChannelSlider("alpha", ThemeColors.DEFAULT_FONT_COLOR);
        addChannelSlider("red", Color.RED);
        addChannelSlider("green", Color.GREEN);
        addChannelSlider("blue", Color.BLUE);
        
        LinearLayout.LayoutParams actionLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionLayout.gravity = Gravity.RIGHT;
        actionLayout.setMargins(spacing, spacing * 2, spacing, spacing * 2);        
        
        LinearLayout verticalBtnLayout = new LinearLayout(context);
        // A weight sum of 2, with each button at weight 1, gives Cancel and OK equal halves of the
        // row.
        verticalBtnLayout.setWeightSum(2);
        verticalBtnLayout.setOrientation(LinearLayout.HORIZONTAL); 
        verticalBtnLayout.setLayoutParams(actionLayout);
        
        // A single LayoutParams instance is shared by both buttons, so changing it later affects
        // both.
        LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayout.setMargins(spacing, 0, spacing, 0);
        btnLayout.weight = 1;
        
        IconLabelButton okBtn = new IconLabelButton(context);
        okBtn.setFontColor(ThemeColors.WHITE);
        okBtn.setBackColor(ThemeColors.getThemeColor());
        okBtn.setText(Strings.get(context,"ok"));
        okBtn.setSymbol(Icon.Check);
        okBtn.setSize(spacing * 4);
        okBtn.setLayoutParams(btnLayout);
        okBtn.setOnClickListener(view -> onOkClicked(view));
        
        IconLabelButton cancelBtn = new IconLabelButton(context);
        cancelBtn.setFontColor(ThemeColors.WHITE);
        cancelBtn.setBackColor(ThemeColors.getThemeColor());
        cancelBtn.setText(Strings.get(context,"cancel"));
        cancelBtn.setSymbol(Icon.Cancel);
        cancelBtn.setSize(spacing * 4);
        cancelBtn.setLayoutParams(btnLayout);
        cancelBtn.setOnClickListener(view -> onCancelClicked(view));
        
        // Cancel is added first so that it sits to the left of OK.
        verticalBtnLayout.addView(cancelBtn);
        verticalBtnLayout.addView(okBtn);
        
        channelsLayout.addView(verticalBtnLayout);
        
        // The panel goes into the root supplied by OverlayPanel, which is the view that show
        // attaches to the host layout.
        getContainer().addView(channelsLayout);
      
    	
	}
	
	/**
	 * Adds a label and a slider for one channel. The channel name serves as the string key for the
	 * label and as the slider tag that the listener and show match on. Spacing here is 20dp, twice
	 * the constructor's unit.
	 */
	private void addChannelSlider(String channel, int textColor) {
		int spacing = Dimens.dpToPx(context, 20);
		
		LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		labelLayout.setMargins(spacing, spacing, spacing, 0);
		labelLayout.gravity = Gravity.LEFT;
		
		TextView label = new TextView(context);
		label.setTextSize(17);
		label.setTextColor(textColor);
		label.setLayoutParams(labelLayout);
		label.setText(Strings.get(context,channel));
		
		channelsLayout.addView(label);
		
		LinearLayout.LayoutParams channelLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		channelLayout.setMargins(spacing, 0, spacing, 0);
        SeekBar channelBar = new SeekBar(context);
        // A maximum of 255 equals one byte of an ARGB int, so progress feeds straight into
        // Color.argb with no scaling.
        channelBar.setMax(255);
        channelBar.setTag(channel);
        channelBar.setLayoutParams(channelLayout);
        channelBar.setOnSeekBarChangeListener(channelListener);
		channelsLayout.addView(channelBar);
	}
	private void onCancelClicked(View w) {
		dismiss();
	}
	/**
	 * The listener is called before dismiss, with the color exactly as the sliders last left it.
	 */
	private void onOkClicked(View w) {
		if(listener4!=null)listener4.onColorSelected(selectedColor);
		dismiss();
	}
	
	public void setListener(ColorSelectionListener listener) {
		this.listener4=listener;
	}
	
	/**
	 * Example: initialColor 0x80FF0000 puts alpha at 128, red at 255, and green and blue at 0.
	 */
	public void show(View parentView, int initialColor) {
		super.show(parentView);
		// Must come before the setProgress calls, because the shared listener reads selectedColor
		// to rebuild the three bytes it does not change.
		selectedColor = initialColor;
		int alpha = Color.alpha(initialColor);
        int red = Color.red(initialColor);
        int green = Color.green(initialColor);
        int blue = Color.blue(initialColor);
        // Walks only the panel's direct children; the instanceof check skips the labels, the
        // preview and the button row.
        for(int i=0; i < channelsLayout.getChildCount(); i++) {
        	if(channelsLayout.getChildAt(i) instanceof SeekBar) {
        		if("alpha".equals(channelsLayout.getChildAt(i).getTag())) {
        			((SeekBar) channelsLayout.getChildAt(i)).setProgress(alpha);
        		}else if("red".equals(channelsLayout.getChildAt(i).getTag())) {
        			((SeekBar) channelsLayout.getChildAt(i)).setProgress(red);
        		}else if("green".equals(channelsLayout.getChildAt(i).getTag())) {
        			((SeekBar) channelsLayout.getChildAt(i)).setProgress(green);
        		}else if("blue".equals(channelsLayout.getChildAt(i).getTag())) {
        			((SeekBar) channelsLayout.getChildAt(i)).setProgress(blue);
        		}
        	}
        }
        // Repaints explicitly, because setProgress gives no change callback when a slider already
        // sits at its target value.
        colorPreview.setColor(selectedColor);
		
	}
	
	
}
