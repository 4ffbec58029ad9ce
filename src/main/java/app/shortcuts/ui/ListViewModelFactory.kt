package app.shortcuts.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Hands out a single ShortcutListViewModel kept in a process-wide map. The same instance is
 * returned for any owner until it is cleared with its activity.
 */
class ListViewModelFactory :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ShortcutListViewModel::class.java)) {
            // The model is created only on the first request. Later calls reuse it.
            if (!viewModels.containsKey(KEY_VIEW_MODEL)) {
                putViewModel(KEY_VIEW_MODEL, ShortcutListViewModel())
            }
            @Suppress("UNCHECKED_CAST")
            return getViewModel(KEY_VIEW_MODEL) as T
        }
        // Any class that is not a supertype of ShortcutListViewModel is rejected.
        throw IllegalArgumentException("Unknown ViewModel class")
    }


    companion object ViewModelCache {
        private val viewModels: HashMap<String, ShortcutListViewModel> = HashMap()

        fun getViewModelMap(): HashMap<String, ShortcutListViewModel> {
            return viewModels
        }

        fun getViewModel(key: String): ShortcutListViewModel? {
            return getViewModelMap().get(key)
        }

        private const val KEY_VIEW_MODEL = "UserProfileViewModel"

        fun putViewModel(key: String, viewModel: ShortcutListViewModel) {
            getViewModelMap().put(key, viewModel)
        }
    }
}
