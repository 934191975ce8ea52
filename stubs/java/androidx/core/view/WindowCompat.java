// Stand-in for androidx WindowCompat (not served here): sets whether the window's decor fits
// the system windows.
package androidx.core.view;

import android.view.Window;

public final class WindowCompat {
    private WindowCompat() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        // Calls the API 30 window method directly with no version check; androidx WindowCompat
        // instead falls back to older system UI flags below API 30.
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
