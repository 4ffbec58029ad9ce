/*
 * Shows search results over the app, tools and contact shortcut lists held in the shared view
 * model, as rows grouped under section headers. loadShortcuts must run first: it fetches the view
 * model, observes all three lists, creates the section headers, seeds resultsByType and runs the
 * filter. Each later list change reruns the filter with the last published query. The filter
 * matches on its worker thread, and publishResults merges the sections into resultsByType. It then
 * rebuilds the shortcuts rows as favourite contacts for an empty query, a no-result header when
 * nothing matched, or the sections in resultsByType order, which setSelectedTab arranges so the
 * chosen type comes first.
 */
package app.shortcuts.ui

import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.model.ContactItem
import app.model.HeaderItem
import app.model.SearchCategory
import app.model.ShortcutItem
import app.model.ShortcutType
import app.model.SortKey
import com.motorola.motofpstouch.R
import app.util.AppConfig
import app.util.Logger
import java.util.Locale

class SearchResultsAdapter(activity: FragmentActivity) : ShortcutListAdapter(activity) {
    private val hostActivity: FragmentActivity = activity
    private var selectedTab: ShortcutType
    /**
     * Insertion order is the display order of the sections. setSelectedTab reorders it by removing
     * and reinserting keys, while putAll in publishResults replaces lists without moving keys. A
     * null or empty list hides that section.
     */
    private var resultsByType = LinkedHashMap<ShortcutType, MutableList<ShortcutItem>?>()
    /**
     * Filled by loadShortcuts. showSelectedTabResults dereferences it with !!, so every key in
     * resultsByType needs an entry here.
     */
    private var headersByType = HashMap<ShortcutType, ShortcutItem>()
    /**
     * Heads the favourite-contacts list shown for an empty query; its General category gives it
     * the header view type.
     */
    private val generalHeader: HeaderItem
    /**
     * The only row shown when a non-empty query matches nothing; its No_Result category selects
     * the no-result layout.
     */
    private val noResultHeader: HeaderItem
    /**
     * The last query whose results were published, rerun whenever a shortcut list changes.
     */
    private var searchQuery: String

    companion object {
        private val TAG = AppConfig.tag
    }

    init {
        selectedTab = ShortcutType.APP
        generalHeader = HeaderItem(
            hostActivity.getString(R.string.sp_favorite_search_header), SearchCategory.General
        )
        noResultHeader = HeaderItem(
            hostActivity.getString(R.string.sp_no_result_search_header), SearchCategory.No_Result
        )
        searchQuery = ""
    }

    /**
     * Keeps contacts whose favourite field is "1", in view-model order, and puts generalHeader
     * first. If there are no favourites the list stays empty, so no header shows either. Every
     * item in the CONTACT list must be a ContactItem, or the cast throws.
     */
    private fun showContactResults() {
        val shortcuts: MutableList<ShortcutItem> = mutableListOf()
        val favouriteShortcuts =
            shortcutListViewModel.getShortcutsLiveData(ShortcutType.CONTACT)?.value

        favouriteShortcuts?.let {
            for (item in it) {
                // Only show favourite contacts
                if ((item as ContactItem).favourite == "1")
                    shortcuts.add(item)
            }
        }
        if (shortcuts.isNotEmpty()) {
            shortcuts.add(0, generalHeader)
        }
        this.shortcuts = shortcuts
    }

    private fun showNoResult() {
        val shortcuts = mutableListOf<ShortcutItem>()
        shortcuts.add(noResultHeader)
        this.shortcuts = shortcuts
    }

    /**
     * Adds each section in resultsByType order as its header followed by its rows, and skips types
     * with null or empty results. Example: with order CONTACT, APP, TOOLS and matches only in APP
     * and CONTACT, the rows are contact header, contacts, app header, apps. selectedTab is only
     * logged here.
     */
    private fun showSelectedTabResults() {
        val shortcuts: MutableList<ShortcutItem> = mutableListOf()
        Logger.debug(TAG, "selected tab: " + selectedTab.name)
        for ((key, list) in resultsByType) {
            if (list == null || list.isEmpty())
                continue
            shortcuts.add(headersByType[key]!!)
            shortcuts.addAll(list)
        }
        this.shortcuts = shortcuts
    }

    /**
     * Each observer ignores the list it is given and reruns the filter on the last published
     * query, because performFiltering reads the lists from the view model itself.
     */
    private fun onAppShortcutsChanged(list: List<ShortcutItem>?) {
        Logger.debug(TAG, "Shortcut list updated in search for app type")
        createSearchFilter().filter(searchQuery)
    }

    private fun onToolsShortcutsChanged(list: List<ShortcutItem>?) {
        Logger.debug(TAG, "Shortcut list updated in search for tools type")
        createSearchFilter().filter(searchQuery)

    }

    private fun onContactShortcutsChanged(list: List<ShortcutItem>?) {
        Logger.debug(TAG, "Shortcut list updated in search for contact type")
        createSearchFilter().filter(searchQuery)
    }

    /**
     * Returns a new Filter on each call. Its results reach the adapter only through
     * publishResults, which updates resultsByType, searchQuery and shortcuts.
     */
    fun createSearchFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on the Filter's worker thread and only reads: the sections go out in the
             * results, and publishResults stores them and the query on the UI thread. An empty
             * query leaves count at 0 and resultsByType unchanged.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val results = FilterResults()
                val found = HashMap<ShortcutType, MutableList<ShortcutItem>>()

                Logger.debug(TAG, "filter: $charSequence")

                if (charSequence.toString().isNotEmpty()) {
                    val appShortcuts =
                        shortcutListViewModel.getShortcutsLiveData(ShortcutType.APP)?.value
                    val toolsShortcuts =
                        shortcutListViewModel.getShortcutsLiveData(ShortcutType.TOOLS)?.value
                    val contactShortcuts =
                        shortcutListViewModel.getShortcutsLiveData(ShortcutType.CONTACT)?.value

                    val filteredList = mutableListOf<ShortcutItem>()

                    // Apps and tools match only when the whole label equals the query, ignoring
                    // case, so the query "cam" does not match "Camera".
                    appShortcuts?.forEach {
                        if (it.displayLabel.lowercase(Locale.getDefault())
                                .equals(charSequence.toString().lowercase(Locale.getDefault()), true)
                        ) {
                            filteredList.add(it)
                        }
                    }

                    found[ShortcutType.APP] = filteredList

                    val filteredToolsList = mutableListOf<ShortcutItem>()

                    toolsShortcuts?.forEach {
                        if (it.displayLabel.lowercase(Locale.getDefault())
                                .equals(charSequence.toString().lowercase(Locale.getDefault()), true)
                        ) {
                            filteredToolsList.add(it)
                        }
                    }

                    found[ShortcutType.TOOLS] = filteredToolsList

                    val filteredContactList = mutableListOf<ShortcutItem>()
                    // A contact row matches by the same whole-label test or by phone number
                    // through matchesSearchText. A matching number row is preceded by its
                    // contact's name row, so the number appears under the name.
                    contactShortcuts?.forEach {
                        if (it.displayLabel.lowercase(Locale.getDefault())
                                .equals(charSequence.toString().lowercase(Locale.getDefault()), true)
                            || matchesSearchText(
                                it,
                                charSequence.toString()
                            )
                        ) {
                            // Only contact rows are listed
                            if (it !is ContactItem) return@forEach
                            if (it.keyApp.phoneNumber != "") {
                                // Search by number
                                var isDuplicate = false
                                // Looks for a name row with the same lookupKey that is already in
                                // the results, so that two number rows of one contact share one
                                // name row. Example: if numbers A and B of one contact both match,
                                // A adds the name row and then A, and B finds that name row and
                                // adds only B.
                                filteredContactList.forEach { searchRow ->
                                    if ((searchRow as? ContactItem)?.keyApp?.lookupKey == it.keyApp.lookupKey
                                        && (searchRow as? ContactItem)?.keyApp?.phoneNumber == ""
                                    ) {
                                        isDuplicate = true
                                    }
                                }
                                if (!isDuplicate) {
                                    // Searches the full contact list, not only the matches. If the
                                    // contact has no name row, only the number row is added.
                                    val nameRow =
                                        findNameRow(contactShortcuts, it.keyApp.lookupKey)
                                    nameRow?.let {
                                        filteredContactList.add(nameRow)
                                        Logger.debug(TAG, "Adding Name entry for number search")
                                    }
                                }
                            }
                            filteredContactList.add(it)

                        }
                    }

                    found[ShortcutType.CONTACT] = filteredContactList


                    // The count includes the name rows added for number matches. publishResults
                    // uses it only to decide whether to show the no-result header.
                    val totalResultSize =
                        filteredList.size + filteredToolsList.size + filteredContactList.size
                    results.count = totalResultSize
                    results.values = found
                }
                return results
            }

            /**
             * Collects the rows sharing lookupkey, then returns the last of them with an empty
             * phoneNumber, or null when there is none.
             */
            private fun findNameRow(list: List<ShortcutItem>, lookupkey: String?): ShortcutItem? {
                val nameRowList = mutableListOf<ShortcutItem>()
                list.forEach {
                    if ((it as? ContactItem)?.keyApp?.lookupKey == lookupkey) {
                        nameRowList.add(it)
                    }
                }

                var nameItem: ShortcutItem? = null
                nameRowList.forEach {
                    if ((it as? ContactItem)?.keyApp?.phoneNumber == "") {

                        nameItem = it
                    }
                }
                return nameItem
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // Stored before the rebuild so that observer-triggered reruns repeat this query.
                searchQuery = charSequence.toString()
                @Suppress("UNCHECKED_CAST")
                (filterResults.values as? Map<ShortcutType, MutableList<ShortcutItem>>)?.let { resultsByType.putAll(it) }
                if (charSequence.toString().isEmpty()) {
                    showContactResults()
                } else {
                    // Only a non-empty query reaches this branch, so a count of 0 means nothing
                    // matched.
                    if (filterResults.count == 0) {
                        showNoResult()
                    } else {
                        showSelectedTabResults()
                    }
                }
                // Refreshes the whole list, because the row set and the view types can change
                // completely.
                notifyDataSetChanged()
            }

            /**
             * Compares the contact's number, with separators stripped and lowercased, against the
             * query with whitespace removed, and requires a full match. Example: "555-123-4567"
             * strips to "5551234567", which the query "555 123 4567" matches but "555-123-4567"
             * does not, since its dashes stay. Non-contact items return false, and an empty number
             * never equals a non-empty query.
             */
            private fun matchesSearchText(item: ShortcutItem?, searchText: String): Boolean {
                val strippedNumberResult: String?
                val phoneNumber: String =
                    (item as? ContactItem)?.keyApp?.phoneNumber ?: return false

                strippedNumberResult = PhoneNumberUtils.stripSeparators(phoneNumber).lowercase(Locale.getDefault())
                val strippedQuery = searchText.replace("""\s+""".toRegex(), "").lowercase(Locale.getDefault())
                // A query of only spaces is no number.
                if (strippedQuery.isEmpty()) return false

                // case insensitivity
                strippedQuery.let {
                    if (strippedNumberResult?.equals(strippedQuery, true) == true) {
                        return true
                    }
                }
                return false
            }
        }

    }

    /**
     * Reorders the sections for the tab, then shows the favourite-contacts list whatever the
     * current query is, until the next filter run publishes results.
     */
    fun selectTab(edgeShortcutType: ShortcutType) {
        setSelectedTab(edgeShortcutType)
        showContactResults()
        notifyDataSetChanged()
    }

    /**
     * Moves every section that comes before the selected type to the end, keeping their relative
     * order, so the selected type leads. Example: APP, TOOLS, CONTACT with CONTACT selected
     * becomes CONTACT, APP, TOOLS. If the type is absent, all entries are reinserted in the same
     * order. It does not rebuild the rows.
     */
    fun setSelectedTab(edgeShortcutType: ShortcutType) {
        Logger.debug(TAG, "setselectedtab: " + edgeShortcutType.name)
        selectedTab = edgeShortcutType

        // Entries are gathered first because removing keys while iterating the map would throw
        // ConcurrentModificationException.
        val listToUpdate = mutableListOf<Map.Entry<ShortcutType, MutableList<ShortcutItem>?>>()

        for (item in resultsByType) {
            if (item.key == selectedTab) break
            listToUpdate.add(item)
        }

        for (itemToUpdate in listToUpdate) {
            resultsByType.remove(itemToUpdate.key)
            resultsByType[itemToUpdate.key] = itemToUpdate.value
        }
    }

    override fun getItemCount(): Int {
        return shortcuts.size
    }

    /**
     * View types fall into three ranges. Headers use their SearchCategory ordinal. Contact rows
     * use the SearchCategory count plus the ShortcutType count plus the SortKey ordinal. Other
     * shortcuts use the SearchCategory count plus their ShortcutType ordinal. For instance, with 2
     * categories a type of ordinal 1 gets 3. A NONE row must be a HeaderItem and a CONTACT row a
     * ContactItem, or the cast throws.
     */
    override fun getItemViewType(position: Int): Int {
        val resultRow = shortcuts[position]
        val type = when (resultRow.shortcutType) {
            ShortcutType.NONE -> (resultRow as HeaderItem).headerType.ordinal
            ShortcutType.CONTACT -> {
                // if phone number is empty its a 'name' row otherwise its a 'number' row
                if ((resultRow as ContactItem).keyApp.phoneNumber == "") {
                    SearchCategory.values().size + ShortcutType.values().size + SortKey.NAME.ordinal
                } else {
                    SearchCategory.values().size + ShortcutType.values().size + SortKey.NUMBER.ordinal
                }
            }
            else -> resultRow.shortcutType.ordinal + SearchCategory.values().size
        }

        return type
    }

    /**
     * Headers and contact name rows get no click handling; number rows and all other shortcuts use
     * the base binding.
     */
    override fun bindShortcutClick(holder: RecyclerView.ViewHolder, position: Int) {
        val type: Int = getItemViewType(position)
        when (type) {
            SearchCategory.General.ordinal -> {}
            SearchCategory.No_Result.ordinal -> {}
            SearchCategory.values().size + ShortcutType.values().size + SortKey.NAME.ordinal -> {}
            else -> super.bindShortcutClick(holder, position)
        }
    }

    /**
     * Headers show their own label and number rows show the phone number in place of the label.
     * Name rows and other shortcuts fall back to the base binding.
     */
    override fun bindShortcutLabel(holder: RecyclerView.ViewHolder, position: Int) {
        val resultRow = shortcuts[position]
        val  type = getItemViewType(position)
        when (type) {
            SearchCategory.General.ordinal -> {
                (holder as ShortcutHeaderViewHolder).headerText.text = resultRow.displayLabel
            }
            SearchCategory.No_Result.ordinal -> {
                (holder as ShortcutHeaderViewHolder).headerText.text = resultRow.displayLabel
            }
            SearchCategory.values().size + ShortcutType.values().size + SortKey.NUMBER.ordinal -> {
                (holder as ShortcutItemViewHolder).labelView.text =
                    (resultRow as ContactItem).keyApp.phoneNumber
            }
            else -> {
                super.bindShortcutLabel(holder, position)
            }
        }
    }

    /**
     * Picks the layout from the ranges set by getItemViewType: one layout for each header kind,
     * separate layouts for name and number rows, and the plain shortcut row for every other type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == SearchCategory.General.ordinal) {
            val row = LayoutInflater.from(parent.context).inflate(
                R.layout.shortcut_list_item_header,
                parent, false
            )
            viewHolder = ShortcutHeaderViewHolder(row)
        } else if (viewType == SearchCategory.No_Result.ordinal) {
            val row =
                LayoutInflater.from(parent.context).inflate(R.layout.shortcut_list_item_no_result, parent, false)
            viewHolder = ShortcutHeaderViewHolder(row)
        } else if (viewType == (SearchCategory.values().size
                    + ShortcutType.values().size + SortKey.NAME.ordinal)
        ) {
            val row =
                LayoutInflater.from(parent.context).inflate(R.layout.shortcut_list_item_contact_name, parent, false)
            viewHolder = ShortcutItemViewHolder(row)
        } else if (viewType == (SearchCategory.values().size
                    + ShortcutType.values().size + SortKey.NUMBER.ordinal)
        ) {
            val row =
                LayoutInflater.from(parent.context).inflate(R.layout.shortcut_list_item_contact_number, parent, false)
            viewHolder = ShortcutItemViewHolder(row)
        } else {
            val row =
                LayoutInflater.from(parent.context).inflate(R.layout.shortcut_list_item, parent, false)
            viewHolder = ShortcutItemViewHolder(row)
        }

        return viewHolder
    }

    /**
     * Sets shortcutListViewModel, which the filter and the favourite list read, so it must run
     * before any filtering. The view model comes from a ViewModelProvider keyed on the activity,
     * so others using that activity as owner share it. Observers follow the activity lifecycle,
     * and LiveData delivers any current value to a new active observer, so each list can trigger a
     * rerun.
     */
    override fun loadShortcuts(edgeShortcutType: ShortcutType): Boolean {
        shortcutListViewModel = ViewModelProvider(
            hostActivity,
            ListViewModelFactory()
        ).get(
            ShortcutListViewModel::class.java
        )

        val appShortcutList = shortcutListViewModel.getShortcutsLiveData(ShortcutType.APP)
        val toolsShortcutList = shortcutListViewModel.getShortcutsLiveData(ShortcutType.TOOLS)
        val contactShortcutList = shortcutListViewModel.getShortcutsLiveData(ShortcutType.CONTACT)

        appShortcutList?.observe(
            hostActivity,
            androidx.lifecycle.Observer<List<ShortcutItem>> { list ->
                onAppShortcutsChanged(list)
            })

        toolsShortcutList?.observe(
            hostActivity,
            androidx.lifecycle.Observer<List<ShortcutItem>> { list ->
                onToolsShortcutsChanged(list)
            })

        contactShortcutList?.observe(
            hostActivity,
            androidx.lifecycle.Observer<List<ShortcutItem>> { list ->
                onContactShortcutsChanged(list)
            })

        headersByType[ShortcutType.APP] = HeaderItem(
            hostActivity.getString(R.string.sp_app_search_header),
            SearchCategory.General
        )
        headersByType[ShortcutType.TOOLS] = HeaderItem(
            hostActivity.getString(R.string.sp_tools_search_header),
            SearchCategory.General
        )
        headersByType[ShortcutType.CONTACT] = HeaderItem(
            hostActivity.getString(R.string.sp_contact_search_header),
            SearchCategory.General
        )

        // Seeds the section keys in APP, TOOLS, CONTACT order with no results, so the order exists
        // before setSelectedTab moves the chosen type first.
        resultsByType[ShortcutType.APP] = null
        resultsByType[ShortcutType.TOOLS] = null
        resultsByType[ShortcutType.CONTACT] = null
        setSelectedTab(edgeShortcutType)
        // Runs the stored query, empty at first, and an empty query publishes the
        // favourite-contacts list.
        createSearchFilter().filter(searchQuery)
        return true
    }

}
