/*
 * Holds one word category as read from the phrase data: a numeric category id used for filtering
 * and saving, a name, a name key, a description and a sort order. Only the package can create one,
 * through the empty constructor and the setters.
 */
package app.phrase.edit;

public class Category {

    private int id;
    private int categoryId;
    private String nameKey;
    private String name;
    private String description;
    private int sortOrder;

    /**
     * This value, not id, is what the pages store on phrases and use as the filter's category
     * index.
     */
    public int getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getNameKey() {
        return nameKey;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    Category() {}
}
