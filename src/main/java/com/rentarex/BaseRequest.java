/*
 * Base for API request classes: it builds one Retrofit client shared by all subclasses, attaches
 * process-wide headers to every request, and turns responses into CallBack results. A subclass
 * creates a Call from getRetrofit() and passes it to enqueue. enqueue maps HTTP errors, the
 * envelope status and timeouts onto onFailure or onResponse. The client is rebuilt against HOST on
 * first use and whenever needChange is true. TLS uses the platform's default trust managers.
 */
package com.rentarex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.brironex.MainApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public abstract class BaseRequest {
    protected String mTag;//保存请求的tag
    public static String HOST = "https://api.service.example";
    protected static Retrofit retrofit;
    /**
     * Starts true so the first getRetrofit builds the client; setting it to true after changing
     * HOST forces a rebuild on the next call.
     */
    public static boolean needChange = true;
    /**
     * Read by the interceptor on each request, so headers added or removed later also apply to
     * calls made by a client that is already built.
     */
    private static Map<String, String> mHeader = Collections.synchronizedMap(new HashMap<String, String>());

    public static void addHeader(String key, String value) {
        mHeader.put(key, value);
    }

    public static void removeHeader(String key) {
        mHeader.remove(key);
    }

    public abstract boolean isExecuted();

    /**
     * Returns the shared static client, building it from HOST when it is missing or flagged for
     * change.
     */
    protected Retrofit getRetrofit() {
        if (retrofit == null || needChange) {
            retrofit = getRetrofit(HOST);
            needChange = false;
        }
        return retrofit;
    }

    protected Retrofit getRetrofit(String host) {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                // Iterating a synchronized map requires holding its lock; otherwise a concurrent
                // addHeader could throw ConcurrentModificationException.
                synchronized (mHeader) {
                    for (Map.Entry<String, String> entry : mHeader.entrySet()) {
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                // Rebuilding with the original method and body keeps POST and PUT payloads
                // unchanged, so only headers are added.
                Request request = requestBuilder.method(original.method(), original.body()).build();
                return chain.proceed(request);
            }
        });
        onHttpCertificates(okHttpClient);
        OkHttpClient client = okHttpClient.build();
        return new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(client)
                .build();
    }

    //发起请求
    protected <T> void enqueue(Call<BaseBean<T>> call, @NonNull final BaseRequest.CallBack<T> callBack) {
        call.enqueue(new Callback<BaseBean<T>>() {
            int reCallTime = 0;

            @Override
            public void onResponse(Call<BaseBean<T>> call, retrofit2.Response<BaseBean<T>> response) {
                // For a 500 the error body is parsed as JSON; its tips field becomes the error
                // message, or the raw body is used if tips is absent.
                if (response.code() == 500) {
                    try {
                        // the error body can only be read once
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        if (jsonObject.has("tips")) {
                            callBack.onFailure(new Throwable(jsonObject.getString("tips")));
                        } else {
                            callBack.onFailure(new Throwable(errorBody));
                        }
                    } catch (JSONException e) {
                        callBack.onFailure(e);
                        e.printStackTrace();
                    } catch (IOException e) {
                        callBack.onFailure(e);
                        e.printStackTrace();
                    }
                    return;
                }
                // Any other status that is not 200, including 201 or 204, is a failure; if the
                // error body has no parseable tips, the HTTP status message is used instead.
                if (response.code() != 200) {
                    try {
                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response.errorBody().string());
                        callBack.onFailure(new Throwable(jsonObject.getString("tips")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure(new Throwable(response.raw().message()));
                    }
                    return;
                }
                BaseBean<T> baseBean = response.body();
                // A 200 response still fails unless the envelope's status is true; in that case
                // the envelope's tips text is reported.
                if (baseBean != null) {
                    if (baseBean.isStatus()) {
                        // A CallBack2 receives both onResponse overloads in order: first the data
                        // alone, then the data with the whole envelope.
                        if (callBack instanceof CallBack2) {
                            ((CallBack2<T>) callBack).onResponse(baseBean.getData());
                            ((CallBack2<T>) callBack).onResponse(baseBean.getData(), baseBean);
                        } else
                            callBack.onResponse(baseBean.getData());
                    } else {
                        callBack.onFailure(new Throwable(baseBean.getTips()));
                    }
                } else {
                    // An empty 200 body is reported with a fixed message.
                    callBack.onFailure(new Throwable("系统有误，请稍后重试"));
                }
            }

            @Override
            public void onFailure(Call<BaseBean<T>> call, Throwable t) {
                // On a timeout the call is retried only if some network is connected. The clone
                // re-enqueues this same callback, so the counter is shared across retries:
                // timeouts with counter 0 and 1 retry, and the third timeout reports an
                // UnknownHostException built from the call's description.
                if (t instanceof SocketTimeoutException) {
                    boolean isNetConnected = false;
                    ConnectivityManager manager = (ConnectivityManager) MainApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo[] networkInfoArray = manager.getAllNetworkInfo();
                    for (NetworkInfo info : networkInfoArray) {
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            isNetConnected = true;
                            break;
                        }
                    }
                    if (isNetConnected && reCallTime <= 1) {
                        reCallTime++;
                        call.clone().enqueue(this);
                        return;
                    } else {
                        callBack.onFailure(new UnknownHostException(call.toString()));
                        return;
                    }
                }
                // Cancelled calls end here silently, so cancel never triggers onFailure.
                if ("Socket closed".equals(t.getMessage()) || "Canceled".equals(t.getMessage()))
                    return;
                callBack.onFailure(t);
            }
        });
    }


    /**
     * Initializing the factory with a null KeyStore loads the platform's default trusted
     * certificates.
     */
    protected static TrustManager[] getTrustManagers() {

        // 创建 TrustManager
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        // null makes SSLContext fall back to the system trust managers
        return null;
    }

    /**
     * Installs a TLS SSLContext built from getTrustManagers into the builder before the client is
     * built.
     */
    private void onHttpCertificates(OkHttpClient.Builder okHttpClient) {
        TrustManager[] trustManagers = getTrustManagers();
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            sc.init(null, trustManagers, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // 通过 SSLContext 获取 SSLSocketFactory 对象
        okHttpClient.sslSocketFactory(sc.getSocketFactory());

    }

    public String getTag() {
        return mTag;
    }

    /**
     * Extends CallBack with an overload that also receives the BaseBean envelope; enqueue calls
     * both overloads on success.
     */
    public interface CallBack2<T> extends BaseRequest.CallBack<T> {
        void onFailure(@NonNull Throwable t);

        void onResponse(@NonNull T result);

        void onResponse(@NonNull T result, BaseBean<T> baseBean);
    }

    /**
     * 我的回调接口。自己实现
     */
    public interface CallBack<T> {
        void onFailure(@NonNull Throwable t);

        void onResponse(@NonNull T result);
    }

    public abstract void cancel();
}
