// Stand-in for OkHttpFinal's StringHttpRequestCallback (cn.finalteam.okhttpfinal): hands the body on as it came.
// a(Headers, String) and a(int, String) are the obfuscated onSuccess and onFailure that the app's callbacks override.
package cn.finalteam.okhttpfinal;

import okhttp3.Headers;

public class StringHttpRequestCallback extends BaseHttpRequestCallback<String> {

    public StringHttpRequestCallback() {
    }

    /** The body, as it came (onSuccess(Headers, String)). */
    public void a(Headers headers, String response) {
        onSuccess(response);
    }

    /** The request failed (onFailure(int, String)). */
    public void a(int errorCode, String msg) {
    }

    @Override
    public void onSuccess(Headers headers, String response) {
        a(headers, response);
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        a(errorCode, msg);
    }
}
