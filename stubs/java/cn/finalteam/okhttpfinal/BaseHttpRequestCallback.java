// Stand-in for OkHttpFinal's BaseHttpRequestCallback (cn.finalteam.okhttpfinal): the base of every callback handed
// to HttpRequest. Runs on the main thread: onStart, then onSuccess or onFailure, then onFinish. The body is handed
// on as T: String as it came, fastjson JSONObject/JSONArray, or any other type fastjson can map to.
package cn.finalteam.okhttpfinal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class BaseHttpRequestCallback<T> {

    /** The server answered with an empty body. */
    public static final int ERROR_RESPONSE_NULL = 1001;
    /** The body could not be turned into T. */
    public static final int ERROR_RESPONSE_JSON_EXCEPTION = 1002;
    /** The request failed (no connection, bad address ...). */
    public static final int ERROR_RESPONSE_UNKNOWN = 1003;
    /** The request ran out of time. */
    public static final int ERROR_RESPONSE_TIMEOUT = 1004;

    public BaseHttpRequestCallback() {
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onFailure(int errorCode, String msg) {
    }

    public void onSuccess(Headers headers, T t) {
        onSuccess(t);
    }

    public void onSuccess(T t) {
    }

    /** Turns the body into T and hands it to onSuccess, or reports a failure when it cannot. */
    @SuppressWarnings("unchecked")
    void deliver(Headers headers, String body) {
        Type type = resultType();
        if (type == String.class || type == Object.class) {
            onSuccess(headers, (T) body);
            return;
        }
        if (body == null || body.trim().isEmpty()) {
            onFailure(ERROR_RESPONSE_NULL, "服务器返回数据为空");
            return;
        }
        T result;
        try {
            if (type == JSONObject.class) {
                result = (T) JSON.parseObject(body);
            } else if (type == JSONArray.class) {
                result = (T) JSON.parseArray(body);
            } else {
                result = JSON.parseObject(body, type);
            }
        } catch (RuntimeException e) {
            onFailure(ERROR_RESPONSE_JSON_EXCEPTION, "数据解析失败");
            return;
        }
        if (result == null) {
            onFailure(ERROR_RESPONSE_JSON_EXCEPTION, "数据解析失败");
            return;
        }
        onSuccess(headers, result);
    }

    /** The type bound to T by the subclass chain; String when it is left open. */
    private Type resultType() {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Class<?> c = getClass();
        while (c != null && c != BaseHttpRequestCallback.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) sup;
                Class<?> raw = (Class<?>) p.getRawType();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                Type[] args = p.getActualTypeArguments();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    Type arg = args[i];
                    if (arg instanceof TypeVariable && bound.containsKey(arg)) {
                        arg = bound.get(arg);
                    }
                    bound.put(vars[i], arg);
                }
                c = raw;
            } else {
                c = (Class<?>) sup;
            }
        }
        Type t = bound.get(BaseHttpRequestCallback.class.getTypeParameters()[0]);
        if (t instanceof WildcardType) {
            t = ((WildcardType) t).getUpperBounds()[0];
        }
        if (t == null || t instanceof TypeVariable) {
            return String.class;
        }
        return t;
    }
}
