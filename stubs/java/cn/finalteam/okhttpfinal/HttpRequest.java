// Stand-in for OkHttpFinal's HttpRequest (cn.finalteam.okhttpfinal), a small working replacement over OkHttp 3:
// get = GET with the params in the query, post = form POST, download(url, File, cb). Requests run on OkHttp's
// threads; callbacks run on the main thread, and none runs once HttpTaskHandler cancelled the call under its task key.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequest {

    /** GET: the params go into the query string. */
    public static void get(String url, RequestParams params, BaseHttpRequestCallback<?> callback) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            failWithoutCall(url, callback);
            return;
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        if (params != null) {
            for (String[] p : params.params) {
                urlBuilder.addQueryParameter(p[0], p[1]);
            }
        }
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        execute(request, params == null ? null : params.taskKey(), callback);
    }

    /** POST: the params go into a form body. */
    public static void post(String url, RequestParams params, BaseHttpRequestCallback<?> callback) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            failWithoutCall(url, callback);
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (String[] p : params.params) {
                form.add(p[0], p[1]);
            }
        }
        Request request = new Request.Builder().url(parsed).post(form.build()).build();
        execute(request, params == null ? null : params.taskKey(), callback);
    }

    /** POST whose answer nobody waits for. */
    public static void post(String url, RequestParams params) {
        post(url, params, null);
    }

    /** Downloads url into target; the file appears only when the whole body has arrived. */
    public static void download(String url, final File target, final FileDownloadCallback callback) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            OkHttpFinal.getInstance().log("download, bad url: " + url);
            if (callback != null) {
                runOnMainThread(callback::onFailure);
            }
            return;
        }
        OkHttpFinal.getInstance().log("download " + parsed);
        Request request = new Request.Builder().url(parsed).get().build();
        OkHttpFinal.getInstance().client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkHttpFinal.getInstance().log("download failed " + call.request().url() + ": " + e);
                if (callback != null) {
                    runOnMainThread(callback::onFailure);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean done = false;
                File part = new File(target.getPath() + ".part");
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                        }
                        if (target.exists()) {
                            target.delete();
                        }
                        done = part.renameTo(target);
                    }
                } catch (IOException e) {
                    OkHttpFinal.getInstance().log("download failed " + call.request().url() + ": " + e);
                } finally {
                    if (part.exists()) {
                        part.delete();
                    }
                }
                OkHttpFinal.getInstance().log("download " + call.request().url() + " -> " + response.code()
                        + (done ? ", saved " + target : ", not saved"));
                if (callback != null) {
                    final boolean ok = done;
                    runOnMainThread(() -> {
                        if (ok) {
                            callback.onDone();
                        } else {
                            callback.onFailure();
                        }
                    });
                }
            }
        });
    }

    private static void execute(Request request, final String taskKey, final BaseHttpRequestCallback<?> callback) {
        OkHttpFinal.getInstance().log(request.method() + " " + request.url());
        final Call call = OkHttpFinal.getInstance().client().newCall(request);
        HttpTaskHandler.getInstance().add(taskKey, call);
        if (callback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onStart();
            } else {
                runOnMainThread(callback::onStart);
            }
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                OkHttpFinal.getInstance().log(request.method() + " " + request.url() + " failed: " + e);
                final boolean timeout = e instanceof InterruptedIOException;
                deliver(call, taskKey, callback, () -> {
                    if (timeout) {
                        callback.onFailure(BaseHttpRequestCallback.ERROR_RESPONSE_TIMEOUT, "网络请求超时");
                    } else {
                        callback.onFailure(BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN, "网络异常");
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                final int code = response.code();
                final String message = response.message();
                String text = null;
                boolean read = true;
                try (ResponseBody body = response.body()) {
                    text = body == null ? null : body.string();
                } catch (IOException e) {
                    read = false;
                }
                OkHttpFinal.getInstance().log(request.method() + " " + request.url() + " -> " + code);
                final String bodyText = text;
                final boolean bodyRead = read;
                deliver(call, taskKey, callback, () -> {
                    if (!bodyRead) {
                        callback.onFailure(BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN, "网络异常");
                    } else if (code < 200 || code >= 300) {
                        callback.onFailure(code, bodyText == null || bodyText.isEmpty() ? message : bodyText);
                    } else {
                        callback.deliver(response.headers(), bodyText);
                    }
                });
            }
        });
    }

    /** Runs the outcome and onFinish on the main thread, unless the call was cancelled meanwhile. */
    private static void deliver(final Call call, final String taskKey, final BaseHttpRequestCallback<?> callback,
                                final Runnable outcome) {
        runOnMainThread(() -> {
            if (call.isCanceled()) {
                return;
            }
            HttpTaskHandler.getInstance().remove(taskKey, call);
            if (callback != null) {
                try {
                    outcome.run();
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    private static void failWithoutCall(String url, final BaseHttpRequestCallback<?> callback) {
        OkHttpFinal.getInstance().log("bad url: " + url);
        if (callback == null) {
            return;
        }
        runOnMainThread(() -> {
            callback.onStart();
            try {
                callback.onFailure(BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN, "请求地址无效");
            } finally {
                callback.onFinish();
            }
        });
    }

    private static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
