// Stand-in for the device platform's vendor desktop manager: a display other than the built-in
// one runs the desktop.
package motorola.core_services.misc;

import android.view.Display;

public final class MotoDesktopManager {

    public static boolean isDesktopMode(Display display) {
        return display.getDisplayId() != Display.DEFAULT_DISPLAY;
    }
}
