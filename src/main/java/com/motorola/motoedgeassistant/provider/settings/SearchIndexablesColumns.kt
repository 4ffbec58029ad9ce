package com.motorola.motoedgeassistant.provider.settings

/**
 * The column sets of the settings search indexables contract, in the framework's order.
 */
object SearchIndexablesColumns {

    val indexablesXmlResColumns = arrayOf(
        "rank",
        "xmlResId",
        "className",
        "iconResId",
        "intentAction",
        "intentTargetPackage",
        "intentTargetClass",
    )

    val indexablesRawColumns = arrayOf(
        "rank",
        "title",
        "summaryOn",
        "summaryOff",
        "entries",
        "keywords",
        "screenTitle",
        "className",
        "iconResId",
        "intentAction",
        "intentTargetPackage",
        "intentTargetClass",
        "key",
        "user_id",
        "payload_type",
        "payload",
    )

    val nonIndexablesKeysColumns = arrayOf("key")
}
