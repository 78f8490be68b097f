/*
 * Registers a user, either from the email, password and confirmation fields or through Google or
 * Facebook sign-in, and closes the host activity once the server accepts. onClick validates the
 * form or starts a social flow. Each route ends in an RxJava request to LanroTraEndpoint that runs
 * on the IO scheduler and reports on the main thread. Success stores the user and session in
 * PrefManager, sets the purchase user id and finishes the activity. Failure hides the progress
 * frame shared through LoginRegisterActivity and shows an alert. onCreateView must run first,
 * since it binds the views and creates prefManager and both sign-in clients.
 */
package com.lanrotra.fragment;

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

public class RegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * The Facebook login widget; btnFacebook forwards its taps here through performClick.
     */
    public LoginButton loginButton;
    TextView btnSignUp, btnGoogle, btnFacebook;
    EditText edtEmailAddress, edtPassword, edtConfirmPassword;

    /**
     * Filled from the trimmed field text on each sign-up tap and read later by
     * callApiForRegistration, so that method depends on onClick having set them.
     */
    String email, password, confirmPassword;
    public View rootView;
    PrefManager prefManager;

    private GoogleSignInClient mGoogleSignInClient;
    FacebookConnector facebookConnector;
    // The requests in flight, dropped when the fragment goes so that no answer reaches a detached fragment.
    final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_register, container, false);

        // Must exist before any response arrives, because both onNext handlers write the user and
        // session into it.
        prefManager = new PrefManager(getActivity());
        initView();

        // Kept in a field so that onActivityResult can reach its callbackManager.
        facebookConnector = new FacebookConnector(this);

        // Email is requested on top of the default scopes because handleSignInResult sends the
        // account email to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // A disposed CompositeDisposable also disposes anything added to it later, so a request
        // subscribed after this point is cancelled at once.
        disposables.dispose();
        super.onDestroy();
    }

    private void initView() {
        btnSignUp = rootView.findViewById(R.id.btnSignUp);
        edtEmailAddress = rootView.findViewById(R.id.edtEmailAddress);
        edtPassword = rootView.findViewById(R.id.edtPassword);
        edtConfirmPassword = rootView.findViewById(R.id.edtConfirmPassword);
        btnGoogle = rootView.findViewById(R.id.btnGoogle);
        btnFacebook = rootView.findViewById(R.id.btnFacebook);
        loginButton = rootView.findViewById(R.id.loginButton);

        // Only these three get this listener; loginButton keeps its own click handling.
        btnSignUp.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp:
                // Trimming means a field of only spaces counts as empty, and a password typed as "
                // abc123 " is sent as "abc123".
                email = edtEmailAddress.getText().toString().trim();
                password = edtPassword.getText().toString().trim();
                confirmPassword = edtConfirmPassword.getText().toString().trim();
                // Checks run in a fixed order and the first failure shows its toast and stops:
                // emptiness of each field (moving focus there), then length, email format and
                // finally the match. For example, password "abc" with confirmation "abd" reports
                // the 6-character rule, not the mismatch.
                if (email.length() == 0) {
                    Toast.makeText(getActivity(), R.string.please_enter_email, Toast.LENGTH_LONG).show();
                    edtEmailAddress.requestFocus();
                    return;
                }
                if (password.length() == 0) {
                    Toast.makeText(getActivity(), R.string.please_enter_password, Toast.LENGTH_LONG).show();
                    edtPassword.requestFocus();
                    return;
                }
                if (confirmPassword.length() == 0) {
                    Toast.makeText(getActivity(), R.string.please_enter_confirm_password, Toast.LENGTH_LONG).show();
                    edtConfirmPassword.requestFocus();
                    return;
                }
                // Counted after trimming, so "12345 " has length 5 and is rejected.
                if (password.length() < 6) {
                    Toast.makeText(getActivity(), R.string.pwd_must_be_6_character, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Constants.isValidEmailId(email)) {
                    Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_LONG).show();
                    return;
                }

                if (!confirmPassword.equals(password)) {
                    Toast.makeText(getActivity(), R.string.password_should_be_same, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    callApiForRegistration();
                    return;
                }
            case R.id.btnGoogle:
                if (Constants.checkInternetConnection(getActivity())) {
                    registerWithGoogle();
                } else {
                    Constants.showAlert(getActivity(), getString(R.string.check_internet_connection));
                }
                break;

            case R.id.btnFacebook:
                if (Constants.checkInternetConnection(getActivity())) {
                    // The widget runs the Facebook flow, and its answer comes back through
                    // onActivityResult into the connector's callbackManager.
                    loginButton.performClick();
                } else {
                    Constants.showAlert(getActivity(), getString(R.string.check_internet_connection));
                }
                break;
        }
    }

    private void callApiForRegistration() {
        if (Constants.checkInternetConnection(getActivity())) {
            // Shown before the request; only the failure paths hide it, because on success the
            // activity finishes anyway.
            LoginRegisterActivity.frameProgress.setVisibility(View.VISIBLE);
            // subscribeOn puts the request on the IO scheduler whatever its position in the chain;
            // observeOn delivers the callbacks on the main thread so they can touch views.
            LanroTraEndpoint.getInstance().doRegistration(email, password)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ResponseModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Registered so that onDestroy can cancel the request.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(ResponseModel model) {
                            // The id arrives as a string and must hold a decimal integer for
                            // Integer.parseInt to pass it to the purchase setup.
                            if (model.success) {
                                prefManager.setUser(model.data);
                                prefManager.saveSessionId(model.session_id);
                                Constants.configureUserIdToPurchase(getActivity(), Integer.parseInt(model.data.id));
                                // Finishing the host activity also removes this fragment, which is
                                // why the progress frame is not hidden here.
                                getActivity().finish();
                            } else {
                                LoginRegisterActivity.frameProgress.setVisibility(View.GONE);
                                Constants.showAlert(getActivity(), model.msg);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Every error, whether network or parsing, is shown to the user as the
                            // connection message.
                            e.printStackTrace();
                            LoginRegisterActivity.frameProgress.setVisibility(View.GONE);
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

    //region API LOGIN WITH GOOGLE
    private void registerWithGoogle() {
        if (Constants.checkInternetConnection(getActivity())) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // Started from the fragment rather than the activity, so the result returns to this
            // fragment's onActivityResult with GOOGLE_SIGN_IN_CODE.
            startActivityForResult(signInIntent, Constants.GOOGLE_SIGN_IN_CODE);
        } else {
            Constants.showAlert(getActivity(), getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on, whatever its request code, so the Facebook flow started
        // through loginButton receives its answer here.
        if (facebookConnector != null) {
            facebookConnector.callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == Constants.GOOGLE_SIGN_IN_CODE) {
            // A failed or cancelled sign-in is not thrown here; it surfaces when
            // handleSignInResult calls getResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult rethrows the task's ApiException, so a cancelled sign-in lands in the
            // catch with its status code and no request is sent.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                String personEmail = account.getEmail();
                String personId = account.getId();
                Log.e("Email - ID ", personEmail + " => " + personId);
                // The provider name "google", the account email and the account id are the
                // credentials sent to doRegistrationWithSocial.
                callApiForLoginWithSocial("google", personEmail, personId);
            }

        } catch (ApiException e) {
            Log.w("", "signInResult:failed code=" + e.getStatusCode());
            e.printStackTrace();
        }
    }

    /**
     * Handles the response exactly as callApiForRegistration does; with no connection it returns
     * without showing a message.
     */
    public void callApiForLoginWithSocial(String type, String email, String id) {
        if (Constants.checkInternetConnection(getActivity())) {
            LoginRegisterActivity.frameProgress.setVisibility(View.VISIBLE);
            // Same threading as the email route: the request runs on IO and results arrive on the
            // main thread.
            LanroTraEndpoint.getInstance().doRegistrationWithSocial(type, email, id)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ResponseModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(ResponseModel model) {
                            if (model.success) {
                                prefManager.setUser(model.data);
                                prefManager.saveSessionId(model.session_id);
                                Constants.configureUserIdToPurchase(getActivity(), Integer.parseInt(model.data.id));
                                // As in the email route, finishing the activity ends the flow, so
                                // the progress frame is left visible.
                                getActivity().finish();
                            } else {
                                LoginRegisterActivity.frameProgress.setVisibility(View.GONE);
                                Constants.showAlert(getActivity(), model.msg);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LoginRegisterActivity.frameProgress.setVisibility(View.GONE);
                            // Errors from the social request are reported with the same connection
                            // message as the email route.
                            Constants.showAlert(getActivity(), getString(R.string.check_internet_connection));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
    //endregion
}
