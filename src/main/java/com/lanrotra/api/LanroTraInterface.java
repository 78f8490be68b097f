package com.lanrotra.api;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LanroTraInterface {
    @GET("email_auth")
    Observable<ResponseModel> login(
            @Query("email") String email,
            @Query("password") String password);

    @GET("email_signup")
    Observable<ResponseModel> register(
            @Query("email") String email,
            @Query("password") String password);

    @GET("social_auth")
    Observable<ResponseModel> registerWithSocial(
            @Query("provider") String provider,
            @Query("email") String email,
            @Query("social_id") String social_id);

    @GET()
    Observable<SubscriptionCheckModel> checkUserSubscriptionStatus(@Url String facebook_id);

    @GET
    Observable<SubscribedResponseModel> checkUserSubscriptions(@Url String id);

    @POST
    Observable<ResponseBody> saveBranchAPI(@Url String id, @Body HashMap<String, String> body);

}
