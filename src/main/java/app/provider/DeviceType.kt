package app.provider

/**
 * The kind of device a provider row is meant for (its DISPLAY_TYPE cell).
 */
enum class DeviceType(val value: Int) {
    PHONE(0);

    fun value(): Int = value
}
