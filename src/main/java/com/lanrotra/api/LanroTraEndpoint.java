/*
 * Gives the app one shared client for the LanroTra API. The first getInstance call builds a
 * Retrofit proxy of LanroTraInterface on Constants.BASE_URL, with Gson parsing and RxJava 2 call
 * adapters, and every later call reuses it. Each public method forwards its arguments unchanged
 * and returns the interface's Observable, so no request is sent until a caller subscribes.
 */
package com.lanrotra.api;

import com.lanrotra.Constants;

import java.util.HashMap;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one client of the LanroTra API, over LanroTraInterface on Constants.BASE_URL.
 */
public class LanroTraEndpoint {

    private static LanroTraEndpoint instance;

    private final LanroTraInterface lanroTraInterface;

    private LanroTraEndpoint() {
        lanroTraInterface = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(LanroTraInterface.class);
    }

    /**
     * Synchronized so concurrent first calls still build only one instance.
     */
    public static synchronized LanroTraEndpoint getInstance() {
        if (instance == null) {
            instance = new LanroTraEndpoint();
        }
        return instance;
    }

    public Observable<ResponseModel> doLogin(String email, String password) {
        return lanroTraInterface.login(email, password);
    }

    public Observable<ResponseModel> doRegistration(String email, String password) {
        return lanroTraInterface.register(email, password);
    }

    public Observable<ResponseModel> doRegistrationWithSocial(String provider, String email, String socialId) {
        return lanroTraInterface.registerWithSocial(provider, email, socialId);
    }

    /**
     * The caller supplies the full url, and both this method and saveBranchAPI pass it straight
     * through.
     */
    public Observable<SubscribedResponseModel> checkSubscriptions(String url) {
        return lanroTraInterface.checkUserSubscriptions(url);
    }

    public Observable<ResponseBody> saveBranchAPI(String url, HashMap<String, String> body) {
        return lanroTraInterface.saveBranchAPI(url, body);
    }
}
