/*
 * Drives the login/register screen end to end against the server. It covers switching between the
 * two tabs, the toast each missing or bad field gives and the alert each server refusal gives. It
 * also checks what a successful email, sign-up or social login stores in PrefManager and returns
 * as the activity result. One test inspects the Retrofit requests through a recording interceptor,
 * and another checks that an answer arriving after the screen is destroyed is dropped. Most tests
 * reach the screen from MainActivity's Login control via openLogin.
 */
package com.lanrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.lanrotra.api.LanroTraEndpoint;
import com.lanrotra.api.LanroTraInterface;
import com.lanrotra.api.ResponseModel;
import com.lanrotra.fragment.LoginFragment;
import com.lanrotra.fragment.RegisterFragment;
import com.lanrotra.stubs.AppHost;
import com.revenuecat.purchases.PaidPurchases;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginRegisterActivityTest extends AppTestSupport {

    /**
     * Reaches the screen as a user does, from the main screen's Login control.
     */
    LoginRegisterActivity openLogin(boolean signUpTab) throws Exception {
        MainActivity main = mainScreen("Animals");
        main.findViewById(R.id.txtLogin).performClick();
        LoginRegisterActivity screen = AppHost.next(main);
        if (signUpTab) {
            screen.findViewById(R.id.rbSignup).performClick();
            // The short idle lets the sign-up fragment transaction complete.
            idle(10);
        }
        return screen;
    }

    /**
     * Whichever fragment sits in the frame shows which tab is active.
     */
    static Fragment shown(LoginRegisterActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.frameLoginSignup);
    }

    static void submit(LoginRegisterActivity screen) {
        screen.findViewById(R.id.btnSignUp).performClick();
    }

    /**
     * Reads the message of the most recent AlertDialog, where the screen shows server refusals.
     */
    static String alertText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void tabsSwitchBetweenLoginAndSignUpAndBackCloses() throws Exception {
        LoginRegisterActivity screen = openLogin(false);
        assertTrue(shown(screen) instanceof LoginFragment);
        screen.findViewById(R.id.rbSignup).performClick();
        idle(10);
        assertTrue(shown(screen) instanceof RegisterFragment);
        // The selected tab's text turns red and the other tab's text goes back to the tab colour.
        int red = ContextCompat.getColor(screen, R.color.loginsignup_red_texcolor);
        assertEquals(red, ((RadioButton) screen.findViewById(R.id.rbSignup)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(screen, R.color.login_signuptab_textcolor), ((RadioButton) screen.findViewById(R.id.rbLogin)).getCurrentTextColor());
        screen.findViewById(R.id.rbLogin).performClick();
        idle(10);
        assertTrue(shown(screen) instanceof LoginFragment);
        assertEquals(red, ((RadioButton) screen.findViewById(R.id.rbLogin)).getCurrentTextColor());
        // Back finishes the screen.
        screen.findViewById(R.id.txtBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emailLoginChecksFieldsShowsRefusalsAndStoresTheUser() throws Exception {
        LoginRegisterActivity screen = openLogin(false);
        // With every field empty, the email check comes first.
        submit(screen);
        assertEquals(screen.getString(R.string.please_enter_email), ShadowToast.getTextOfLatestToast());
        ResponseModel.Data account = newAccount("secret1");
        type(screen, R.id.edtEmailAddress, account.user_email);
        submit(screen);
        assertEquals(screen.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.edtPassword, "wrong12");
        submit(screen);
        // A wrong password passes the local checks, so the progress frame shows while the request
        // runs.
        assertEquals(View.VISIBLE, LoginRegisterActivity.frameProgress.getVisibility());
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alert carries the server's refusal, and the progress frame is hidden again
        // afterwards.
        assertEquals("Invalid email or password", alertText());
        assertEquals(View.GONE, LoginRegisterActivity.frameProgress.getVisibility());
        assertNull(prefManager.getUser());

        // Set to true beforehand, so the later assertFalse shows that this login clears the flag.
        prefManager.setIsAppPurchased(true);
        type(screen, R.id.edtPassword, "secret1");
        submit(screen);
        AppHost.runUntil(screen::isFinishing);
        assertEquals(account.id, prefManager.getUser().id);
        assertEquals(account.user_email, prefManager.getUser().user_email);
        assertFalse(prefManager.getSessionId().isEmpty());
        // PaidPurchases is identified with the logged-in account id.
        assertEquals(account.id, PaidPurchases.appUserId());
        assertFalse(prefManager.isAppPurchased());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void signUpChecksEachFieldThenRegisters() throws Exception {
        LoginRegisterActivity screen = openLogin(true);
        // Each row fills email, password and confirmation and names the toast expected; each row
        // breaks one rule. The value short has five characters, one under the six required.
        String[][] steps = {
                {"", "", "", screen.getString(R.string.please_enter_email)},
                {"new@mail.test", "", "", screen.getString(R.string.please_enter_password)},
                {"new@mail.test", "secret1", "", screen.getString(R.string.please_enter_confirm_password)},
                {"new@mail.test", "short", "short", screen.getString(R.string.pwd_must_be_6_character)},
                {"new-at-mail", "secret1", "secret1", screen.getString(R.string.invalid_email)},
                {"new@mail.test", "secret1", "secret2", screen.getString(R.string.password_should_be_same)}};
        for (String[] step : steps) {
            type(screen, R.id.edtEmailAddress, step[0]);
            type(screen, R.id.edtPassword, step[1]);
            type(screen, R.id.edtConfirmPassword, step[2]);
            submit(screen);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }

        // The password field still holds secret1 from the last row; matching the confirmation
        // leaves only the taken email to fail.
        String taken = newAccount("secret1").user_email;
        type(screen, R.id.edtEmailAddress, taken);
        type(screen, R.id.edtConfirmPassword, "secret1");
        submit(screen);
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This email is already registered", alertText());
        assertNull(prefManager.getUser());

        // A fresh random email with the same passwords registers and stores the user together with
        // a session.
        String email = "n" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
        type(screen, R.id.edtEmailAddress, email);
        submit(screen);
        AppHost.runUntil(screen::isFinishing);
        assertEquals(email, prefManager.getUser().user_email);
        assertFalse(prefManager.getSessionId().isEmpty());
    }

    @Test
    public void loginAndSignUpSendThePasswordInTheBodyAndTheAnswerSerializes() throws Exception {
        List<Request> sent = new ArrayList<>();
        // A private client whose interceptor records each request and answers success false
        // itself, so nothing reaches the network.
        LanroTraInterface api = new Retrofit.Builder().baseUrl(Constants.BASE_URL)
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    sent.add(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.get("application/json"), "{\"success\":false}")).build();
                }).build())
                .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(LanroTraInterface.class);
        api.login("u@mail.test", "secret1").blockingFirst();
        api.register("u@mail.test", "secret1").blockingFirst();
        for (Request request : sent) {
            assertEquals("POST", request.method());
            // The password must not appear in the URL, but must be in the form body as
            // password=secret1.
            assertFalse(request.url().toString().contains("secret1"));
            Buffer body = new Buffer();
            request.body().writeTo(body);
            assertTrue(body.readUtf8().contains("password=secret1"));
        }

        ResponseModel.Data account = newAccount("secret1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A real login answer goes through Java serialization and back; the account id must
        // survive the round trip.
        new ObjectOutputStream(bytes).writeObject(LanroTraEndpoint.getInstance().doLogin(account.user_email, "secret1").blockingFirst());
        ResponseModel copy = (ResponseModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(account.id, copy.data.id);
    }

    @Test
    public void leavingDuringSignUpDropsTheAnswer() throws Exception {
        // Built directly, without the main screen, so only this controller's lifecycle matters.
        ActivityController<LoginRegisterActivity> controller = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        LoginRegisterActivity screen = controller.get();
        screen.findViewById(R.id.rbSignup).performClick();
        idle(10);
        String email = "l" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
        type(screen, R.id.edtEmailAddress, email);
        type(screen, R.id.edtPassword, "secret1");
        type(screen, R.id.edtConfirmPassword, "secret1");
        submit(screen);
        // The server answers while the screen is still there; the user leaves before the answer is handled.
        for (int i = 0; i < 500 && !LanroTraEndpoint.getInstance().doLogin(email, "secret1").blockingFirst().success; i++) {
            Thread.sleep(20);
        }
        // A further 200 ms gives the sign-up answer time to come back before the screen is
        // destroyed.
        Thread.sleep(200);
        controller.pause().stop().destroy();
        idle(100);
        // No user may be stored once the destroyed screen's answer is handled.
        assertNull(prefManager.getUser());
    }

    /** Signs in on each tab with the result that the sign-in screen gives back. */
    void socialSignIn(int button, String action) throws Exception {
        // Both tabs are tried, clearing the stored user first so each pass must store it anew.
        for (boolean signUpTab : new boolean[]{false, true}) {
            prefManager.setUser(null);
            LoginRegisterActivity screen = openLogin(signUpTab);
            screen.findViewById(button).performClick();
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(action, started.intent.getAction());
            String email = "s" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
            // Feeds back the sign-in screen's result as success, with an email and an id derived
            // from it.
            shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("email", email).putExtra("id", "id-" + email));
            AppHost.runUntil(screen::isFinishing);
            assertEquals(email, prefManager.getUser().user_email);
            // The login tab finishes with RESULT_OK, the sign-up tab with RESULT_CANCELED.
            assertEquals(signUpTab ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(screen).getResultCode());
        }
    }

    @Test
    public void googleSignInOnBothTabsGoesThroughSocialAuth() throws Exception {
        socialSignIn(R.id.btnGoogle, GoogleSignInClient.ACTION_SIGN_IN);

        prefManager.setUser(null);
        LoginRegisterActivity screen = openLogin(false);
        screen.findViewById(R.id.btnGoogle).performClick();
        // A cancelled sign-in must leave the screen open and store nothing.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle(100);
        assertFalse(screen.isFinishing());
        assertNull(prefManager.getUser());
    }

    @Test
    public void facebookLoginOnBothTabsGoesThroughSocialAuth() throws Exception {
        // Same checks as Google sign-in, using LoginButton's login action.
        socialSignIn(R.id.btnFacebook, LoginButton.ACTION_LOGIN);
    }
}
