/*
 * Read-only content provider that picks a row builder by URI and passes it the projection. The
 * companion's UriMatcher is filled once, as each builder registers its own paths. The query switch
 * compares the matched codes with KeyGroup ordinals. onCreate stores the provider in the
 * companion, so getContext can serve code that has no Context of its own. Insert, update and
 * delete always throw.
 */
package com.motorola.motoedgeassistant.provider.launcher

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import app.actions.provider.AllSettingsProvider
import app.actions.provider.EdgeProvider
import app.provider.FamiliesProvider
import app.provider.FeaturesProvider
import app.provider.HeroesProvider
import app.util.Logger
import settings.keys.BaseProvider
import settings.keys.SettingsKeys.KeyGroup
import settings.provider.FamilyProvider
import settings.provider.FeaturesProvider as FeaturesProviderV4
import settings.provider.HeroesProvider as HeroesProviderV4

/**
 * Answers the actions container (V2) and the product family, feature and hero (V3, V4) paths of
 * com.motorola.motofpstouch.provider, each with the one row its builder makes. Query only.
 */
class ActionsSettingsProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // This must run before any builder calls getContext, because reading the lateinit instance
        // before it is set throws.
        instance = this
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? {
        Logger.debug(TAG, "query $uri")
        // A new builder is made for each query, so no state carries over between calls. A URI that
        // no builder registered gives NO_MATCH (-1), which equals no ordinal and reaches the else
        // branch.
        val provider: BaseProvider = when (uriMatcher.match(uri)) {
            KeyGroup.ACTIONS_CONTAINER_ALL_SETTINGS.ordinal -> AllSettingsProvider()
            KeyGroup.ACTIONS_CONTAINER_EDGE.ordinal -> EdgeProvider()
            KeyGroup.PRODUCT_FAMILIES.ordinal -> FamiliesProvider()
            KeyGroup.PRODUCT_FEATURES.ordinal -> FeaturesProvider()
            KeyGroup.PRODUCT_HEROES.ordinal -> HeroesProvider()
            KeyGroup.PRODUCT_FAMILIES_V4.ordinal -> FamilyProvider()
            KeyGroup.PRODUCT_FEATURES_V4.ordinal -> FeaturesProviderV4()
            KeyGroup.PRODUCT_HEROES_V4.ordinal -> HeroesProviderV4()
            else -> throw UnsupportedOperationException("Unknown Uri $uri")
        }
        // The builder decides the columns; selection, selectionArgs and sortOrder are ignored.
        return provider.query(projection)
    }

    /**
     * No MIME type is reported for any URI.
     */
    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("Insert not supported")
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int {
        throw UnsupportedOperationException("Update not supported")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Delete not supported")
    }

    companion object {
        private val TAG = ActionsSettingsProvider::class.java.simpleName

        /** The created provider; the row builders read the feature's state through its context. */
        lateinit var instance: ActionsSettingsProvider

        /**
         * Throws if called before onCreate, and the !! throws if the provider has no context.
         */
        fun getContext(): Context = instance.context!!

        /**
         * Each builder must register its paths with the code of its KeyGroup ordinal, or its URIs
         * fall to the else branch in query.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).also {
            AllSettingsProvider.registerUri(it)
            EdgeProvider.registerUri(it)
            FamiliesProvider.registerUri(it)
            FeaturesProvider.registerUri(it)
            HeroesProvider.registerUri(it)
            FamilyProvider.registerUri(it)
            FeaturesProviderV4.registerUri(it)
            HeroesProviderV4.registerUri(it)
        }
    }
}
