package app.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.base.ColumnGrid;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

/**
 * Base class for the application's scrollable menu/list screens.
 *
 * Encapsulates common menu-screen infrastructure:
 * - a top list container for section headers or static controls
 * - a scrolling content area using a {@link ColumnGrid}
 * - consistent item-click forwarding through {@link OnMenuItemClickListener}
 *
 * Subclasses populate the screen by adding rows/items through
 * {@link #addItem(int, String, int)} or by adding custom views
 * to the top list container.
 **/
public abstract class BaseMenuView extends ScrollView {

	// Available rendering modes for top-level menu items
	// 0: list, 1: tile, 2: flat, 3: frame
	protected int viewMode = 1;

    public static final String[] viewModeNames = new String[]{
            "List",
            "Tile",
            "Flat",
            "Frame"
    };

	// Order is critical!
	public static final String[] screenNames = new String[] {
		"UNKNOWN",
		"DICTIONARY",
		"TRANSLATOR",
		"FAVORITES",
		"PHRASES",
		"IRREVERBS",
		"PHRASALVERBS",
		"FLASHCARD",
		"TEST",
		"DUALGAME",
		"MATCHING",
		"WRITING",
		"WORDFILLING",
		"TOF",
		"LISTENTEST",
		"LISTENWRITE",
		"SPEAKINGTEST",
		"FALLGAME",
		"GAPFILLING",
		"ALIGNGAME",
		"TESTRESULTS",
		"ADDING",
		"WORDLIST",
		"SETTINGS",
		"HISTORIES",
		"FINDINGW",
		"DICHISTORIES",
		"MYWORDLIST",
		"STATISTICS",
		"LEARNING",
		"PHRASEADDING",
		"EXPORT",
		"OPTIONS",
		"BGLISTENING",
		"IMPORT"
	};

	// Top container for optional static content above the scrollable grid
	protected final LinearLayout topContainer;

	// Scrollable grid used to display the menu/list items
	protected final ColumnGrid gridView;

    protected final Context context;

	protected OnMenuItemClickListener itemClickListener;

	/**
	 * Initializes the shared scrollable menu structure.
        *
        * The top container holds optional content above the items,
        * while the grid hosts the primary menu entries.
	 */
	public BaseMenuView(final Context context) {
		super(context);

        this.context = context;

        // Restore last selected rendering mode
		this.viewMode = Prefs.getInt("MainMenuMode", this.viewMode);

        // Main scroll container
		ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
                );
        setLayoutParams(layoutParams);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // Top container
        layoutParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        		);
        this.topContainer = new LinearLayout(context);
        this.topContainer.setOrientation(LinearLayout.VERTICAL);
        this.topContainer.setLayoutParams(layoutParams);
        this.topContainer.setBackgroundColor(ThemeColors.getThemeColor());

        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
                );
        // The grid takes the space left below the WRAP_CONTENT top container.
        gridParams.weight = 1;
        this.gridView = new ColumnGrid(context);
        this.gridView.setContainerLayoutParams(gridParams);

		// 1 to 3 columns, depending on the rendering mode
		int columnCount = Math.min(this.viewMode + 1, 3);
		this.gridView.setColumnWeight(columnCount);

    	// Root container: top container + scrollable grid
        layoutParams =  new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT
        		);
    	LinearLayout rootLayout = new LinearLayout(context);
    	rootLayout.setOrientation(LinearLayout.VERTICAL);
    	rootLayout.setLayoutParams(layoutParams);

    	rootLayout.addView(this.topContainer);
    	rootLayout.addView(this.gridView.getContainer());

        addView(rootLayout);
	}

	/**
     * Adds a menu item to the scrollable grid.
     *
     * The concrete item implementation is selected based on the current
     * {@link #viewMode} value.
     *
     * @param iconSymbol  icon identifier shown by the item view
     * @param label  item display text
     * @param ID  integer tag associated with the item and returned
     *           through the click listener
     */
    protected void addItem(int iconSymbol, String label, int ID) {
    	MenuItemView item;

        // List
        if (this.viewMode == 0) {
            item = new MenuItemView.ListMenuItem(this.context);
        }

        // Tile
        else if (this.viewMode == 1) {
            item = new MenuItemView.TileMenuItem(this.context);
        }

        // Flat
        else if (this.viewMode == 2 ) {
        	item = new MenuItemView.FlatMenuItem(this.context);
        }

        // Frame
        else {
        	item = new MenuItemView.FrameMenuItem(this.context);
        }

    	item.setIcon(iconSymbol);
    	item.setText(label);
        // The ID is stored as an Integer tag; the click listener unboxes it, so the tag must stay
        // an Integer.
        item.setTag(ID);
        item.setOnClickListener(this.itemTagClickListener);

        int margin = Dimens.dpToPx(this.context, 2);
        // Each item goes to the currently shortest column, so the order of addItem calls decides
        // where each item lands.
        this.gridView.addViewToShortestColumn(item, margin);
    }

    /**
     * Routes item click callbacks to the registered listener
     * along with the item's tag value.
     */
    private final OnClickListener itemTagClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (BaseMenuView.this.itemClickListener != null) {
            	BaseMenuView.this.itemClickListener.onItemClick((Integer) view.getTag());
            }
        }
    };

    /**
     * Sets a callback for item selection events.
     */
    public void setOnMenuButtonClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(int ID);
    }
}
