/*
 * Shows a full-size panel of colour swatches and reports the tapped colour to an optional
 * listener. The constructor lays the swatches into a ColumnGrid. A click maps the tapped view back
 * to its colour through the grid's view index, notifies the listener if setListener provided one,
 * and then dismisses the panel. The listener is read only at click time, so it can be set after
 * construction.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.core.Dimens;
import app.core.ThemeColors;

import app.base.ColumnGrid;

public class ColorPickerView extends OverlayPanel {
    /**
     * May stay null; a swatch tap then only dismisses the panel.
     */
    private ColorListener listener5;

    public interface ColorListener
    {
        /**
         * Receives the selected colour as a packed ARGB int, as produced by Color.argb.
         */
        void onColorSelected(int i);
    }

    public ColorPickerView(Context context)
    {
        super(context);

        this.setBackground(ThemeColors.getBackColor());
        final int padding = Dimens.dpToPx(context, 2);

        ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Gives 2 dp margins at the sides and 10 dp at top and bottom around the grid's container.
        layoutParams.setMargins(padding, padding * 5, padding, padding * 5);

        ColumnGrid grid = new ColumnGrid(context);
        grid.setColumnWeight(5);
        grid.setContainerLayoutParams(layoutParams);

        // 40 fully opaque colours. Swatches are added in this array's order, and the click lookup
        // relies on that order.
        final int[] colors = new int[]
                {
                        Color.argb(255, 229, 20, 0), // Strong Red
                        Color.argb(255, 198, 28, 35), // Brick Red
                        Color.argb(255, 162, 0, 37), // Crimson
                        Color.argb(255, 130, 10, 0), // Deep Red
                        Color.argb(255, 172, 25, 61), // Dark Raspberry Red
                        Color.argb(255, 210, 71, 38), // Sunset Orange
                        Color.argb(255, 250, 104, 0), // Bright Orange

                        Color.argb(255, 240, 120, 0), // Orange
                        Color.argb(255, 240, 163, 10), // Yellow-Red Orange
                        Color.argb(255, 227, 200, 0), // Bright Yellow
                        Color.argb(255, 220, 220, 0), // Yellow

                        Color.argb(255, 170, 0, 255), // Lavender Purple
                        Color.argb(255, 106, 0, 255), // Medium Purple
                        Color.argb(255, 0, 0, 150), // Deep Blue
                        Color.argb(255, 0, 80, 239), // Windows Blue
                        Color.argb(255, 27, 161, 226), // Light Blue
                        Color.argb(255, 26, 115, 232), // Google Blue
                        Color.argb(255, 111, 111, 255), // Storm Blue
                        Color.argb(255, 15, 128, 220), // Strong Blue
                        Color.argb(255, 81, 51, 171), // JetStream Blue

                        Color.argb(255, 0, 120, 40), // Strong Green
                        Color.argb(255, 0, 138, 0), // Green
                        Color.argb(255, 10, 189, 26), // Bright Green
                        Color.argb(255, 96, 169, 23), // Grass Green
                        Color.argb(255, 120, 240, 0), // Lime Green
                        Color.argb(255, 164, 196, 0), // Yellow Green

                        Color.argb(255, 140, 55, 40), // Burnt Sienna
                        Color.argb(255, 160, 82, 45), // Light Brown
                        Color.argb(255, 130, 90, 44), // Deep Brown
                        Color.argb(255, 120, 120, 120), // Neutral Grey
                        Color.argb(255, 109, 135, 100), // Dark Sage Grey
                        Color.argb(255, 100, 118, 135), // Deep Blue Grey
                        Color.argb(255, 118, 96, 138), // Deep Mauve Grey
                        Color.argb(255, 0, 130, 153), // Teal
                        Color.argb(255, 0, 171, 169), // Yellow Green Teal
                        Color.argb(255, 216, 0, 115), // Barbie Pink
                        Color.argb(255, 140, 0, 149), // Magenta
                        Color.argb(255, 180, 40, 180), // Orchid
                        Color.argb(255, 200, 110, 220), // Pastel Purple
                        Color.argb(255, 244, 141, 208) // Cotton Candy Pink
                };

        for (final int color : colors)
        {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            // The lambda captures the whole array and the grid rather than this swatch's colour,
            // so the colour is resolved at click time from the view's grid position.
            swatch.setOnClickListener(v -> onSwatchClicked(colors, grid, v));

            // Each swatch goes to whichever column the grid reports as shortest, with the same 2
            // dp spacing used for the margins.
            grid.addViewToShortestColumn(swatch, padding);
        }

        getContainer().addView(grid.getContainer());
    }

    private void onSwatchClicked(int[] colors, ColumnGrid grid, View v)
    {
        if (this.listener5 != null)
            this.listener5.onColorSelected(colors[grid.getViewIndex(v)]);

        // Dismisses whether or not a listener is set, so every swatch tap closes the picker.
        dismiss();
    }

    @Override
    public void show(View view)
    {
        super.show(view);
    }

    public void setListener(ColorListener listener)
    {
        this.listener5 = listener;
    }
}
