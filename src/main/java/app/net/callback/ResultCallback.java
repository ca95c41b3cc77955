/*
 * Generic base for this app's HTTP callbacks; it adds nothing to the library Callback.
 */
package app.net.callback;

import com.zhy.http.okhttp.callback.Callback;

public abstract class ResultCallback<T> extends Callback<T> {
}
