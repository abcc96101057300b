package screens

/** A category screen's identity, read by PlayerCategoryInfo's kinds other than 0. */
class CategoryScreen(@JvmField val categoryId: String, @JvmField val categoryName: String)
