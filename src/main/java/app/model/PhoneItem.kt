package app.model

data class PhoneItem(
    val mId: String,
    val mNumber: String
) {
    // Items are equal when their numbers match, regardless of id
    override fun equals(other: Any?): Boolean {
        // Throws when other is null or not a PhoneItem, and mId is ignored.
        return mNumber == (other as PhoneItem).mNumber
    }

    override fun hashCode(): Int {
        // Only the number is hashed, matching equals.
        return mNumber.hashCode()
    }

    override fun toString(): String {
        return "PhoneItem(mId=$mId, mNumber=$mNumber)"
    }
}
