package app.contacts

import android.Manifest
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import app.edge.db.EdgeShortcutInfo
import app.edge.db.ShortcutRepository
import app.model.ContactItem
import app.model.ShortcutType
import app.util.AppConfig
import app.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import java.lang.ref.WeakReference

/**
 * ContactSyncService keeps the live contact data in sync
 * with the selected contact shortcuts.
 */
class ContactSyncService : LifecycleService(), CoroutineScope by MainScope() {

    /**
     * Both are resolved lazily through Koin on first access, so a missing binding fails at that
     * point, not at construction.
     */
    private val contactManager: ContactsRepository by inject()
    private val shortcutStore: EdgeShortcutStore by inject()

    private val TAG = AppConfig.tag
    private val DELAY_MILLIS = 2000

    private var contacts = ArrayList<EdgeShortcutInfo>()

    /**
     * The handler lives on the main looper and can hold delayed messages, so it reaches the
     * service only through a weak reference.
     */
    private val serviceRef = WeakReference(this)

    private val handler = SyncHandler(serviceRef)

    /**
     * A handler that registers the contacts observer once read permission is available.
     */
    class SyncHandler(private val service: WeakReference<ContactSyncService>) : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // If the service has already been collected, the message is dropped.
            service.get()?.let { syncService ->
                if (syncService.hasContactPermission()) {
                    Logger.log(syncService.TAG, "Contact read permission available")

                    // Ask content provider and prefetch contacts.
                    syncService.contactManager.requestSync(syncService.baseContext)

                    // Passing true also reports changes to URIs under the contacts URI, not only
                    // the exact one.
                    syncService.contentResolver!!.registerContentObserver(
                            syncService.buildContactsUri(),
                            true, // notify for descendants
                            syncService.contactObserver)
                } else if (syncService.contacts.size == 0){
                    syncService.stopSelf()
                } else {
                    // waiting for permission to be granted as contacts are selected
                    syncService.handler.sendMessageDelayed(Message(), syncService.DELAY_MILLIS.toLong())
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Handler for any change in contact list
     */
    private val contactObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            Logger.log(TAG, "Contacts updated. Fetching latest contact list")
            // Retrieves\fetches contacts if changes occur
            contacts.forEach {
                // If selected contact details are changed,
                // update the EdgeShortcutInfo
                val key = it.getId()!!
                val contact = contactManager.queryContactById(this@ContactSyncService, key)
                // The triple is read as (name, title, number). A null or empty number marks the
                // shortcut removed, and it is still written below.
                if (contact.third.isNullOrEmpty()) {
                    // Contact has no phone numbers.
                    it.setRemoved(true)
                } else {
                    // Unchanged contacts are not updated
                    if (it.getTitle() == contact.second && it.getName() == contact.first) {
                        // Only name and title are compared, so a change in the number alone does
                        // not reach the repository here.
                        return@forEach
                    }
                    it.setName(contact.first)
                    it.setTitle(contact.second)
                    it.setNumber(contact.third)
                }
                with(ShortcutRepository) {
                    this.update(it)
                }
            }
            // Refreshes the contacts LiveData, which in turn runs reconcileContacts.
            contactManager.requestSync(this@ContactSyncService)
        }
    }

    private suspend fun loadAllShortcuts() {
        val allShortcuts = withContext(Dispatchers.IO) { ShortcutRepository.getAllShortcuts() }
        // The cast requires getAllShortcuts to return an ArrayList; any other list type throws
        // ClassCastException. The contacts list is filled back on the main thread, where the
        // observers read and rebuild it.
        updateSelectedContacts(allShortcuts as ArrayList<EdgeShortcutInfo>)
        // Sent only after contacts is filled, so the size check in SyncHandler sees the loaded
        // shortcuts.
        handler.sendMessage(Message())
    }

    override fun onCreate() {
        Logger.log(TAG, "onCreate")
        super.onCreate()
        // In order to be able to query the shortcut repository
        // it needs to be initialized first
        with(ShortcutRepository) {
            // Must come before init, which immediately reads the repository and observes its
            // LiveData.
            this.init(this@ContactSyncService)
        }
        // The service is its own LifecycleOwner, so both observers are removed when it is
        // destroyed.
        this.init(this)
    }

    override fun onDestroy() {
        Logger.log(TAG, "Service stopping")
        super.onDestroy()
        cancel()
        handler.removeCallbacksAndMessages(null)
        ShortcutRepository.close()
        contentResolver.unregisterContentObserver(contactObserver)
    }

    fun init(lifecycleOwner: LifecycleOwner) {
        // Update existing list of shortcuts
        launch {
            loadAllShortcuts()
        }
        // If new data available, update
        ShortcutRepository.getShortcutsLiveData()!!.observe(lifecycleOwner, Observer { selectedContacts ->
            onShortcutDataReceived(selectedContacts as ArrayList<EdgeShortcutInfo>)
        })
        // Watch for contacts, if new updates received
        contactManager.getContactsLiveData().observe(lifecycleOwner, Observer { updatedContacts ->
            onContactListUpdated(updatedContacts)
        })
    }

    private fun onShortcutDataReceived(allShortcuts: ArrayList<EdgeShortcutInfo>) {
        // Data update received in the database.
        shortcutStore.replaceShortcuts(allShortcuts)
        updateSelectedContacts(allShortcuts)
    }

    private fun updateSelectedContacts(allShortcuts: ArrayList<EdgeShortcutInfo>) {
        // The selection is rebuilt from scratch on every update. Only CONTACT shortcuts are kept,
        // matched by enum ordinal.
        contacts.clear()
        allShortcuts.forEach {
            if (it.getType() == ShortcutType.CONTACT.ordinal) {
                Logger.log(TAG, "Update changes in ${it.getTitle()} on contact update with id: ${it.getId()} and key: ${it.getLookupKey()}")
                contacts.add(it)
            }
        }
    }

    private fun buildContactsUri(): Uri {
        val uri = ContactsContract.Contacts.CONTENT_URI
                .buildUpon()
                .appendQueryParameter("android.provider.extra.ADDRESS_BOOK_INDEX", "true").build()
        Logger.log(TAG, uri.toString())
        return uri
    }

    /**
     * Fires callback when we have an updated contact list
     */
    private fun onContactListUpdated(updatedContacts: List<ContactItem>) {
        Logger.log(TAG, "Retrieved updated contact list in Service")
        reconcileContacts(updatedContacts)
    }

    /**
     * Compare the current list of contacts in the phone's address book
     * with the most recent list of contacts stored in the shortcuts database
     */
    private fun reconcileContacts(list: List<ContactItem>) {
        val updatedContacts = mutableListOf<EdgeShortcutInfo>()
        contacts.forEach {
            val position = list.indexOfFirst { selectedContact ->
                selectedContact.keyApp.id == it.getId()
            }

            if (position != -1) {
                // The lookup key must be non-null; the id match below picks the exact selected
                // number among the contact's numbers.
                val numbers = contactManager.queryPhoneNumbers(baseContext, it.getLookupKey()!!)
                val phoneNumberPosition = numbers.indexOfFirst { number ->
                    number.mId == it.getId()
                }
                if (phoneNumberPosition != -1) {
                    it.setName(list[position].name)
                    it.setNumber(numbers[phoneNumberPosition].mNumber)
                } else {
                    Logger.log(TAG,"Selected contact number with id: ${it.getId()}, " + "key: ${it.getLookupKey()}, phNum: ${it.getTitle()} has been removed from contacts")
                    it.setRemoved(true)
                }
            } else {
                Logger.log(TAG,"Selected contact with id: ${it.getId()}  key: ${it.getLookupKey()}, phNum: ${it.getTitle()} has been removed from contacts")
                it.setRemoved(true)
            }
            // Every selected shortcut is pushed, changed or not, in a single batch. An empty
            // selection pushes an empty list.
            updatedContacts.add(it)
        }
        // Push update to repository
        ShortcutRepository.updateShortcuts(updatedContacts)
    }

    fun hasContactPermission() =
            ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
}
