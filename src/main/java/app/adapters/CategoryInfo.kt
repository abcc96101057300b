package app.adapters

/** A row of the player's category list: its id ("-1" for the favourites) and its name; either may be null. */
interface CategoryInfo {
    /**
     * StreamNameFilter matches this against each stream's categoryId; null matches only null.
     */
    val categoryId: String?
    val categoryName: String?
}
