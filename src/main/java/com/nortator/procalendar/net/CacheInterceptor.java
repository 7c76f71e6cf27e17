/*
 * Caches JSON responses on disk for requests marked with a cache duration, and replays them when
 * the network call fails. A request without the marker passes through untouched. A marked request
 * loses the marker, is keyed by the MD5 of its clean URL, and its successful body is written to a
 * file named by that key. If the call throws, a file younger than the duration is returned as a
 * 200 response instead.
 */
package com.nortator.procalendar.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * 接口缓存: 请求带有 ConstantApi.withCacheControl 给出的时长(参数 MAX_AGE_PARAM, 秒)时, 去掉该参数,
 * 应答标上 max-age 并存入缓存目录 procalendar(CacheUtils.clearCache 清理的目录); 网络不通时用未过期的那份应答.
 */
public class CacheInterceptor implements Interceptor {

    /** 请求里的缓存时长参数, 发出前去掉 */
    public static final String MAX_AGE_PARAM = "_cache_max_age";

    /**
     * Only the path is built here; the directory is created on the first write.
     */
    private final File cacheDir;

    public CacheInterceptor(Context context) {
        cacheDir = new File(context.getCacheDir(), "procalendar");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String maxAge = request.url().queryParameter(MAX_AGE_PARAM);
        if (maxAge == null) {
            // Unmarked requests go straight to the network.
            return chain.proceed(request);
        }
        int seconds;
        try {
            seconds = Integer.parseInt(maxAge);
        } catch (NumberFormatException e) {
            // A value that is not a whole number becomes 0, which turns off both storing and
            // replay.
            seconds = 0;
        }
        // The marker is removed before sending and before the key is computed, so the server never
        // sees it and the same URL maps to one file whatever duration was asked for.
        HttpUrl url = request.url().newBuilder().removeAllQueryParameters(MAX_AGE_PARAM).build();
        request = request.newBuilder().url(url).build();
        File file = new File(cacheDir, ByteString.encodeUtf8(url.toString()).md5().hex());

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // Replay happens only when the network call throws and the file is younger than the
            // duration. For example, with seconds 600 a file written 5 minutes ago is served, but
            // one written 11 minutes ago is not and the error is rethrown.
            if (file.isFile() && System.currentTimeMillis() - file.lastModified() < seconds * 1000L) {
                BufferedSource source = Okio.buffer(Okio.source(file));
                try {
                    return new Response.Builder()
                            .request(request)
                            .protocol(Protocol.HTTP_1_1)
                            .code(200)
                            .message("OK")
                            .header("Cache-Control", "public, max-age=" + seconds)
                            .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), source.readUtf8()))
                            .build();
                } finally {
                    source.close();
                }
            }
            // With no usable copy, the original network error reaches the caller.
            throw e;
        }
        // Error responses, empty bodies and durations of 0 or less are passed on without being
        // cached.
        if (!response.isSuccessful() || response.body() == null || seconds <= 0) {
            return response;
        }
        MediaType contentType = response.body().contentType();
        // string() consumes the body, so a new body is built from this text for the returned
        // response.
        String body = response.body().string();
        // If the directory cannot be made, writing is skipped but the response is still returned.
        if (cacheDir.isDirectory() || cacheDir.mkdirs()) {
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            try {
                sink.writeUtf8(body);
            } finally {
                sink.close();
            }
        }
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + seconds)
                .body(ResponseBody.create(contentType, body))
                .build();
    }
}
