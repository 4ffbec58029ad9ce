package app.model

/**
 * Kinds of contact rows: the contact's name row and its number rows.
 */
enum class SortKey {
    NAME, NUMBER
}
