/*
 * Connects a login or register fragment's Facebook button to a login flow and hands the result
 * back to that fragment. The constructor sets the email permission and registers a callback with
 * callbackManager; on success a Graph "me" request fetches the profile, and its id and email go to
 * the fragment's callApiForLoginWithSocial with "facebook" as the provider. The host fragment's
 * loginButton must exist before construction, and the fragment stays referenced until the reply
 * arrives.
 */
package com.lanrotra;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanrotra.fragment.LoginFragment;
import com.lanrotra.fragment.RegisterFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookConnector {

    private Fragment myFragment;
    /**
     * Public so the hosting screen can pass activity results to it; the button's callback fires
     * only once those results reach this manager.
     */
    public CallbackManager callbackManager = CallbackManager.Factory.create();
    private static final String EMAIL = "email";

    public FacebookConnector(Fragment hostFragment) {
        FacebookCallback<LoginResult> callback = getFacebookCallBack();
        // Only RegisterFragment and LoginFragment get the button set up; any other fragment is
        // stored, but no login callback is registered for it.
        if (hostFragment instanceof RegisterFragment) {
            final RegisterFragment fragment = (RegisterFragment) hostFragment;
            fragment.loginButton.setPermissions(Arrays.asList(EMAIL));
            fragment.loginButton.registerCallback(callbackManager, callback);
        } else if (hostFragment instanceof LoginFragment) {
            final LoginFragment fragment = (LoginFragment) hostFragment;
            fragment.loginButton.setPermissions(Arrays.asList(EMAIL));
            fragment.loginButton.registerCallback(callbackManager, callback);
        }
        myFragment = hostFragment;
    }

    /**
     * Cancellation is ignored and errors are only logged, so only a successful login goes on to
     * the profile request.
     */
    private FacebookCallback<LoginResult> getFacebookCallBack() {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                successfulFbLogin(loginResult);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
            }
        };
    }


    private void successfulFbLogin(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, final GraphResponse response) {
                        // An error answer has no JSON object, and no social login is made from it.
                        if (response != null && response.getJSONObject() != null) {
                            // Both default to empty strings, so a profile lacking an email field
                            // still reaches the fragment, with email passed as an empty string.
                            String email="";
                            String id="";
                            try {
                                JSONObject data = response.getJSONObject();
                                if (data.has("id")) {
                                    id = data.getString("id");
                                }

                                if (data.has("email")) {
                                    email = data.getString("email");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (myFragment != null) {
                                if (myFragment instanceof RegisterFragment) {
                                    ((RegisterFragment) myFragment).callApiForLoginWithSocial("facebook",email,id);
                                } else if (myFragment instanceof LoginFragment) {
                                    ((LoginFragment) myFragment).callApiForLoginWithSocial("facebook",email,id);
                                }
                            }
                        }
                    }
                });
        Bundle bundle = new Bundle();
        // Asks for names and gender as well, though only id and email are read from the reply.
        bundle.putString("fields", "id, email, first_name,last_name, gender");
        request.setParameters(bundle);
        request.executeAsync();
    }
}
