/*
 * Builds and runs the 12 by 8 letter grid of the word search: it filters candidate words, places
 * them at random in straight lines, fills the other cells with letters taken from those words, and
 * turns drags on a transparent overlay into pairs of checked tiles. The tile listener reads the
 * letters between a checked pair and compares them with the words still to find; a match disables
 * those tiles, removes the word and notifies the screen's listener, and the last match marks the
 * grid finished. A stretchy bubble follows the finger as a visual guide. loadWords must be called
 * before selections are handled, since it creates the word lists the listener reads.
 */
package app.game;

import app.base.ColumnGrid;
import app.catalog.DatabaseHelper;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.dialog.MessageDialog;
import app.listeners.GridListener;
import app.listeners.WordEntry;
import app.quiz.ToggleTile;
import app.widgets.BubbleView;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;
import java.util.Locale;

class WordGridView extends RelativeLayout {
    /**
     * Stores where a gesture began and which pointer began it, so the release can be matched to
     * the same finger.
     */
    private static class TouchPoint {
        private final int pointerId;
        private final float x, y;
        public TouchPoint(MotionEvent event) {
            this.x = event.getX();
            this.y = event.getY();
            this.pointerId = event.getPointerId(0);
        }
        public int getPointerId() {return pointerId;}
        public float getX() {return x;}
        public float getY() {return y;}
    }

    /**
     * Cell indexes are row * cols + col, so index 27 means row 3, column 3.
     */
    private final int rows = 12;
    private final int cols = 8;

    private final ColumnGrid grid;
    private final View touchOverlay;
    private final BubbleView hintBubble;
    private final ToggleTile.OnCheckedChangedListener cellListener;

    private final Context context;
    private final int margin;
    private final int bubbleSize;
    private TouchPoint touchStart;

    private ToggleTile selectedCell;
    /**
     * Letters for each cell, filled by placeWord and then padded with random letters; null marks a
     * cell not yet used.
     */
    private Character[][] letters;

    private int wordCount = 0;
	/**
	 * Words placed in the grid and not yet found; matches are removed, so an empty list ends the
	 * game.
	 */
	private ArrayList placedWords;
    /**
     * Cell indexes of the first and last letter of each placed word; these end cells may not be
     * crossed by another word.
     */
    private ArrayList usedCells;
    private boolean finished = false;
    private ArrayList wordList;

    private GridListener listener;

    WordGridView(Context context) {
        super(context);
        this.cellListener = new ToggleTile.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(ToggleTile cell, boolean checked) {
                // After completion or a failed build, tile changes are ignored.
                if (finished) return;

                if (cell.isChecked()) {
                    if (selectedCell != null && selectedCell.isChecked()) {
                        // wordBetween yields null for cells that share neither row nor column,
                        // which never matches a placed word.
                        String cand = wordBetween(selectedCell, cell);
                        if (placedWords.contains(cand)) {
                            disableRange(selectedCell, cell);
                            selectedCell = null;

                            placedWords.remove(cand);

                            if (listener != null)
                                listener.onAnswer(true, findWord(cand));

                            checkFinished();
                        } else {
                            // A wrong pair is unchecked and forgotten, and it counts as a mistake
                            // only for a straight span of at least 4 letters, the shortest word
                            // length the grid places.
                            cell.setChecked(false);
                            selectedCell.setChecked(false);
                            selectedCell = null;

                            if (listener != null && cand != null && cand.length() >= 4) {
                                listener.onAnswer(false, findWord(null));
                            }
                        }
                    } else {
                        // The first checked tile waits here until a second tile is checked.
                        selectedCell = cell;
                    }
                } else {
                    // Unchecking the waiting tile cancels the pending selection.
                    if (selectedCell == cell) {
                        selectedCell = null;
                    }
                }
            }
        };

        this.context = context;

        // margin is the space on each side of a cell; onTouch needs it to convert touch
        // coordinates into cells.
        margin = Dimens.dpToPx(this.context, 1);
        bubbleSize = Dimens.dpToPx(this.context, 10);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        grid = new ColumnGrid(this.context);
        grid.setRowCount(rows);
        grid.setColumnWeight(cols);
        grid.setContainerLayoutParams(params);
        addView(grid.getContainer());

        LayoutParams bubbleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleParams.width = bubbleParams.height = (bubbleSize * 2);
        hintBubble = new BubbleView(this.context);
        hintBubble.setCornerRadii(bubbleSize, bubbleSize, bubbleSize, bubbleSize);
        hintBubble.setColor(Color.argb(80, 230, 230, 230));
        hintBubble.setLayoutParams(bubbleParams);
        // The bubble is only a visual guide, so it must not take touches away from the overlay.
        hintBubble.setClickable(false);
        hintBubble.setVisibility(GONE);
        addView(hintBubble);

        touchOverlay = new View(this.context);
        touchOverlay.setLayoutParams(params);
        // Clickable lets the overlay take the touch stream, so MOVE and UP still arrive even
        // though onTouch always returns false.
        touchOverlay.setClickable(true);
        touchOverlay.setBackgroundColor(ThemeColors.TRANSPARENT);
        touchOverlay.setOnTouchListener((v, event) -> onTouch(v, event));
        addView(touchOverlay);
    }

    /**
     * Direction 0 moves right, 1 down, 2 left and 3 up; e.g. "tree" at index 10 going right fills
     * row 1, columns 2 to 5, and marks cells 10 and 13 as used ends.
     */
    private void placeWord(int index, int direction, String word) {
        int row = index / cols;
        int col = index % cols;
        usedCells.add(index);

        for (int i = 0; i < word.length(); ++i) {
            letters[row][col] = word.charAt(i);
            if (i == word.length() - 1) usedCells.add(row * cols + col);

            switch (direction) {
                case 0 -> col++;
                case 1 -> row++;
                case 2 -> col--;
                case 3 -> row--;
            }
        }
    }

    /**
     * The start and end cells must be empty and every step must stay inside the grid; interior
     * letters may share a cell with another word only if the letter is the same and the cell is
     * not an end of that word.
     */
    private boolean canPlace(int index, int direction, String word) {
        int row = index / cols;
        int col = index % cols;

        {// first letter check
            if (letters[row][col] != null)
                return false;
        }

        for (int i = 1; i < word.length(); ++i) {
            switch (direction) {
                case 0 -> col++;
                case 1 -> row++;
                case 2 -> col--;
                case 3 -> row--;
                default -> {
                    return false;
                }
            }

            if (row > rows - 1 || row < 0 || col > cols - 1 || col < 0)
                return false;

            if (letters[row][col] != null) {
                if (usedCells.contains(row * cols + col))
                    return false;

                if ((letters[row][col]) != word.charAt(i))
                    return false;
            }
        }

        return letters[row][col] == null;
    }

    /**
     * Fires onComplete once the last remaining word has been removed.
     */
    private void checkFinished() {
        if (placedWords.size() == 0) {
            finished = true;
            if (listener != null) listener.onComplete();
        }
    }

    /**
     * Returns the question whose answer equals the text; otherwise, including for null, it builds
     * an entry with id -1, which GameScreen skips when recording.
     */
    private Question findWord(String word) {
        if (wordList != null && word != null) {
            for (Question w : (ArrayList<Question>)wordList) {
                if (w.getCorrectAnswer().equals(word))
                    return w;
            }
        }

        return new WordEntry("", word == null ? "" : word, -1, 0);
    }

    /**
     * Letters are read from the first tile to the second, both included, so the tap order must
     * follow the placed direction; selecting a left-written word from its right end reads it
     * correctly, the other way reads it reversed.
     */
    private String wordBetween(ToggleTile first, ToggleTile second) {
        int lineIndex = grid.getLineIndexOf(first);
        int childIndex = grid.getChildIndexOf(first);
        int lineIndex2 = grid.getLineIndexOf(second);
        int childIndex2 = grid.getChildIndexOf(second);

        if (lineIndex == lineIndex2) {
            // Same row
            StringBuilder str = new StringBuilder();
            for (int i = childIndex; i != childIndex2; i += (childIndex < childIndex2 ? 1 : -1))
                str.append(((ToggleTile) grid.getCellView(lineIndex, i)).getText());
            str.append(((ToggleTile) grid.getCellView(lineIndex, childIndex2)).getText());
            return str.toString();
        } else if (childIndex == childIndex2) {
            // Same column
            StringBuilder str = new StringBuilder();
            for (int i = lineIndex; i != lineIndex2; i += (lineIndex < lineIndex2 ? 1 : -1))
                str.append(((ToggleTile) grid.getCellView(i, childIndex)).getText());
            str.append(((ToggleTile) grid.getCellView(lineIndex2, childIndex)).getText());
            return str.toString();
        }
        // Cells in different rows and columns, such as diagonals, give null.
        return null;
    }

    /**
     * Rejects a word that contains or lies inside an accepted one, e.g. "cart" against "carts", so
     * one word cannot be found inside another.
     */
    private boolean hasOverlap(ArrayList words, String word) {
        for (Object o : words) {
            String w = (String) o;
            if (w.contains(word) || word.contains(w))
                return true;
        }

        return false;
    }

    private boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Set touch start
            touchStart = new TouchPoint(event);

            // The bubble starts at the touch point, raised by bubbleSize so its centre line sits
            // on the finger.
            hintBubble.setTranslationX(touchStart.getX());
            hintBubble.setTranslationY(touchStart.getY() - bubbleSize);

            LayoutParams params = (LayoutParams)hintBubble.getLayoutParams();
            params.width = bubbleSize * 2;
            hintBubble.setLayoutParams(params);
            hintBubble.setVisibility(VISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Get touch point
            if (touchStart == null || touchStart.getPointerId() != event.getPointerId(0))
                return false;

            // Get target row column
            View par = grid.getViewAt(0);

            if (par == null)
                return false;

            // The first cell's measured size plus both margins gives the cell pitch; with a 50 px
            // pitch, x = 130 maps to column 2.
            int cellHeight = par.getMeasuredHeight() + margin * 2;
            int cellWidth = par.getMeasuredWidth() + margin * 2;
            // Each cell has the margin on both sides.
            View touchCell = grid.getCellView((int) (touchStart.getY() / cellHeight), (int) (touchStart.getX() / cellWidth));
            View targetCell = grid.getCellView((int) (event.getY() / cellHeight), (int) (event.getX() / cellWidth));

            // Tiles of already found words are disabled, so a gesture that starts or ends on one
            // does nothing.
            if (touchCell != null && touchCell.isEnabled() && targetCell != null && targetCell.isEnabled()) {
                if (touchCell == targetCell) {
                    ToggleTile toggleTile = (ToggleTile) touchCell;
                    toggleTile.setChecked(!toggleTile.isChecked());
                } else {
                    // Any earlier single selection is dropped before the new start and end tiles
                    // are checked in that order, so the tile listener first stores the start tile
                    // and then tests the pair.
                    if (selectedCell != null && selectedCell.isEnabled() && selectedCell.isChecked())
                        selectedCell.setChecked(false);

                    ((ToggleTile)touchCell).setChecked(true);
                    ((ToggleTile)targetCell).setChecked(true);
                }
            }
            hintBubble.setVisibility(GONE);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchStart = null;
            hintBubble.setVisibility(GONE);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchStart != null) {
                float dx = event.getX() - touchStart.getX();
                float dy = event.getY() - touchStart.getY();
                LayoutParams params = (LayoutParams)hintBubble.getLayoutParams();
                // The bubble stretches to the finger's distance, but never below twice bubbleSize;
                // dx 30 and dy 40 give length 50 and an angle of about 53 degrees.
                params.width = Math.max((int)Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)), bubbleSize *2);
                hintBubble.setLayoutParams(params);
                hintBubble.setRotation((float)Math.toDegrees(Math.atan2(dy, dx)));
                hintBubble.setPivotY((10 * margin));
                // A pivot on the left edge makes the bubble rotate around the touch start instead
                // of its centre.
                hintBubble.setPivotX(0);
            }
        }

        return false;
    }

    private void disableRange(ToggleTile first, ToggleTile second) {
        int lineIndex = grid.getLineIndexOf(first);
        int childIndex = grid.getChildIndexOf(first);
        int lineIndex2 = grid.getLineIndexOf(second);
        int childIndex2 = grid.getChildIndexOf(second);

        if (lineIndex == lineIndex2) {
            // Same row
            int i;
            // The loop stops on the second tile's index, so the call after it disables the end
            // tile as well.
            for (i = childIndex; i != childIndex2; i += (childIndex < childIndex2 ? 1 : -1))
                grid.getCellView(lineIndex, i).setEnabled(false);
            grid.getCellView(lineIndex, i).setEnabled(false);
        } else if (childIndex == childIndex2) {
            // Same column
            int i;
            for (i = lineIndex; i != lineIndex2; i += (lineIndex < lineIndex2 ? 1 : -1))
                grid.getCellView(i, childIndex).setEnabled(false);
            grid.getCellView(i, childIndex).setEnabled(false);
        }
    }

    /**
     * Rebuilds the grid from scratch: it resets state, filters words, makes up to 250 random
     * placements of at most 10 words, then creates one tile per cell.
     */
    private void buildGrid(final ArrayList<Question> wordList) {
        final int maxWordLength = 8;
        final int maxLetters = 15;
        final int minWordLength = 4;
        final int maxWordCount = 10;
        final int maxTry = 250;
        finished = false;

        grid.removeAllViews();

        usedCells = new ArrayList();
        placedWords = new ArrayList();
	    wordCount = 0;
        letters = new Character[rows][cols];

        // With an empty list the grid stays empty, wordCount is 0 and finished remains false.
        if (wordList.size() == 0)
            return;

        ArrayList wordRing = new ArrayList();
        ArrayList<Character> letterRing = new ArrayList<>();

        // Find the words that length is greater than 3 and less than 9
        words_loop:
        for (Question w : wordList) {
            String word = w.getCorrectAnswer();
            // Accepted words are unique, 4 to 8 characters long and do not overlap one another; a
            // word with any non-letter is skipped.
            if (!wordRing.contains(word) && word.length() <= maxWordLength && word.length() >= minWordLength && !hasOverlap(wordRing, word)) {
                for (char c : word.toCharArray()) {
                    if (!Character.isLetter((c))) {
                        continue words_loop;
                    }
                    // The filler alphabet keeps at most 15 distinct letters, in the order they
                    // appear in the scanned words.
                    if (letterRing.size() < maxLetters) {
                        if (!letterRing.contains(c))
                            letterRing.add(c);
                    }
                }
                wordRing.add(word);
            }
        }

        // Place random words into grid
        {
            int index, direction = 0, tryCount = 0;
            String word;

            // Each attempt picks a random start, direction and word; a failed attempt still uses
            // up one of the 250 tries, so fewer than 10 words may end up placed.
            while (placedWords.size() < maxWordCount && tryCount++ < maxTry && wordRing.size() > 0) {
                index = DatabaseHelper.random.nextInt(rows * cols);
                direction = DatabaseHelper.random.nextInt(4);
                word = (String) wordRing.get(DatabaseHelper.random.nextInt(wordRing.size()));

                // Check for conflicts
                if (!canPlace(index, direction, word))
                    continue;

                placeWord(index, direction, word);
                wordRing.remove(word);
                placedWords.add(word);
            }
        }

	    wordCount = placedWords.size();
        // With no word placed, a message is shown and the grid is marked finished so no selections
        // are handled.
        if (wordCount == 0) {
            MessageDialog.showMessage(this, "The game cannot install.", "The reason : Appropriate words could not find.");
            finished = true;
            return;
        }

        // Fill in remaining cells with random letters
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (letters[row][col] == null) {
                    // letterRing is not empty here, because any placed word had its letters
                    // collected or came after the ring was already full.
                    letters[row][col] = letterRing.get(DatabaseHelper.random.nextInt(letterRing.size()));
                }

                ToggleTile tile = new ToggleTile(context);
                tile.setFontSize(Prefs.getFontSize() + 2);
                tile.setText(String.valueOf(letters[row][col]));
                tile.setOnCheckedChangedListener(cellListener);

                grid.addViewToShortestColumn(tile, margin);
            }
        }
    }

    /**
     * Returns the remaining unfound words, not the found ones; it is null until the first build.
     */
    ArrayList getFoundWords() {return placedWords;}
    int getWordCount() {return wordCount;}

    public boolean isFinished() {
        return finished;
    }

    public void setListener(GridListener listener) {this.listener = listener;}
    public void setCellSize(int cellSize) { grid.setOrientation(cellSize); }

    /**
     * For each item, the word in the selected language is lowercased with that language's locale
     * and paired with the other word, so grid letters and comparisons are all lowercase.
     */
    void loadWords(ArrayList items, String selectedCode) {
        wordList = new ArrayList();

        Locale locale = new Locale(selectedCode);
        for (TrainingItem item : (ArrayList<TrainingItem>)items) {
            if (selectedCode.equals(item.getLangCode1()))
                wordList.add(new WordEntry(item.getWord2(), item.getWord1().toLowerCase(locale), item.getId(), 1));
            else
                wordList.add(new WordEntry(item.getWord1(), item.getWord2().toLowerCase(locale), item.getId(), 1));
        }

        buildGrid(wordList);
    }
}
