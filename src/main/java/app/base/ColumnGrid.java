/*
 * Arranges child views in a grid built from nested LinearLayouts: one outer container holds lines,
 * and each line is a LinearLayout that holds cells. In the default vertical orientation the lines
 * are horizontal rows stacked top to bottom. setOrientation turns them into vertical columns
 * placed side by side and rewrites every cell's layout params to match. Cells are inserted through
 * placeView, which sets their params and the line's weightSum. The lookup methods walk the lines
 * in order to map between a view, its line and position, and a flat index that counts cells line
 * by line.
 */
package app.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class  ColumnGrid {

    /**
     * Used to create new line layouts when rows are added.
     */
    private final Context context;
    private final LinearLayout container;
    /**
     * Shared by every line layout, so all lines get weight 1 and split the container equally. It
     * fills both dimensions, so it suits either orientation.
     */
    private final LinearLayout.LayoutParams cellParams;

    /**
     * Must match the container's actual axis. setOrientation keeps the two in step, and the
     * helpers read this field to decide which cell dimension is weighted.
     */
    private int orientation = LinearLayout.VERTICAL;

    /**
     * Capacity of each line in weight units. Cells placed here have weight 1, so it acts as the
     * column count. addViewAt divides by it, so it must be above zero.
     */
    private int columnWeight = 1;
    /**
     * Also used as the container's weightSum. Each line has weight 1, so with 4 rows each row gets
     * a quarter of the height.
     */
    private int rowCount = 1;

    public ColumnGrid(Context context) {
        this.context = context;

        this.container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setWeightSum(rowCount);

        this.cellParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        cellParams.weight = 1;

        // Starts with a single empty line, so the grid always has a line to place into.
        final LinearLayout row = new LinearLayout(context);
        row.setWeightSum(columnWeight);
        row.setLayoutParams(cellParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(row);
    }

    private void addRow() {
        setRowCount(rowCount + 1);
    }

    /**
     * Sets the weighted dimension to 0 so LinearLayout divides space by weight alone: width for
     * horizontal rows, height for vertical columns. The other dimension fills the line, and the
     * same margin goes on all four sides.
     */
    private LinearLayout.LayoutParams createCellParams(int weight, int margin) {
        final LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        cellParams.weight = weight;
        if(orientation == LinearLayout.VERTICAL)
            cellParams.width = 0;
        else
            cellParams.height = 0;
        cellParams.setMargins(margin, margin, margin, margin);

        return cellParams;
    }

    /**
     * When the orientation changes, adapts a cell's existing params in place and keeps its weight
     * and margins. A cell without LinearLayout params gets fresh ones instead, with weight 1 and a
     * 1-pixel margin.
     */
    private LinearLayout.LayoutParams convertCellParams(View cell) {
        if(cell.getLayoutParams() == null || !(cell.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return createCellParams( 1 ,1);
        }

        if(orientation == LinearLayout.VERTICAL) {
            cell.getLayoutParams().width = 0;
            cell.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        else {
            cell.getLayoutParams().height = 0;
            cell.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        return (LinearLayout.LayoutParams) cell.getLayoutParams();
    }

    /**
     * Appends to the first line whose cell weights add up to less than columnWeight, or opens a
     * new line when every line is full. Example: with columnWeight 3, row 0 holds three cells (sum
     * 3, full) and row 1 holds two (sum 2), so the view goes to row 1 at column 2.
     */
    public void addViewToShortestColumn(View cell, int margin) {
        int minChildCount = 0;
        int index = 0;

        while(index < container.getChildCount()) {
            final LinearLayout row = (LinearLayout)container.getChildAt(index);
            if(row.getChildCount() == 0) {
                minChildCount = 0;
                break;
            }

            float rowWeight = 0;
            for (int j = 0; j < row.getChildCount(); j++) {
                LinearLayout.LayoutParams cellParams = (LinearLayout.LayoutParams)row.getChildAt(j).getLayoutParams();
                rowWeight += cellParams.weight;
            }
            if(rowWeight < columnWeight) {
                // The summed weight, truncated, also serves as the insertion column because cells
                // placed by this class have weight 1.
                minChildCount = (int)rowWeight;
                break;
            }
            index++;
        }
        // No line had room, so addRow appends exactly one line and that line becomes the target.
        if(index >= container.getChildCount()) {
            addRow();
            index = rowCount - 1;
        }

        placeView(cell, index, minChildCount, 1, margin);
    }

    /**
     * Maps a flat position to a line and column; for example, position 7 with columnWeight 3 gives
     * row 2, column 1. The target line must already exist or be the next one, and the column may
     * not exceed that line's current cell count.
     */
    public void addViewAt(View cell, int position, int margin) {
        final int rowIndex = position / columnWeight;
        final int colIndex = position % columnWeight;

        int index = rowIndex;
        placeView(cell, index, colIndex, 1, margin);

        // push cells that no longer fit into the following rows
        while(index < container.getChildCount()) {
            final LinearLayout row = (LinearLayout)container.getChildAt(index);
            // One insertion can push each line at most one cell over. The cell past the last slot
            // moves to the front of the next line. Because the loop then continues on that line,
            // the overflow ripples down and a new last line is created if needed.
            if(row.getChildCount() > columnWeight) {
                final View overflowCell = row.getChildAt(columnWeight);
                row.removeView(overflowCell);
                placeView(overflowCell, index + 1, 0, 1, margin);
            }

            index++;
        }
    }

    /**
     * Replaces the cell's layout params with fresh ones, so any earlier weight or margins are
     * lost. Only one line is added when rowIndex is past the end, so rowIndex may be at most the
     * current line count.
     */
    public void placeView(View cell, int rowIndex, int colIndex, int weight, int margin) {
        cell.setLayoutParams(createCellParams(weight, margin));

        if(rowIndex > container.getChildCount() - 1) {
            setRowCount(rowCount + 1);
        }

        LinearLayout row = (LinearLayout)container.getChildAt(rowIndex);

        row.addView(cell, colIndex);

        float rowWeight = 0;
        for(int index = 0; index < row.getChildCount(); index++) {
            final LinearLayout.LayoutParams cellParams = (LinearLayout.LayoutParams)row.getChildAt(index).getLayoutParams();
            rowWeight += cellParams.weight;
        }
        // A partly filled line gets a weightSum equal to its content, so its cells stretch across
        // the whole line. For example, with columnWeight 3, two unit cells get weightSum 2 and
        // each takes half the line, while a full line keeps 3.
        if(rowWeight < columnWeight)
            row.setWeightSum(rowWeight);
        else
            row.setWeightSum(columnWeight);
    }

    /**
     * Returns the cell's column in either orientation: its position inside a horizontal row, or
     * the index of the vertical column that holds it. Returns -1 if no line contains the cell.
     */
    public int getChildIndexOf(View cell) {
        if(orientation == LinearLayout.VERTICAL) {
            for (int i = 0; i < container.getChildCount(); i++) {
                final LinearLayout row = (LinearLayout) container.getChildAt(i);
                final int rowIndex = row.indexOfChild(cell);
                if (rowIndex != -1)
                    return rowIndex;
            }
        } else {
            for (int i = 0; i < container.getChildCount(); i++) {
                final LinearLayout col = (LinearLayout) container.getChildAt(i);
                final int rowIndex = col.indexOfChild(cell);
                if (rowIndex != -1)
                    return i;
            }
        }
        return -1;
    }

    public View getContainer() {
        return container;
    }

    public View getViewAt(int index) {
        for(int rowIndex = 0; rowIndex < container.getChildCount(); rowIndex++) {
            LinearLayout row = (LinearLayout) container.getChildAt(rowIndex);
            if (index < row.getChildCount()) {
                return row.getChildAt(index);
            }

            index -= row.getChildCount();
        }
        return null;
    }

    /**
     * Arguments are always row then column. In horizontal orientation the column selects the
     * container line and the row selects the position within it. Positive indices out of range
     * give null.
     */
    public View getCellView(int rowIndex, int colIndex) {
        if(orientation == LinearLayout.VERTICAL) {
            if(rowIndex > container.getChildCount() - 1)
                return null;
            final LinearLayout row = (LinearLayout)container.getChildAt(rowIndex);
            if(row == null)
                return null;

            if(colIndex > row.getChildCount() - 1)
                return null;
            return row.getChildAt(colIndex);
        } else {
            if(colIndex > container.getChildCount() - 1)
                return null;
            final LinearLayout col = (LinearLayout)container.getChildAt(colIndex);
            if(col == null)
                return null;

            if(rowIndex > col.getChildCount() - 1)
                return null;
            return col.getChildAt(rowIndex);
        }
    }

    public int getViewCount() {
        int viewCount = 0;
        for(int rowIndex = 0; rowIndex < container.getChildCount(); rowIndex++) {
            LinearLayout row = (LinearLayout)container.getChildAt(rowIndex);
            viewCount += row.getChildCount();
        }

        return viewCount;
    }

    /**
     * Gives the same flat index that getViewAt accepts: the cells in all earlier lines plus the
     * cell's position in its own line. Returns -1 when the cell is absent. The horizontal branch
     * sums the earlier lines only after it finds the cell.
     */
    public int getViewIndex(View cell) {
        if(orientation == LinearLayout.VERTICAL) {
            int cellIndex = 0;

            for (int rowIndex = 0; rowIndex < container.getChildCount(); rowIndex++) {
                ViewGroup row = (LinearLayout) container.getChildAt(rowIndex);
                if (row.indexOfChild(cell) != -1) {
                    return cellIndex + row.indexOfChild(cell);
                }

                cellIndex += row.getChildCount();
            }
        } else {
            for (int rowIndex = 0; rowIndex < container.getChildCount(); rowIndex++) {
                final LinearLayout col = (LinearLayout) container.getChildAt(rowIndex);
                if(col.indexOfChild(cell) != -1) {
                    int cellIndex = col.indexOfChild(cell);

                    for(int i = 0; i < rowIndex; i++) {
                        final LinearLayout col2 = (LinearLayout) container.getChildAt(i);
                        cellIndex += col2.getChildCount();
                    }
                    return cellIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Empties every line but keeps the line layouts and rowCount, so later placements reuse the
     * existing rows.
     */
    public void removeAllViews() {
        for(int rowIndex = 0; rowIndex < container.getChildCount(); rowIndex++) {
            final LinearLayout row = (LinearLayout)container.getChildAt(rowIndex);
            row.removeAllViews();
        }
    }

    /**
     * Counterpart of getChildIndexOf: returns the cell's row, which is the line index when rows
     * are horizontal and the position inside the column when lines are vertical.
     */
    public int getLineIndexOf(View cell) {
        if(orientation == LinearLayout.VERTICAL) {
            for (int rowIndex = 0; rowIndex < container.getChildCount(); rowIndex++) {
                ViewGroup row = (LinearLayout) container.getChildAt(rowIndex);
                if (row.indexOfChild(cell) != -1) {
                    return rowIndex;
                }
            }
        } else {
            for (int rowIndex = 0; rowIndex < container.getChildCount(); rowIndex++) {
                ViewGroup row = (LinearLayout) container.getChildAt(rowIndex);
                if (row.indexOfChild(cell) != -1) {
                    return row.indexOfChild(cell);
                }
            }
        }
        return -1;
    }

    /**
     * Also overwrites the reduced weightSum that placeView gave to partly filled lines, so their
     * cells go back to unit shares of the new capacity.
     */
    public void setColumnWeight(int columnWeight) {
        this.columnWeight = columnWeight;

        for(int index = 0; index < container.getChildCount(); index++) {
            final LinearLayout row = (LinearLayout)container.getChildAt(index);
            row.setWeightSum(columnWeight);
        }
    }

    public void setContainerLayoutParams(ViewGroup.LayoutParams layoutParams) {
        container.setLayoutParams(layoutParams);
    }

    /**
     * The field is updated before the loops because convertCellParams reads it to pick which
     * dimension becomes 0. Lines and cells keep their order, so what were rows become columns.
     */
    public void setOrientation(int orientation) {
        if(orientation == this.orientation)
            return;
        this.orientation = orientation;

        if(orientation == LinearLayout.HORIZONTAL) {
            container.setOrientation(LinearLayout.HORIZONTAL);

            for(int rowIndex = 0; rowIndex < container.getChildCount(); rowIndex++) {
                LinearLayout row = (LinearLayout)container.getChildAt(rowIndex);
                row.setOrientation(LinearLayout.VERTICAL);

                for (int colIndex = 0; colIndex < row.getChildCount(); colIndex++) {
                    row.getChildAt(colIndex).setLayoutParams(convertCellParams(row.getChildAt(colIndex)));
                }
            }
        } else {
            container.setOrientation(LinearLayout.VERTICAL);
            container.requestLayout();

            for(int rowIndex = 0; rowIndex < container.getChildCount(); rowIndex++) {
                LinearLayout row = (LinearLayout)container.getChildAt(rowIndex);
                row.setOrientation(LinearLayout.HORIZONTAL);

                for (int colIndex = 0; colIndex < row.getChildCount(); colIndex++) {
                    row.getChildAt(colIndex).setLayoutParams(convertCellParams(row.getChildAt(colIndex)));
                }
            }
        }

        container.requestLayout();
    }

    /**
     * Only grows the grid: lowering rowCount changes the container's weightSum but removes no
     * lines. New lines share cellParams and use the current columnWeight.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        container.setWeightSum(rowCount);

        while(rowCount > container.getChildCount()) {
            LinearLayout row = new LinearLayout(context);
            row.setWeightSum(columnWeight);
            row.setLayoutParams(cellParams);
            row.setOrientation(LinearLayout.HORIZONTAL);

            container.addView(row);
        }
    }
}
