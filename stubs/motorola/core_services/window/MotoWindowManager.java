// Stand-in for the device platform's vendor window manager constants.
package motorola.core_services.window;

import android.view.WindowManager;

public final class MotoWindowManager {

    public static final class LayoutParams {

        public static int getConstantInt_TYPE_MOTO_TRUSTED_APPS_OVERLAY() {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
    }
}
