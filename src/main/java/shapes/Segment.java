/*
 * Fixed end points, read directly by ViewFactory.onDraw through package access.
 */
package shapes;

/**
 * A line from (x1, y1) to (x2, y2), in pixels.
 */
public class Segment {
    final float x1, y1, x2, y2;

    public Segment(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
