// Stand-in for OkHttpFinal's StringHttpRequestCallback (cn.finalteam.okhttpfinal): hands the body on as it came.
package cn.finalteam.okhttpfinal;

public class StringHttpRequestCallback extends BaseHttpRequestCallback<String> {

    public StringHttpRequestCallback() {
    }
}
