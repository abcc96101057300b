package app.adapters

/** A section header of the home list, such as "Filmes". */
data class HeaderItem(val title: String)
