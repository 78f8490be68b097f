/*
 * Signs a user in with email and password, Google or Facebook, then checks whether the account has
 * a subscription and closes the host activity with RESULT_OK. The login calls run on the io
 * scheduler and answer on the main thread. A successful answer saves the user and session in
 * PrefManager, passes the numeric user id to the purchase setup and starts the subscription check.
 * The progress overlay on LoginRegisterActivity shows while requests run and hides when the chain
 * ends in an answer, a failure or an error. Facebook login works by clicking the SDK's
 * LoginButton, and both Facebook and Google results come back through onActivityResult.
 */
package com.lanrotra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanrotra.Constants;
import com.lanrotra.FacebookConnector;
import com.lanrotra.LoginRegisterActivity;
import com.lanrotra.PrefManager;
import com.lanrotra.R;
import com.lanrotra.api.LanroTraEndpoint;
import com.lanrotra.api.ResponseModel;
import com.lanrotra.api.SubscribedResponseModel;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LoginFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    EditText edtEmailAddress, edtPassword;
    TextView btnSignIn, btnGoogle, btnFacebook;
    PrefManager prefManager;
    /**
     * Trimmed form values, set on each sign-in click and read by callApiForLogin.
     */
    String email, password;

    public LoginButton loginButton;
    FacebookConnector facebookConnector;
    private GoogleSignInClient mGoogleSignInClient;
    // The requests in flight, dropped when the fragment goes so that no answer reaches a detached fragment.
    final CompositeDisposable disposables = new CompositeDisposable();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login, container, false);
        prefManager = new PrefManager(getActivity());
        // The Google client asks for the email, which handleSignInResult sends to the server along
        // with the account id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        initViews();
        // FacebookConnector is given this fragment; its callback manager receives results in
        // onActivityResult.
        facebookConnector = new FacebookConnector(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    public void initViews() {
        // The sign-in button is looked up under the btnSignUp id, which onClick also switches on.
        btnSignIn = rootView.findViewById(R.id.btnSignUp);
        edtEmailAddress = rootView.findViewById(R.id.edtEmailAddress);
        edtPassword = rootView.findViewById(R.id.edtPassword);
        btnGoogle = rootView.findViewById(R.id.btnGoogle);
        btnFacebook = rootView.findViewById(R.id.btnFacebook);
        loginButton = rootView.findViewById(R.id.loginButton);

        btnSignIn.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp:
                // The email is checked before the password. If both fields hold only spaces,
                // trimming leaves both empty, so the email message shows and that field gets
                // focus.
                email = edtEmailAddress.getText().toString().trim();
                password = edtPassword.getText().toString().trim();
                if (email.length() == 0) {
                    Toast.makeText(getActivity(), R.string.please_enter_email, Toast.LENGTH_LONG).show();
                    edtEmailAddress.requestFocus();
                    return;
                } else if (password.length() == 0) {
                    Toast.makeText(getActivity(), R.string.please_enter_password, Toast.LENGTH_LONG).show();
                    edtPassword.requestFocus();
                    return;
                }
                callApiForLogin();
                break;
            case R.id.btnGoogle:
                if (Constants.checkInternetConnection(getActivity())) {
                    loginWithGoogle();
                } else {
                    Constants.showAlert(getActivity(), getString(R.string.check_internet_connection));
                }
                break;
            case R.id.btnFacebook:
                // The visible Facebook button only forwards a click to the SDK's LoginButton, and
                // only when a connection is available.
                if (Constants.checkInternetConnection(getActivity()))
                    loginButton.performClick();
                else
                    Constants.showAlert(getActivity(), getString(R.string.check_internet_connection));
                break;
        }
    }

    public void callApiForLogin() {
        if (Constants.checkInternetConnection(getActivity())) {
            // frameProgress is static on the activity, so this fragment shows and hides a view it
            // shares with the activity.
            LoginRegisterActivity.frameProgress.setVisibility(View.VISIBLE);
            // subscribeOn puts the request on the io scheduler wherever it sits in the chain.
            // observeOn delivers the answer on the main thread, where views can be touched.
            LanroTraEndpoint.getInstance()
                    .doLogin(email, password)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ResponseModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(ResponseModel value) {
                            Log.e("response ", "response success");
                            LoginRegisterActivity.frameProgress.setVisibility(View.GONE);
                            if (value.success) {
                                prefManager.setUser(value.data);
                                prefManager.saveSessionId(value.session_id);
                                // data.id must hold a decimal integer string for Integer.parseInt.
                                Constants.configureUserIdToPurchase(getActivity(), Integer.parseInt(value.data.id));
                                // The overlay was just hidden; checkForOtherSubscription shows it
                                // again for the second request.
                                checkForOtherSubscription();
                            } else {
                                Constants.showAlert(getActivity(), value.msg);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoginRegisterActivity.frameProgress.setVisibility(View.GONE);
                            e.printStackTrace();
                            // Any failure, including a server error, is reported as a connection
                            // problem.
                            Constants.showAlert(getActivity(), getString(R.string.check_internet_connection));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            Constants.showAlert(getActivity(), getString(R.string.check_internet_connection));
        }
    }

    void checkForOtherSubscription() {
        LoginRegisterActivity.frameProgress.setVisibility(View.VISIBLE);
        // The user id comes from the user saved by the login answer, so this must run after
        // setUser.
        String url = "https://shop.example/color_dolls/v1/api/getsubscription" + "?userID=" + prefManager.getUser().id;
        LanroTraEndpoint.getInstance()
                .checkSubscriptions(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubscribedResponseModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SubscribedResponseModel value) {
                        // Only a subscribed value of exactly 1 marks the app as purchased; 0 or
                        // any other number stores false.
                        prefManager.setIsAppPurchased(value.getSubscribed() == 1);
                        LoginRegisterActivity.frameProgress.setVisibility(View.GONE);
                        // RESULT_OK goes back to the activity that started this one, which then
                        // finishes.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error here only hides the overlay. The user and session are already
                        // saved, but this screen stays open with no message.
                        LoginRegisterActivity.frameProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        LoginRegisterActivity.frameProgress.setVisibility(View.GONE);
                    }
                });
    }

    private void loginWithGoogle() {
        if (Constants.checkInternetConnection(getActivity())) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, Constants.GOOGLE_SIGN_IN_CODE);
        } else {
            Constants.showAlert(getActivity(), getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, since its login also returns
        // through this method. Google results are then picked out by request code.
        if (facebookConnector != null) {
            facebookConnector.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == Constants.GOOGLE_SIGN_IN_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        try {
            // getResult throws ApiException when sign-in failed; the exception is only logged and
            // no server call follows.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // A null account sends nothing to the server.
            if (account != null) {
                String email = account.getEmail();
                String id = account.getId();
                Log.e("Email - ID ", email + " => " + id);
                callApiForLoginWithSocial("google", email, id);
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("", "signInResult:failed code=" + e.getStatusCode());
            e.printStackTrace();
        }
    }

    public void callApiForLoginWithSocial(String type, String email, String id) {
        // Unlike email login, nothing is shown when offline; loginWithGoogle has already checked
        // the connection before starting.
        if (Constants.checkInternetConnection(getActivity())) {
            LoginRegisterActivity.frameProgress.setVisibility(View.VISIBLE);

            LanroTraEndpoint.getInstance()
                    .doRegistrationWithSocial(type, email, id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ResponseModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(ResponseModel value) {
                            // On success the overlay stays visible, because
                            // checkForOtherSubscription hides it when its own request ends.
                            if (value.success) {
                                prefManager.setUser(value.data);
                                prefManager.saveSessionId(value.session_id);
                                Constants.configureUserIdToPurchase(getActivity(), Integer.parseInt(value.data.id));
                                checkForOtherSubscription();
                            } else {
                                LoginRegisterActivity.frameProgress.setVisibility(View.GONE);
                                Constants.showAlert(getActivity(), value.msg);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LoginRegisterActivity.frameProgress.setVisibility(View.GONE);
                            Constants.showAlert(getActivity(), getString(R.string.check_internet_connection));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

}
