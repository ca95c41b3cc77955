/*
 * Shows a Toast's view directly in a WindowManager window for a fixed time. Timer, handler, shown
 * Toast and its view are static, so at most one such window is tracked at a time. A new instance
 * reuses that window when its gravity tag matches and dismisses it otherwise. show adds the view
 * on first display, or cancels the pending timer and swaps the text, then schedules a Timer whose
 * task messages the Handler, which calls dismiss on its own thread.
 */
package app.util.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class WindowToast
{

    /**
     * Shared by all instances; set by show and the constructors and cleared by dismiss.
     */
    private static Timer timer;

    private static Toast sharedToast;

    /**
     * Created by the first constructor after a dismiss, on that constructor's thread, which
     * therefore needs a Looper; handleMessage calls dismiss on the instance that created it.
     */
    private static Handler handler;
    /**
     * Built only when no shared toast existed; show promotes it to sharedToast.
     */
    private Toast toast;

    private static View toastView;
    private Long duration = 2000L;
    private CharSequence message;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;


    /**
     * 生成底部显示的 WindowToast
     *
     * @param context      Context
     * @param message      消息
     * @param duration_int 时长
     * @return WindowToast
     */
    public static WindowToast makeText(Context context, String message, int duration_int)
    {
        return new WindowToast(context, message, duration_int);
    }

    /**
     * 生成居中显示的 WindowToast
     *
     * @param context      Context
     * @param message      信息
     * @param duration_int 持续时间
     * @return WindowToast
     */
    public static WindowToast makeWindowText(Context context, String message, int duration_int)
    {
        return new WindowToast(context, message, duration_int, true);
    }

    private WindowToast(Context context, CharSequence message, int duration_int)
    {
        if (context == null)
        {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.message = message;
        // Toast.LENGTH_SHORT and LENGTH_LONG map to 2000 and 3500 ms. Other values keep 2000 ms.
        if (duration_int == Toast.LENGTH_SHORT)
        {
            duration = 2000L;
        }
        else if (duration_int == Toast.LENGTH_LONG)
        {
            duration = 3500L;
        }

        if (sharedToast != null)
        {
            // The view's tag holds the gravity it was laid out with. A shared toast with the other
            // placement is dismissed so this instance builds its own bottom window; a matching one
            // is reused and only its text changes on show.
            int g = (int) sharedToast.getView().getTag();
            if (g != (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM))
            {
                dismiss();
            }
        }
        if (sharedToast == null)
        {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toastView = toast.getView();
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.windowAnimations = -1;
            layoutParams.setTitle("EToast2");
            // The window takes neither focus nor touches, so input reaches the app beneath, and
            // keeps the screen on while shown. It sits horizontally centred, 200 pixels above the
            // bottom.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager
                    .LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            int yOffset = 200;
            layoutParams.y = yOffset;
            toastView.setTag(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }

        if (handler == null)
        {
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    dismiss();
                }
            };
        }

    }

    /**
     * 消失
     */
    public void dismiss()
    {
        try
        {
            // removeView throws IllegalArgumentException when the view is not attached to this
            // WindowManager, such as after an earlier dismiss; that case is ignored.
            windowManager.removeView(toastView);
        }
        catch (IllegalArgumentException ignored)
        {
        }

        if (timer != null)
        {
            timer.cancel();
        }
        if (sharedToast != null)
        {
            sharedToast.cancel();
        }

        // Clearing every static makes the next constructor build a new Toast, view, layout and
        // Handler.
        timer = null;
        toast = null;
        sharedToast = null;
        toastView = null;
        handler = null;
    }

    /**
     * 展示
     */
    public void show()
    {
        // windowManager is null only when the constructor received a null context, and show then
        // does nothing.
        if (windowManager == null)
        {
            return;
        }
        if (sharedToast == null)
        {
            sharedToast = toast;
            windowManager.addView(toastView, layoutParams);
            timer = new Timer();
        }
        else
        {
            // Showing again while a window is up restarts the countdown, so the window stays for
            // the full duration after the latest show.
            timer.cancel();
            sharedToast.setText(message);
        }
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // The Timer thread only sends a message; dismiss then runs on the Handler's
                // thread.
                handler.sendEmptyMessage(1);
            }
        }, duration);
    }

    private WindowToast(Context context, CharSequence message, int duration_int, boolean isWindow)
    {
        if (context == null)
        {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.message = message;
        // Same duration mapping as the bottom-placed constructor.
        if (duration_int == Toast.LENGTH_SHORT)
        {
            duration = 2000L;
        }
        else if (duration_int == Toast.LENGTH_LONG)
        {
            duration = 3500L;
        }

        if (sharedToast != null)
        {
            int g = (int) sharedToast.getView().getTag();
            // Here a shared toast not tagged CENTER is dismissed, so switching from bottom to
            // centred placement rebuilds the window.
            if (g != Gravity.CENTER)
            {
                dismiss();
            }
        }
        if (sharedToast == null)
        {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toastView = toast.getView();
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.windowAnimations = -1;
            layoutParams.setTitle("EToast2");
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager
                    .LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            // Centred with no offset; the flags match the bottom variant.
            layoutParams.gravity = Gravity.CENTER;
            toastView.setTag(Gravity.CENTER);
        }

        if (handler == null)
        {
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    dismiss();
                }
            };
        }

    }


}
