/*
 * Declares the Retrofit endpoints for email login and signup, social sign-in, subscription status
 * lookups and a JSON post. Each call returns a cold RxJava Observable that sends the request only
 * when subscribed, then emits one parsed body or an error.
 */
package com.lanrotra.api;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LanroTraInterface {
    /**
     * Form-encoded, so the fields travel in the request body rather than the URL.
     */
    @FormUrlEncoded
    @POST("email_auth")
    Observable<ResponseModel> login(
            @Field("email") String email,
            @Field("password") String password);

    @FormUrlEncoded
    @POST("email_signup")
    Observable<ResponseModel> register(
            @Field("email") String email,
            @Field("password") String password);

    @GET("social_auth")
    Observable<ResponseModel> registerWithSocial(
            @Query("provider") String provider,
            @Query("email") String email,
            @Query("social_id") String social_id);

    @GET()
    Observable<SubscriptionCheckModel> checkUserSubscriptionStatus(@Url String url);

    @GET
    Observable<SubscribedResponseModel> checkUserSubscriptions(@Url String url);

    /**
     * The raw ResponseBody is returned unparsed, and the subscriber must read or close it to free
     * the connection.
     */
    @POST
    Observable<ResponseBody> saveBranchAPI(@Url String url, @Body HashMap<String, String> body);

}
