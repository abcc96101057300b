/*
 * Exposes a category id and name through CategoryInfo by reading them from either a PlayerActivity
 * or a CategoryScreen, chosen by kind. Values are read on each call, so later changes to the
 * source's fields show through.
 */
package app.channels.async;

import app.adapters.CategoryInfo;

import com.example.unitv.activities.PlayerActivity;

import screens.CategoryScreen;

public final class PlayerCategoryInfo implements CategoryInfo {
    public final int kind;
    /**
     * Must be a PlayerActivity for kind 0 and a CategoryScreen otherwise, or the getters throw
     * ClassCastException.
     */
    public final Object source;

    public PlayerCategoryInfo(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final String getCategoryId() {
        switch (this.kind) {
            case 0:
                return ((PlayerActivity) this.source).noCategoryId;
            default:
                return ((CategoryScreen) this.source).categoryId;
        }
    }

    @Override
    public final String getCategoryName() {
        switch (this.kind) {
            case 0:
                return ((PlayerActivity) this.source).favoritesCategoryName;
            default:
                return ((CategoryScreen) this.source).categoryName;
        }
    }
}
