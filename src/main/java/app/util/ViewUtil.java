/*
 * View and thread helpers built on the App application object. They convert dp to px, run code on
 * the main thread through App's handler, inflate layouts and test for blank strings. Two methods
 * set a dark status bar mode through reflection on window classes, and they return true only when
 * every lookup and call succeeds.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralmerix.dev.manager.App;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtil {

    public static int dpToPx(final int dp) {
        // 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, which truncates to 15.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void runOnUiThread(Runnable r) {
        // On the main thread the runnable runs at once, before this method returns; on any other
        // thread it is queued and runs later.
        if (isMainThread()) {
            r.run();
        } else {
            post(r);
        }
    }

    public static long mainThreadId() {
        return App.getTid();
    }

    public static boolean isMainThread() {
        // Compares the current thread id with the one App.getTid returns.
        return android.os.Process.myTid() == mainThreadId();
    }

    public static Context getContext() {
        return App.getApplication();
    }

    public static View inflate(Context context, int layoutId) {
        Context ctx = context == null ? getContext() : context;
        // With a null root, the layout's root LayoutParams are not applied.
        return LayoutInflater.from(ctx).inflate(layoutId, null);
    }

    public static boolean isEmpty(String text) {
        // Null, empty and whitespace-only strings all count as empty.
        return null == text || "".equals(text) || "".equals(text.trim());
    }

    public static Handler getMainHandler() {
        return App.getHandler();
    }

    public static boolean post(Runnable r) {
        // Returns false when the handler could not queue the runnable.
        return getMainHandler().post(r);
    }

    public static boolean setMiuiDarkMode(Window window, boolean darkMode) {
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The flag is a static int read from the class that was looked up by name.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask. Dark mode passes the flag as both, which
                // sets it; light mode passes 0 with the flag as the mask, which clears it.
                if (darkMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                return true;
            } catch (Exception e) {

            }
        }
        // Reached for a null window, or after any reflection lookup or call has thrown.
        return false;
    }

    public static boolean setMeizuDarkMode(Window window, boolean darkMode) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag bit is a static field, hence the null receiver; the flags word is read
                // from this window's attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkMode) {
                    // For example, flags 0b0100 with bit 0b0001 become 0b0101 when dark and stay
                    // 0b0100 when light.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited attributes take effect only once they are set back on the window.
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }
}
