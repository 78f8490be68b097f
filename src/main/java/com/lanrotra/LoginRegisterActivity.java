/*
 * Shows either the login or the sign-up fragment in one container, starting with login. A
 * two-button radio group swaps the fragment and restyles both buttons. The toolbar shows only its
 * back text, which closes the screen. Activity results are passed on to whichever fragment is
 * currently shown.
 */
package com.lanrotra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lanrotra.fragment.LoginFragment;
import com.lanrotra.fragment.RegisterFragment;

public class LoginRegisterActivity extends FragmentActivity implements  View.OnClickListener{
    TextView toolbarTxtLogin,toolbarTxtBack,toolbarTxtLogout;
    ImageView toolbarImgSetting;
    /**
     * Static, so it can be reached without an instance of this activity; it holds the progress
     * view of the most recently created instance.
     */
    public static FrameLayout frameProgress;
    boolean isFromWebview=false;
    String redirectURL="";
PrefManager prefManager;
    RadioGroup rgLoginSignup;
    RadioButton rbLogin, rbSignup;
    FrameLayout frameLoginSignup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_login_registration);
        initView();
        // Both extras come from the launching intent; getStringExtra gives null when no redirect
        // URL was sent, replacing the empty default.
        isFromWebview = getIntent().getBooleanExtra("isFromWebview", false);
        redirectURL = getIntent().getStringExtra("redirectURL");
        // The login fragment is shown before the listener is attached, so it does not depend on a
        // checked-change event. This also runs on every recreation, replacing whatever fragment
        // was restored.
        replaceLoginFragment();

        // The checked button gets red text on a white background, the other gets the gray bordered
        // background and tab text color, and the container switches to match.
        rgLoginSignup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rbLogin) {
                    rbLogin.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.loginsignup_red_texcolor));
                    rbLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    rbSignup.setBackgroundResource(R.drawable.gray_backgound_with_border);
                    rbSignup.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.login_signuptab_textcolor));
                    replaceLoginFragment();
                } else if (i == R.id.rbSignup) {
                    rbSignup.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.loginsignup_red_texcolor));
                    rbSignup.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    rbLogin.setBackgroundResource(R.drawable.gray_backgound_with_border);
                    rbLogin.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.login_signuptab_textcolor));
                    replaceSignupFragment();
                }
            }
        });
    }

    /**
     * commitAllowingStateLoss does not throw after the activity state is saved, but such a
     * replacement can be lost if the activity is later restored.
     */
    private void replaceSignupFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLoginSignup, new RegisterFragment()).commitAllowingStateLoss(); // replace fragment using fragment manager

    }

    private void replaceLoginFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLoginSignup, new LoginFragment()).commitAllowingStateLoss();

    }
    /**
     * Must run before the listener in onCreate is set, since it assigns rgLoginSignup and both
     * buttons. It also hides login and settings in the toolbar and wires only the back text to
     * onClick.
     */
    private void initView() {
        toolbarTxtLogin = findViewById(R.id.txtLogin);
        toolbarTxtBack = findViewById(R.id.txtBack);
        toolbarImgSetting = findViewById(R.id.imgSetting);
        frameProgress = findViewById(R.id.frameProgress);
        frameLoginSignup = findViewById(R.id.frameLoginSignup);
        rgLoginSignup = findViewById(R.id.radioGroup);
        rbLogin = findViewById(R.id.rbLogin);
        rbSignup = findViewById(R.id.rbSignup);
        toolbarTxtLogin.setVisibility(View.GONE);
        toolbarTxtBack.setVisibility(View.VISIBLE);
        toolbarImgSetting.setVisibility(View.GONE);

        toolbarTxtBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.txtBack){
            finish();
        }
    }
    /**
     * The container holds one fragment at a time, so at most one of the two checks matches, and
     * that fragment receives the request code, result code and intent unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getSupportFragmentManager().findFragmentById(R.id.frameLoginSignup) instanceof RegisterFragment) {
            RegisterFragment registerFragment = (RegisterFragment) getSupportFragmentManager().findFragmentById(R.id.frameLoginSignup);
            registerFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.frameLoginSignup) instanceof LoginFragment) {
            LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.frameLoginSignup);
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
