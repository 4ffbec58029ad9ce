/*
 * Hosts the contact shortcut list and switches between the list, a permission prompt and an empty
 * state. onCreateView inflates the binding and sets the type to CONTACT before setupView.
 * onViewCreated then observes the contact LiveData and shows the prompt when contacts cannot be
 * read, or the empty state when the current list is empty, before loading the adapter. Each list
 * update hides both overlays and shows the empty state again only for a zero-size list. The
 * permission result either initialises swipe-in and asks for the call permission, or shows the
 * prompt again and, after a final repeated denial, starts an overlay service.
 */
package app.contacts2

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.contacts.PermissionHelper
import com.motorola.shortcutspanel.shortcuts.PermissionOverlayService
import app.contacts.SwipeInController
import app.model.ShortcutType
import app.shortcuts.ui.ShortcutListFragment
import app.shortcuts.ui.ShortcutsActivity
import shortcut.AppUtils
import app.databinding.FragmentContactsBinding
import app.util.AppConfig
import app.util.Logger

class ContactsFragment : ShortcutListFragment() {

    companion object {
        private val TAG = AppConfig.tag
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. The getter's !! makes any read throw
     * outside that span, so the helpers below must run only while the view exists.
     */
    private var binding: FragmentContactsBinding? = null
        get() = field!!

    private fun hidePermissionPrompt() {

        binding!!.permissionPrompt.visibility = View.GONE
    }

    private fun hideEmptyState() {

        binding!!.emptyState.visibility = View.GONE
    }

    private fun onContactsChanged(list: List<*>) {

        // Both overlays are hidden first, so for example a size of 3 leaves only the list visible,
        // while a size of 0 hides both and then shows the empty state again.
        hidePermissionPrompt()
        hideEmptyState()

        val length = list.size
        Logger.log(TAG, "Contact list updated. size: $length")
        if (length == 0) {

            showEmptyState()
        }
    }

    private fun showPermissionPrompt() {

        binding!!.permissionPrompt.visibility = View.VISIBLE
        // The listener is set each time the prompt is shown, replacing the earlier one.
        binding!!.permissionButton.setOnClickListener() { onPermissionButtonClick(it) }
    }

    private fun  onPermissionButtonClick(view: View)
    {

        PermissionHelper.requestContactsPermissionForFragment(this)
        // The prompt is hidden right after the request; the result handler shows it again on a
        // denial.
        hidePermissionPrompt()
    }

    private fun openContactsApp()
    {
        val newContactIntent = Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
        // Opens the platform's new-contact screen in its own task; startActivity throws if no app
        // handles the insert intent.
        newContactIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(newContactIntent)
    }

    private fun showEmptyState() {

        binding!!.emptyState.visibility = View.VISIBLE
        binding!!.addContactButton.setOnClickListener() { onAddContactClick(it) }
    }

    private fun  onAddContactClick(view: View)
    {

        openContactsApp()
    }

    override fun initAdapter() {

        // Supplies the contact-specific adapter instead of the parent's default.
        shortcutListAdapter = ContactListAdapter(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentContactsBinding.inflate(inflater, container, false)
        val rootView = binding!!.root
        // Set before setupView runs; onViewCreated later uses it to pick the LiveData and to load
        // shortcuts.
        this.shortcutType = ShortcutType.CONTACT

        setupView(rootView)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
        binding = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {

        val isPermissionRequest = requestCode == PermissionHelper.PERMISSIONS_REQUEST_CODE
        if (isPermissionRequest) {

            // Each entry in the result is checked on its own, and only READ_CONTACTS entries are
            // acted on.
            for (idx in permissions.indices) {

                val granted = grantResults[idx] == PackageManager.PERMISSION_GRANTED

                // Assumes the host activity is a ShortcutsActivity; any other host throws
                // ClassCastException.
                val activity = getActivity() as ShortcutsActivity

                val isContactsPermission = permissions[idx] == Manifest.permission.READ_CONTACTS
                if (isContactsPermission) {

                    if (granted) {
                        // Once contacts can be read, swipe-in is initialised and the state is
                        // recorded with false. The call permission is then requested only if it is
                        // missing.
                        SwipeInController.init(activity.applicationContext)
                        Logger.log(TAG, "Request code: $requestCode" +
                                " Permission granted: " + permissions[idx])
                        AppUtils.updatePermissionState(activity,permissions[idx],false)

                        if (!PermissionHelper.hasCallPhonePermission(activity)) {

                            PermissionHelper.requestCallPhonePermission(activity)
                        }


                    } else {

                        // A denial shows the permission prompt again and hides deniedView.
                        binding!!.permissionPrompt.visibility = View.VISIBLE
                        binding!!.deniedView.visibility = View.GONE

                        // After a denial this is true when the user may still be asked again, and
                        // false once they chose not to be asked.
                        val temporaryDenial = shouldShowRequestPermissionRationale(permissions[idx])
                        Logger.log(TAG, "Request code: $requestCode." +
                                " Permission:" + permissions[idx] + " Is temp denial:" + temporaryDenial)

                        // Only a denial without a rationale is treated as final. If AppUtils
                        // reports it as a subsequent denial, PermissionOverlayService starts with
                        // the permission name as an extra. The state is recorded with true either
                        // way.
                        if (!temporaryDenial) {

                            val subsequentDenial = AppUtils.isSubsequentDenial(activity,permissions[idx])
                            if (subsequentDenial) {

                                Logger.log(TAG, "Subsequent denial")
                                val intent = Intent(activity, PermissionOverlayService::class.java)
                                intent.putExtra(PermissionOverlayService.EXTRA_PERMISSION_KEY,
                                    permissions[idx])
                                activity.startService(intent)
                            }
                            AppUtils.updatePermissionState(activity,permissions[idx],true)
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // May be null for this type; then nothing is observed and the size check below sees null.
        val contactsLiveData = shortcutListViewModel.getShortcutsLiveData(shortcutType)

        if (contactsLiveData != null) {

            contactsLiveData.observe(viewLifecycleOwner) { it -> onContactsChanged(it) }
        }


        val allowed = PermissionHelper.hasContactsPermission(context!!)
        if (!allowed) {

            Logger.log(TAG, "Contact permission not available")
            this.showPermissionPrompt()
        } else {

            val contacts = contactsLiveData?.value
            val size = contacts?.size
            // size is null when there is no LiveData or no value yet, and null is not 0, so the
            // empty state appears only for a known empty list.
            if (size == 0) {

                this.showEmptyState()
            }
        }

        // Loading starts only after the observer is registered and the initial prompt or empty
        // state is set.
        shortcutListAdapter.loadShortcuts(shortcutType)

        super.onViewCreated(view, savedInstanceState)

    }

}
