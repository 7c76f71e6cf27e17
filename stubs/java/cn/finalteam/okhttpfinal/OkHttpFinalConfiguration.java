// Stand-in for OkHttpFinal's configuration (cn.finalteam.okhttpfinal): timeout, interceptors, proxy and the log tag
// that OkHttpFinal.init applies to its OkHttpClient.
package cn.finalteam.okhttpfinal;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;

public class OkHttpFinalConfiguration {

    static final long DEFAULT_TIMEOUT_MS = 30 * 1000;
    static final String DEFAULT_LOG_TAG = "OkHttpFinal";

    final long timeout;
    final List<Interceptor> interceptors;
    final Proxy proxy;
    final String logTag;

    private OkHttpFinalConfiguration(Builder builder) {
        this.timeout = builder.timeout;
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.proxy = builder.proxy;
        this.logTag = builder.logTag;
    }

    public static class Builder {

        private long timeout = DEFAULT_TIMEOUT_MS;
        private final List<Interceptor> interceptors = new ArrayList<>();
        private Proxy proxy;
        private String logTag = DEFAULT_LOG_TAG;

        public Builder() {
        }

        /** Connect, read and write timeout, in milliseconds. */
        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        /** Log tag of the request log; an empty tag turns the log off. */
        public Builder setLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        /** Interceptors added to the client, in order. */
        public Builder setInterceptors(List<Interceptor> interceptors) {
            if (interceptors != null) {
                this.interceptors.addAll(interceptors);
            }
            return this;
        }

        /** Proxy of the client. */
        public Builder setProxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        /** The configuration with the values set so far. */
        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(this);
        }
    }
}
