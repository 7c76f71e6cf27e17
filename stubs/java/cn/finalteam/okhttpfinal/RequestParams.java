// Stand-in for OkHttpFinal's RequestParams (cn.finalteam.okhttpfinal): the ordered name/value pairs of a request,
// and the owner whose task key the request is kept under. a(name, value) is the obfuscated addFormDataPart.
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final HttpCycleContext httpCycleContext;
    final List<String[]> params = new ArrayList<>();

    public RequestParams() {
        this(null);
    }

    public RequestParams(HttpCycleContext httpCycleContext) {
        this.httpCycleContext = httpCycleContext;
    }

    public void a(String key, String value) {
        if (key != null) {
            params.add(new String[]{key, value == null ? "" : value});
        }
    }

    public void a(String key, int value) {
        a(key, String.valueOf(value));
    }

    public void a(String key, long value) {
        a(key, String.valueOf(value));
    }

    public void a(String key, double value) {
        a(key, String.valueOf(value));
    }

    public void a(String key, boolean value) {
        a(key, String.valueOf(value));
    }

    String taskKey() {
        return httpCycleContext == null ? null : httpCycleContext.getHttpTaskKey();
    }
}
