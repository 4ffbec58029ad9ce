package app.contacts

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.ContactItem
import app.model.ContactKey
import app.model.PhoneItem
import app.util.AppConfig
import app.util.Logger
import java.util.concurrent.Executors

/**
 * The contacts with phone numbers, read from the contacts provider. The list holds for each
 * contact a name row (empty number, id = lookup key) followed by one row per number (id = the
 * number's data row id), in name order.
 */
class ContactsRepository {

    interface Callback {
        fun syncStarted()
        fun syncCompleted()
    }

    private val TAG = AppConfig.tag

    private val contacts = MutableLiveData<List<ContactItem>>()

    private val callbacks = ArrayList<Callback>()

    private val worker = Executors.newSingleThreadExecutor()

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var syncing = false

    fun getContactsLiveData(): LiveData<List<ContactItem>> = contacts

    fun addCallback(callback: Callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    fun isSyncing(): Boolean = syncing

    /** Reads the contacts again off the main thread and publishes them on the main thread. */
    fun requestSync(context: Context) {
        val appContext = context.applicationContext
        syncing = true
        mainHandler.post { ArrayList(callbacks).forEach { it.syncStarted() } }
        worker.execute {
            val list = queryContacts(appContext)
            mainHandler.post {
                syncing = false
                contacts.value = list
                ArrayList(callbacks).forEach { it.syncCompleted() }
            }
        }
    }

    private fun queryContacts(context: Context): List<ContactItem> {
        val items = ArrayList<ContactItem>()
        val projection = arrayOf(Phone._ID, Phone.LOOKUP_KEY, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.STARRED)
        context.contentResolver.query(
            Phone.CONTENT_URI, projection, null, null, "${Phone.DISPLAY_NAME}, ${Phone.LOOKUP_KEY}"
        )?.use { cursor ->
            var lastLookupKey: String? = null
            while (cursor.moveToNext()) {
                val id = cursor.getString(0)
                val lookupKey = cursor.getString(1)
                val name = cursor.getString(2) ?: ""
                val number = cursor.getString(3)
                if (id == null || lookupKey == null || number.isNullOrEmpty()) continue
                val favourite = cursor.getString(4) ?: "0"
                if (lookupKey != lastLookupKey) {
                    items.add(ContactItem(ContactKey(lookupKey, lookupKey, name, "", -1, false), favourite, name, name, null))
                    lastLookupKey = lookupKey
                }
                items.add(ContactItem(ContactKey(id, lookupKey, name, number, -1, false), favourite, number, name, null))
            }
        }
        Logger.log(TAG, "Contacts read: ${items.size} rows")
        return items
    }

    /**
     * The (name, title, number) of a number's data row; the title shown for a number is the
     * number itself. All null when the row is gone.
     */
    fun queryContactById(context: Context, id: String): Triple<String?, String?, String?> {
        context.contentResolver.query(
            Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), "${Phone._ID} = ?", arrayOf(id), null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                return Triple(cursor.getString(0), cursor.getString(1), cursor.getString(1))
            }
        }
        return Triple(null, null, null)
    }

    /** The numbers of a contact: data row id and number. */
    fun queryPhoneNumbers(context: Context, lookupKey: String): List<PhoneItem> {
        val numbers = ArrayList<PhoneItem>()
        context.contentResolver.query(
            Phone.CONTENT_URI, arrayOf(Phone._ID, Phone.NUMBER), "${Phone.LOOKUP_KEY} = ?", arrayOf(lookupKey), null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                numbers.add(PhoneItem(cursor.getString(0), cursor.getString(1) ?: ""))
            }
        }
        return numbers
    }

    /** The contact's photo, or null when it has none. */
    fun getIcon(context: Context, key: ContactKey): Drawable? {
        val contactUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, key.lookupKey)
        val stream = Contacts.openContactPhotoInputStream(context.contentResolver, contactUri) ?: return null
        return stream.use { Drawable.createFromStream(it, key.contactName) }
    }
}
