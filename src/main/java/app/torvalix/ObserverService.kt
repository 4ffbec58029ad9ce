/*
 * Holds static hooks into GestureActionService: tutorial observers are added to and removed from
 * the list it returns, and the tutorial mode is recorded locally and then forwarded to it. The
 * service itself refuses binding.
 */
package app.torvalix

import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.os.IBinder
import app.settings.TutorialMode
import com.motorola.motoedgeassistant.GestureActionService
import com.motorola.motoedgeassistant.observer.TutorialCallback

class ObserverService : Service(), SharedPreferences.OnSharedPreferenceChangeListener {
    companion object {
        @Suppress("UNCHECKED_CAST")
        private var observers: MutableList<TutorialCallback> =
            GestureActionService.getObservers() as MutableList<TutorialCallback>

        private var tutorialMode = TutorialMode.TUTORIAL_MODE_NONE

        fun addObserver(observer: TutorialCallback) {
            observers.add(observer)
        }

        fun removeObserver(observer: TutorialCallback) {
            observers.remove(observer)
        }

        fun dispatchState(state: TutorialMode) {
            // The mode is stored here first and then passed on.
            tutorialMode = state
            GestureActionService.setTutorialMode(state)
        }
    }

    /**
     * Returning null means clients cannot bind.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
    }
}
