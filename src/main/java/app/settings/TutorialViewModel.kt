/*
 * Holds the tutorial mode as LiveData, seeded on first read from tutorialMode, which starts at
 * double tap.
 */
package app.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TutorialViewModel : ViewModel() {
    var tutorialMode = TutorialMode.TUTORIAL_MODE_DOUBLE_TAP
        private set

    val tutorialModeData: MutableLiveData<TutorialMode> by lazy {
        MutableLiveData<TutorialMode>().apply {
            value = tutorialMode
        }
    }
}
