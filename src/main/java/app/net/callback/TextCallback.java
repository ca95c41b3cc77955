/*
 * Single-method callback that receives one string result.
 */
package app.net.callback;

public interface TextCallback {
    void onResult(String s);
}
