/*
 * Shows a short SafeToast from any thread. A call for an Activity that is finishing is dropped, a
 * main-thread call shows at once, and any other call is posted through ViewUtil.runOnUiThread.
 * showToast uses the default placement and showToastWindow the centred one.
 */
package app.util.toast;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.util.ViewUtil;

public class ToastUtils
{
    public static void showToast(final Context context, final String message)
    {
        // The finishing check runs on the calling thread before posting, so it does not cover an
        // Activity that starts finishing while the Runnable waits.
        if (context instanceof Activity && ((Activity) context).isFinishing())
        {
            return;
        }
        if(ViewUtil.isMainThread()){
            SafeToast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }else{
            ViewUtil.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    SafeToast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    
    }
    
    
    public static void showToastWindow(final Context context, final String message)
    {
        if (context instanceof Activity && ((Activity) context).isFinishing())
        {
            return;
        }
        if(ViewUtil.isMainThread())
        {
            SafeToast.makeWindowText(context, message, Toast.LENGTH_SHORT).show();
        }
        else
        {
            ViewUtil.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    SafeToast.makeWindowText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        
    }
}
