/*
 * Serves the Android settings search indexables contract. attachInfo maps five settings/... paths
 * under the provider's authority to match codes, and it refuses to attach unless the manifest
 * entry is exported, grants URI permissions and requires READ_SEARCH_INDEXABLES. query sends each
 * matched code to one helper. Only the raw-data path returns a row: a single entry whose title and
 * summaries come from string resources and whose intent opens SettingsActivityEdge. The
 * XML-resource and non-indexable paths return empty cursors, the site-map and slice paths return
 * null, and insert, update and delete always throw.
 */
package com.motorola.motoedgeassistant.provider.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import androidx.annotation.Nullable;

import app.util.Logger;

import com.motorola.motoedgeassistant.prefs.SummaryResources;
import com.motorola.motoedgeassistant.ui.SettingsActivityEdge;
import com.motorola.motofpstouch.R;

/**
 * Content provider that supplies the settings search index entry for the edge touch settings.
 */
public final class SettingsEdgeSearchProvider extends ContentProvider {

    private final String tag = SettingsEdgeSearchProvider.class.getSimpleName();
    /**
     * Written into the raw row's intent-action column, so search launches the entry with this
     * action.
     */
    private final String settingsExtraKey = "com.android.settings.action.EXTRA_SETTINGS";

    /**
     * Key column of the single raw row, which identifies the search result.
     */
    private final String edgeTouchKey = "com.motorola.motoedgeassistant.edge_touch";

    /**
     * The match codes must stay distinct and differ from UriMatcher.NO_MATCH (-1), or two paths
     * would reach the same helper.
     */
    private final int xmlResCode = 1;
    private final int rawDataCode = 2;
    private final int nonIndexablesCode = 3;
    private final int siteMapCode = 4;
    private final int sliceUriCode = 5;

    private String authority;
    /**
     * Built in attachInfo, so query and getType rely on attachInfo having run first.
     */
    private UriMatcher uriMatcher;

    @Override
    public void attachInfo(Context context, ProviderInfo providerInfo) {
        this.authority = providerInfo.authority;

        // With a NO_MATCH root, any path not registered below matches -1 and reaches the
        // unknown-URI branch in query or getType.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "settings/indexables_xml_res", xmlResCode);
        uriMatcher.addURI(authority, "settings/indexables_raw", rawDataCode);
        uriMatcher.addURI(authority, "settings/non_indexables_key", nonIndexablesCode);
        uriMatcher.addURI(authority, "settings/site_map_pairs", siteMapCode);
        uriMatcher.addURI(authority, "settings/slice_uri_pairs", sliceUriCode);

        // These checks run before super.attachInfo, so a misconfigured manifest entry fails with
        // SecurityException before onCreate and never serves data.
        if (!providerInfo.exported) {
            throw new SecurityException("Provider must be exported");
        }

        if (!providerInfo.grantUriPermissions) {
            throw new SecurityException("Provider must grantUriPermissions");
        }

        if (!"android.permission.READ_SEARCH_INDEXABLES".equals(providerInfo.readPermission)) {
            throw new SecurityException(
                    "Provider must be protected by READ_SEARCH_INDEXABLES");
        }

        super.attachInfo(context, providerInfo);
    }

    @Override
    public @Nullable Cursor query(Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        Logger.INSTANCE.debug(tag, "query for URI:" + uri.toString());
        Cursor cursor = null;

        try {
            int matchedUriId = uriMatcher.match(uri);
            if (matchedUriId == xmlResCode) {
                cursor = queryXmlRes(null);
            } else if (matchedUriId == rawDataCode) {
                cursor = queryRawData(null);
            } else if (matchedUriId == nonIndexablesCode) {
                cursor = queryNonIndexables(null);
            } else if (matchedUriId == siteMapCode) {
                cursor = querySiteMap();
            } else if (matchedUriId == sliceUriCode) {
                cursor = querySliceUri();
            } else {
                throw new UnsupportedOperationException("Unknown Uri " + uri);
            }
        }  catch (UnsupportedOperationException e) {
            throw e;
        } catch (Exception e) {
            Logger.INSTANCE.error(
                    tag, "Provider querying exception:" + e.toString());
        }

        return cursor;
    }

    /**
     * The projection is ignored; the columns are fixed by the contract.
     */
    public final Cursor queryXmlRes(String[] projection) {
        //Matrix is an empty cursor
        return new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
    }

    public final Cursor queryRawData(String[] projection) {
        Logger.INSTANCE.debug(tag, "queryRawData");
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);

        // Unset positions stay null.
        Object[] ref = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
        // Rank 1 is the only rank used, because the cursor carries one row.
        ref[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 1;
        // getContext can be null before attach; in that case the title, target package and
        // summaries stay null, while the key, action and target class are still set.
        Context context = getContext();
        String summary = null;
        ref[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] = context != null ? context.getString(R.string.action_title) : null;
        ref[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = edgeTouchKey;
        ref[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = settingsExtraKey;

        ref[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = context != null ? context.getPackageName() : null;
        ref[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = SettingsActivityEdge.class.getName();
        if (context != null) {
            // The summary resource is chosen at run time by SummaryResources, not fixed here.
            summary = context.getString(SummaryResources.INSTANCE.getSummaryResId());
        }
        // The same text is used for both the on and off states.
        ref[SearchIndexablesContract.COLUMN_INDEX_RAW_SUMMARY_ON] = summary;
        ref[SearchIndexablesContract.COLUMN_INDEX_RAW_SUMMARY_OFF] = summary;
        cursor.addRow(ref);
        return cursor;
    }

    public final Cursor queryNonIndexables(String[] projection) {

        //Matrix is an empty cursor
        return new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
    }

    /**
     * query passes this null straight back to the caller.
     */
    public final Cursor querySiteMap() {
        return null;
    }

    public final @Nullable Cursor querySliceUri() {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public boolean onCreate() {
        // Nothing is loaded up front; every cursor is built fresh on each query.
        Logger.INSTANCE.debug(tag, "onCreate");
        return true;
    }

    @Override
    public String getType(Uri uri) {
        Logger.INSTANCE.debug(tag, "URI:" + uri.toString());

        String type = null;
        // Only the XML-resource, raw and non-indexable codes get a type; site-map and slice URIs
        // throw IllegalArgumentException here, even though query accepts them.
        int matchedUriId = uriMatcher.match(uri);
        if (matchedUriId == xmlResCode) {
            type = "vnd.android.cursor.dir/indexables_xml_res";
        } else if (matchedUriId == rawDataCode) {
            type = "vnd.android.cursor.dir/indexables_raw";
        } else if (matchedUriId == nonIndexablesCode) {
            type = "vnd.android.cursor.dir/non_indexables_key";
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }
}
