/*
 * Immutable CategoryInfo holding a category id and name given at construction; both getters return
 * them unchanged, null included.
 */
package app.channels.async;

import app.adapters.CategoryInfo;

public final class SimpleCategoryInfo implements CategoryInfo {
    public final String categoryId;
    public final String categoryName;

    public SimpleCategoryInfo(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    @Override
    public final String getCategoryId() {
        return this.categoryId;
    }

    @Override
    public final String getCategoryName() {
        return this.categoryName;
    }
}
