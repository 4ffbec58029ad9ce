package app.model

/** Kind of a contact row: the contact's name, or one of its numbers. */
enum class SortKey {
	NAME, NUMBER
}
