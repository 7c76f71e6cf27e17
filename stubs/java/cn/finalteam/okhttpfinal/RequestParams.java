// Stand-in for OkHttpFinal's RequestParams (cn.finalteam.okhttpfinal): the ordered name/value pairs of a request,
// and the owner whose task key the request is kept under; addFormDataPart(name, value) adds a pair.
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

    public void addFormDataPart(String key, String value) {
        if (key != null) {
            params.add(new String[]{key, value == null ? "" : value});
        }
    }

    public void addFormDataPart(String key, int value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, long value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, double value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, boolean value) {
        addFormDataPart(key, String.valueOf(value));
    }

    String taskKey() {
        return httpCycleContext == null ? null : httpCycleContext.getHttpTaskKey();
    }
}
