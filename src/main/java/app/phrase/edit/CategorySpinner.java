/*
 * Loads the phrase categories from the phrase database into a dropdown and maps the selected row
 * back to its Category. One load fills both the categories list and the adapter's labels in the
 * same order, so a row position indexes both. load must run before selecting by id or reading the
 * selection means anything; both methods work only on what the last load kept.
 */
package app.phrase.edit;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.core.Strings;
import app.widgets.DropdownSpinner;

/**
 * Dropdown of the phrase categories stored in PhrasesDB, each shown by its name key's text.
 */
class CategorySpinner extends DropdownSpinner {

    private final ArrayList<Category> categories = new ArrayList<>();

    CategorySpinner(Context context) {
        super(context);
    }

    /**
     * Every category, "all" (-1) included, for filtering the list.
     */
    void loadCategories() {
        load(true);
    }

    /**
     * The categories a phrase can be put in, without "all".
     */
    void loadUserCategories() {
        load(false);
    }

    private void load(boolean withAll) {
        categories.clear();
        ArrayList<String> labels = new ArrayList<>();
        for (Object item : PhraseDatabaseHelper.getInstance(context).getCategories()) {
            Category category = (Category) item;
            // The -1 category is the "all" entry, so with withAll false only ids of -1 or below
            // are dropped and every real category stays.
            if (withAll || category.getCategoryId() > -1) {
                categories.add(category);
                labels.add(Strings.get(context, category.getNameKey()));
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    void setSelectedWithCatID(int categoryId) {
        // The loop does not stop at a match, so if two rows share the id the last one ends up
        // selected. An unknown id leaves the selection as it was.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCategoryId() == categoryId)
                setSelection(i);
        }
    }

    /**
     * Null while no category is loaded.
     */
    Category getSelectedCategory() {
        int position = getSelectedItemPosition();
        // A negative position, or one at or past the end of the loaded list, yields null rather
        // than an exception.
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the state on to the inner spinner as well, not just to this wrapper view.
        spinner.setEnabled(enabled);
    }
}
