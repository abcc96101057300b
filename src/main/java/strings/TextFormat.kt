package strings

/** String concatenation as CatalogAdapter writes it: `format("Temp. ", 1)` is "Temp. 1". */
object TextFormat {
    fun format(prefix: String, value: Any?): String? = prefix + value
}
