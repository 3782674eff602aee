/*
 * A custom view draws one line from a Segment with a single anti-aliased Paint. Each setter stores
 * its value and calls invalidate, so the next draw picks it up, whatever order the setters run in.
 */
package shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.core.Dimens;
import app.core.ThemeColors;

/**
 * A view that draws one line segment; Divider makes the thin separator lines of the settings and
 * purchase lists.
 */
public class ViewFactory extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Segment segment;

    public ViewFactory(Context context) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * The width is in pixels, not dp.
     */
    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setCoordinate(Segment segment) {
        this.segment = segment;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until setCoordinate has run, only the background is drawn; the coordinates are in this
        // view's own pixels.
        if (segment != null) canvas.drawLine(segment.x1, segment.y1, segment.x2, segment.y2, paint);
    }

    public static class Divider {
        /**
         * A full-width line 1 dp high in a faint font colour, for a vertical LinearLayout.
         */
        public View create(Context context) {
            View line = new View(context);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimens.dpToPx(context, 1)));
            // Alpha 60 out of 255 over the theme font colour; the divider is a plain View with a
            // background, not a line drawn by the outer class.
            line.setBackgroundColor(ThemeColors.withAlpha(60, ThemeColors.getFontColor()));
            return line;
        }
    }
}
