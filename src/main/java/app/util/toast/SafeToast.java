/*
 * Chooses between the system Toast and the window-based WindowToast for each message. An
 * Application context always gets a system Toast. Any other context gets WindowToast when the
 * app-ops check finds notification posting not allowed. show then acts on whichever object was
 * stored, so callers build through makeText (default placement) or makeWindowText (centred) and
 * then call show.
 */
package app.util.toast;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通知权限被关闭时改用 WindowToast 显示
 */
public class SafeToast
{

    /**
     * Static, so each constructor overwrites it for all instances before reading it; an instance's
     * behaviour afterwards follows the type stored in toastImpl, not this field.
     */
    private static int displayMode = 0;// 0使用系统Toast 1使用WindowToast

    /**
     * Holds either a Toast or a WindowToast; show checks the runtime type to pick the call.
     */
    private Object toastImpl = null;

    /**
     * 生成SafeToast
     *
     * @param context      Context
     * @param message      消息
     * @param duration_int 时长
     * @return SafeToast
     */
    public static SafeToast makeText(Context context, String message, int duration_int)
    {
        return new SafeToast(context, message, duration_int);
    }

    public static SafeToast makeWindowText(Context context, String message, int duration_int)
    {
        return new SafeToast(context, message, duration_int, true);
    }

    private SafeToast(Context context, String message, int duration_int)
    {
        displayMode = context instanceof Application ? 0 : (!isNotificationAllowed(context) ? 1 : 0);
        if (displayMode == 1)
        {
            toastImpl = WindowToast.makeText(context, message, duration_int);
        }
        else
        {
            toastImpl = Toast.makeText(context, message, duration_int);
        }
    }

    private SafeToast(Context context, String message, int duration_int, boolean isWindow)
    {
        displayMode = context instanceof Application ? 0 : (!isNotificationAllowed(context) ? 1 : 0);
        if (displayMode == 1)
        {
            toastImpl = WindowToast.makeWindowText(context, message, duration_int);
        }
        else
        {
            // The centred variant centres the system Toast as well, so both paths show the message
            // in the middle of the screen.
            toastImpl = Toast.makeText(context, message, duration_int);
            ((Toast) toastImpl).setGravity(Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 展示
     */
    public void show()
    {
        if (toastImpl instanceof WindowToast)
        {
            ((WindowToast) toastImpl).show();
        }
        else if (toastImpl instanceof Toast)
        {
            // Exceptions from the system Toast are printed and swallowed, so a failed show does
            // not reach the caller.
            try
            {
                ((Toast) toastImpl).show();
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
            }
        }
    }

    // 通过反射检查通知权限
    private static boolean isNotificationAllowed(Context context)
    {
        boolean areNotificationsEnabled = false;
        // Below KitKat or with a null context this returns false, so any non-Application context
        // there gets WindowToast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && null != context)
        {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo info = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = info.uid;
            try
            {
                // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection; the field is
                // static, so the argument to get is ignored. Only MODE_ALLOWED counts as enabled,
                // and any reflection failure returns false, which also selects WindowToast.
                Class appOpsManager = Class.forName(AppOpsManager.class.getName());
                Method method = appOpsManager.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field codeStr = appOpsManager.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (Integer) codeStr.get(Integer.class);
                int model = (Integer) method.invoke(manager, value, uid, pkg);
                areNotificationsEnabled = (model == AppOpsManager.MODE_ALLOWED);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return areNotificationsEnabled;
    }
}
