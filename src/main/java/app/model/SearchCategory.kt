package app.model

/** Kind of a search header row. */
enum class SearchCategory {
	General, No_Result
}
