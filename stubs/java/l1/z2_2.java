// Stand-in for androidx WindowCompat (not served here): sets whether the window's decor fits
// the system windows.
package l1;

import android.view.Window;

public final class z2_2 {
    private z2_2() {
    }

    public static void d(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
