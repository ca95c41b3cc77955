/*
 * Wraps an HTTP callback so that a loading dialog is shown while a request runs and the response
 * body is parsed into the class passed at construction. onBefore builds the dialog on first use
 * and shows it, and its cancel action cancels the requests for this context; onAfter dismisses it.
 * parseNetworkResponse treats a 403 as a lost login: it clears stored user info and opens the
 * login screen before parsing. Subclasses supply the handling of the parsed result.
 */
package app.net.callback;

import android.app.Activity;
import android.content.Context;

import com.ralmerix.dev.R;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.google.gson.JsonSyntaxException;

import app.config.PrefKeys;
import app.dialog.LoadingDialog;
import app.net.api.ApiService;
import app.util.SpUtil;
import app.util.toast.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求期间显示加载对话框，并将返回的 JSON 解析为指定类型
 */
public abstract class LoadingCallback<T> extends ResultCallback<T> {
    private Context context;
    //是否显示Dialog
    private boolean showDialog;
    /**
     * Created on the first onBefore that shows a dialog, then reused for later requests made
     * through the same callback.
     */
    private LoadingDialog dialog;
    /**
     * Target class handed to Gson when the body is parsed.
     */
    private Class<T> clazz;

    /**
     * Shows the dialog by default.
     */
    public LoadingCallback(Class<T> clazz, Context context) {
        this(clazz, context, true);
    }

    public LoadingCallback(Class<T> clazz, Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
        this.clazz = clazz;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onAfter() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAfter();
    }

    @Override
    public void onBefore(Request request) {
        // The dialog is shown only for an Activity that is not finishing; any other Context, or a
        // finishing Activity, runs the request with no dialog.
        if (showDialog && context != null) {
            if (dialog == null) {
                dialog = new LoadingDialog(context, R.style.add_dialog);
            }
            if (context instanceof Activity) {
                final Activity activity = (Activity)context;
                if (!activity.isFinishing()) {
                    dialog.show();
                    dialog.setCancelCallback(new LoadingDialog.CancelCallback() {
                        @Override
                        public void onCancel() {
                            ApiService.cancelRequests(context);
                        }
                    });
                }
            }
        }
        super.onBefore(request);
    }

    @Override
    public void onError(Call call, Exception e) {
        e.printStackTrace();
        ToastUtils.showToast(context, "    网络错误   ");
    }

    //TokenOut
    @Override
    public T parseNetworkResponse(Response response) throws IOException {
        // Parsing still goes on below after the redirect to login and the finish of the Activity.
        if (response.code() == 403) {
            SpUtil.clear(PrefKeys.userInfoPrefName);
            ActivityNavigator.startLoginActivity(context);
            if (null != context && context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
        String string = response.body().string();
        T data = ApiService.getGson().fromJson(string, clazz);
        // Gson returns null for an empty body, so that case becomes an exception instead of being
        // handed on as a null result.
        if (data == null)
            throw new JsonSyntaxException("空对象");
        return data;
    }
}
