/*
 * Keeps stored contact shortcuts in step with the device's phone book for as long as the service
 * lives. On creation it opens the shortcut database, loads the stored contact shortcuts into an
 * in-memory list and then posts a message to SyncHandler, which checks the contacts permission.
 * With permission it refreshes shortcuts and registers a content observer on the contacts URI.
 * Without it, the service stops itself if no contact shortcuts exist, or retries every two
 * seconds. Database live data rebuilds the in-memory list, while contact list updates and observer
 * callbacks mark shortcuts removed or rewrite their details before writing them back.
 */
package com.motorola.shortcutspanel.shortcuts

import android.Manifest
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import lib.common.util.log.Logger
import lib.common.util.log.tags.ClassTags
import com.motorola.shortcutspanel.shortcuts.database.EdgeShortcutDatabase
import com.motorola.shortcutspanel.shortcuts.database.EdgeShortcutInfo
import com.motorola.shortcutspanel.shortcuts.model.ContactListItem
import com.motorola.shortcutspanel.shortcuts.model.EdgeShortcutType
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.g0
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * Service to sync added contact shortcuts with the phone book.
 */
class ContactSyncService : LifecycleService(), CoroutineScope {
    /**
     * MainScope supplies the coroutine context below, so every launch in this service is cancelled
     * in onDestroy.
     */
    private val job = MainScope()

    private val contactShortcutManager: ContactShortcutManager by inject()
    private val eaPanel: EAPanelListProvider by inject()

    private val tag = ClassTags.contactSyncServiceTag
    /**
     * Retry interval in milliseconds, used by SyncHandler while permission is missing and contact
     * shortcuts exist.
     */
    private val delay = 2000
    /**
     * Holds contact-type shortcuts only; collectContacts rebuilds it, and the observer and
     * reconcileContacts change its entries in place before writing them back.
     */
    private val contacts = arrayListOf<EdgeShortcutInfo>()
    // Use weak reference to avoid possible memory leaks.
    private val weakService = WeakReference(this)
    private val syncHandler = SyncHandler(weakService)

    override val coroutineContext: CoroutineContext = job.coroutineContext

    override fun onCreate() {
        Logger.log(tag, "onCreate")
        super.onCreate()
        EdgeShortcutDatabase.init(this)

        observeContacts(this)
    }

    override fun onDestroy() {
        Logger.log(tag, "Service stopping")
        super.onDestroy()
        job.cancel()
        // Passing null drops every pending message, so a delayed permission check cannot run after
        // destruction.
        syncHandler.removeCallbacksAndMessages(null)
        EdgeShortcutDatabase.close()
        contentResolver.unregisterContentObserver(contentObserver)
    }

    /**
     * Observe the Edge Shortcut Contact List and Contacts.
     */
    fun observeContacts(owner: LifecycleOwner) {
        // The initial load runs once, and its trailing message starts the first permission check.
        launch {
            getAllShortcutList()
        }

        // Both observers are tied to the owner's lifecycle; the !! throws if the database returns
        // no live data.
        EdgeShortcutDatabase.getAllLiveData()!!.observe(owner, Observer {
            collectContacts(it as ArrayList<EdgeShortcutInfo>)
        })

        contactShortcutManager.contactList.observe(owner, Observer { fetchedContacts ->
            Logger.log(tag, "Retrieved updated contact list in Service")
            reconcileContacts(fetchedContacts)
        })
    }

    /**
     * Clears and refills the cache, keeping entries whose type equals the CONTACT ordinal; for
     * example, three stored shortcuts with one contact leave one cached entry. Both the initial
     * load and the live data call this, so the later call wins.
     */
    private fun collectContacts(list: ArrayList<EdgeShortcutInfo>) {
        contacts.clear()
        list.forEach { contact ->
            if (contact.type == EdgeShortcutType.CONTACT.ordinal) {
                Logger.log(tag, "Update changes in ${contact.phoneNumber} " +
                        "on contact update with id: ${contact.contactId} and " +
                        "key: ${contact.key}")
                contacts.add(contact)
            }
        }
    }

    private suspend fun getAllShortcutList() {
        // Read off the main thread, collected on it, where the observers rebuild the same cache.
        collectContacts(withContext(g0.a()) { EdgeShortcutDatabase.getAll() } as ArrayList<EdgeShortcutInfo>)
        // An empty Message is enough because SyncHandler never reads its contents.
        syncHandler.sendMessage(Message())
    }

    /**
     * Registration in SyncHandler uses this URI with notifyForDescendants set to true.
     */
    private fun buildContactsUri(): Uri {
        val contactsUri = ContactsContract.Contacts.CONTENT_URI.buildUpon()
            .appendQueryParameter("android.provider.extra.ADDRESS_BOOK_INDEX", "true")
            .build()
        Logger.log(tag, contactsUri.toString())
        return contactsUri
    }

    /**
     * For each cached shortcut it looks the contact up by id. A null or empty lookup key marks the
     * shortcut removed, and a changed name or number rewrites its name, number and key. An
     * unchanged contact is skipped without a database write. Shortcuts are refreshed once after
     * the loop.
     */
    private val contentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            Logger.log(tag, "Contacts updated. Fetching latest contact list")
            contacts.forEach { contact ->
                val (name, number, lookupKey) =
                    contactShortcutManager.findContact(this@ContactSyncService, contact.contactId!!)

                if (lookupKey.isNullOrEmpty()) {
                    contact.removed = true
                } else {

                    if (contact.phoneNumber != number || contact.name != name) {
                        contact.name = name
                        contact.phoneNumber = number
                        contact.key = lookupKey
                    } else {
                        // Returns only from this lambda iteration and moves on to the next cached
                        // contact.
                        return@forEach
                    }
                }

                EdgeShortcutDatabase.update(contact)
            }
            contactShortcutManager.refreshShortcuts(this@ContactSyncService)
        }
    }

    /**
     * Pair the stored contacts to the fetched contacts and
     * update any changes to the same contact.
     *
     * @param data
     * The list of fetched contacts
     */
    private fun reconcileContacts(data: List<ContactListItem>) {
        // Every cached shortcut is added here, changed or not, so updateAll writes back the whole
        // cache. A shortcut is kept only if its contact id appears in data and its key's contact
        // options include that id. The name then comes from data and the key from the option;
        // otherwise removed is set. For example, id 7 missing from data marks that shortcut
        // removed.
        val updatedList = mutableListOf<EdgeShortcutInfo>()
        contacts.forEach { shortcut ->
            val contactItem = data.withIndex().find { (_, value) ->
                value.contactInfo().id == shortcut.contactId
            }

            if (contactItem != null) {

                val contactOptions = contactShortcutManager.getContactOptions(
                    baseContext,
                    shortcut.key!!
                )

                val containsContactOption = contactOptions.withIndex().find { (_, value) ->
                    value.id == shortcut.contactId
                }

                if (containsContactOption != null) {
                    shortcut.name = data[contactItem.index].name
                    shortcut.key = contactOptions[containsContactOption.index].key
                } else {
                    Logger.log(
                        tag,
                        "Selected contact number with id: ${shortcut.contactId}," +
                                " key: ${shortcut.key}, " +
                                "phNum: ${shortcut.phoneNumber} has " +
                                "been removed from contacts")
                    shortcut.removed = true
                }
            }  else {
                Logger.log(
                    tag,
                    "Selected contact with id: ${shortcut.contactId} " +
                            " key: ${shortcut.key}, " +
                            "phNum: ${shortcut.phoneNumber} has " +
                            "been removed from contacts")
                shortcut.removed = true
            }
            updatedList.add(shortcut)
        }
        EdgeShortcutDatabase.updateAll(updatedList)
    }

    /**
     * A simple Handler wrapper to avoid a memory leak.
     */
    class SyncHandler(private val syncService: WeakReference<ContactSyncService>) : Handler() {
        override fun handleMessage(msg: Message) {
            syncService.get()?.let { service ->
                if (service.hasContactsPermission()) {
                    Logger.log(service.tag, "Contact read permission available")
                    service.contactShortcutManager.refreshShortcuts(service.baseContext)
                    service.contentResolver!!.registerContentObserver(
                        service.buildContactsUri(),
                        true,
                        service.contentObserver
                    )
                } else if (service.contacts.size == 0) {
                    service.stopSelf()
                } else {
                    // Retry later while contact shortcuts exist but permission is missing
                    service.syncHandler.sendMessageDelayed(Message(), service.delay.toLong())
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Called on each handler message, so a permission granted after startup is picked up on the
     * next two-second retry.
     */
    fun hasContactsPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    }
}
