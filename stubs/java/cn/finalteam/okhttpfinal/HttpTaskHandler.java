// Stand-in for OkHttpFinal's HttpTaskHandler: keeps the running OkHttp calls under their task key,
// so that a screen going away cancels its own requests; a cancelled call delivers no callback.
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HttpTaskHandler {

    private static final HttpTaskHandler INSTANCE = new HttpTaskHandler();

    private final Map<String, List<Call>> tasks = new HashMap<>();

    public static HttpTaskHandler getInstance() {
        return INSTANCE;
    }

    /** Cancels every call still running under the key. */
    public void removeTask(String httpTaskKey) {
        if (httpTaskKey == null) {
            return;
        }
        List<Call> calls;
        synchronized (tasks) {
            calls = tasks.remove(httpTaskKey);
        }
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    void add(String httpTaskKey, Call call) {
        if (httpTaskKey == null) {
            return;
        }
        synchronized (tasks) {
            List<Call> calls = tasks.get(httpTaskKey);
            if (calls == null) {
                calls = new ArrayList<>();
                tasks.put(httpTaskKey, calls);
            }
            calls.add(call);
        }
    }

    void remove(String httpTaskKey, Call call) {
        if (httpTaskKey == null) {
            return;
        }
        synchronized (tasks) {
            List<Call> calls = tasks.get(httpTaskKey);
            if (calls != null) {
                calls.remove(call);
                if (calls.isEmpty()) {
                    tasks.remove(httpTaskKey);
                }
            }
        }
    }
}
