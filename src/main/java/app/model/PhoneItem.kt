package app.model

data class PhoneItem(
    val mId: String,
    val mNumber: String
) {
    // Items are equal when their numbers match, regardless of id
    override fun equals(other: Any?): Boolean {
        // Null or another type is never equal, and mId is ignored.
        return other is PhoneItem && mNumber == other.mNumber
    }

    override fun hashCode(): Int {
        // Only the number is hashed, matching equals.
        return mNumber.hashCode()
    }

    override fun toString(): String {
        return "PhoneItem(mId=$mId, mNumber=$mNumber)"
    }
}
