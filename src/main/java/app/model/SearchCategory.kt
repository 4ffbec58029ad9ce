package app.model

/**
 * Kinds of header rows in the search results.
 */
enum class SearchCategory {
    General, No_Result
}
