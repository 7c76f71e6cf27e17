// Stand-in for OkHttpFinal's entry point (cn.finalteam.okhttpfinal): holds the one OkHttpClient that HttpRequest
// uses, built from the configuration given to init (a default one until then).
package cn.finalteam.okhttpfinal;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpFinal {

    private static final OkHttpFinal INSTANCE = new OkHttpFinal();

    private OkHttpClient client;
    private String logTag = OkHttpFinalConfiguration.DEFAULT_LOG_TAG;

    public static OkHttpFinal getInstance() {
        return INSTANCE;
    }

    public synchronized void init(OkHttpFinalConfiguration configuration) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(configuration.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(configuration.timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(configuration.timeout, TimeUnit.MILLISECONDS);
        for (Interceptor interceptor : configuration.interceptors) {
            builder.addInterceptor(interceptor);
        }
        if (configuration.proxy != null) {
            builder.proxy(configuration.proxy);
        }
        client = builder.build();
        logTag = configuration.logTag;
    }

    synchronized OkHttpClient client() {
        if (client == null) {
            init(new OkHttpFinalConfiguration.Builder().build());
        }
        return client;
    }

    void log(String message) {
        String tag = logTag;
        if (!TextUtils.isEmpty(tag)) {
            Log.d(tag, message);
        }
    }
}
