/*
 * Robolectric tests that drive the launcher and LoginActivity's Login and SignUp pages by clicking
 * real views, then check started intents, dialog texts, field errors, shared preferences and the
 * members stored by the backend server. Helpers at the top start the launcher, fetch a page
 * fragment, type into fields and read dialog texts, and fillSignUp drives the date picker and the
 * city sheet. Server replies arrive asynchronously, so each step that depends on them goes through
 * waitUntil before asserting. The sign-in tests call grantLocation first; the last test shows that
 * without the grant LoginActivity opens with a location explainer dialog.
 */
package com.fenradex.vouch365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenradex.vouch365.Common.CitySelectionBottomSheet;
import com.fenradex.vouch365.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StartAndSignInTest extends AppTestSupport {

    /**
     * Grants fine location to the application through its Robolectric shadow, so it must run
     * before the activity under test is built.
     */
    private void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Launcher -> tap a button -> the LoginActivity it starts. */
    private LoginActivity fromLauncher(int buttonId) {
        // setup() runs create, start and resume, so the launcher's buttons are laid out and
        // clickable.
        PreSkipActivity launcher = Robolectric.buildActivity(PreSkipActivity.class).setup().get();
        launcher.findViewById(buttonId).performClick();
        // The click only records a start request; follow is given the launcher and the class the
        // click is expected to open.
        LoginActivity login = follow(launcher, LoginActivity.class);
        // Runs the tasks the new activity posted to the main looper, so its pages and current tab
        // are in place before callers read them.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * The tests use index 0 for the Login page and 1 for the SignUp page; the cast holds only
     * while the adapter hands out fragments.
     */
    private static Fragment page(LoginActivity login, int index) {
        return (Fragment) login.viewPager.getAdapter().instantiateItem(login.viewPager, index);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no error is set, so callers can use assertNull as well as compare with a
     * literal.
     */
    private static String error(View root, int id) {
        CharSequence e = ((EditText) root.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * peek leaves the intent in place, so calling this twice, as waitUntil and the following line
     * do, returns the same intent.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /**
     * Reads from the newest dialog; throws NullPointerException if there is none or it lacks the
     * view.
     */
    private static String dialogText(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    /**
     * A real round trip: true only if the server answers exactly 200 to /api/user with this bearer
     * token.
     */
    private boolean serverAccepts(String token) throws Exception {
        Request request = new Request.Builder().url(System.getProperty("backend.url") + "/api/user")
                .header("Authorization", "Bearer " + token).build();
        // try-with-resources closes the response and frees its connection even when the assertion
        // path throws.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code() == 200;
        }
    }

    // The launcher's Login button opens LoginActivity on the Login tab; a seeded member
    // signs in and reaches the main screen with a working session.
    @Test
    public void memberSignsInAndReachesMainScreen() throws Exception {
        grantLocation();
        LoginActivity login = fromLauncher(R.id.btnLogin);
        // btnLogin opens the pager on index 0, the Login page.
        assertEquals(0, login.viewPager.getCurrentItem());
        View form = page(login, 0).getView();
        assertNotNull(form.findViewById(R.id.edtLoginEmail));
        type(form, R.id.edtLoginEmail, "demo@vouch365.example");
        type(form, R.id.edtLoginPassword, "secret123");
        form.findViewById(R.id.btnSignIn).performClick();

        // The sign-in reply is asynchronous, so the test polls until LoginActivity has asked to
        // start something.
        waitUntil("main screen", () -> started(login) != null);
        Intent main = started(login);
        assertEquals(SliderMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("home", main.getAction());
        assertEquals("demo@vouch365.example", main.getStringExtra("key_user_email"));
        // The seeded demo member's membership id arrives as the string "1".
        assertEquals("1", main.getStringExtra("membershipID"));
        assertTrue(login.isFinishing());
        // Proves the stored user_session is a token the server accepts, not just any saved string.
        assertTrue(serverAccepts(prefs().getString("user_session", "")));

        // Goes on into the main screen and checks that it stays open and that the email is saved
        // under user_email.
        SliderMainActivity home = follow(login, SliderMainActivity.class);
        assertFalse(home.isFinishing());
        assertEquals("demo@vouch365.example", prefs().getString("user_email", null));
    }

    // Sign-in's error paths: server message for a wrong password; local field errors send nothing.
    @Test
    public void signInRefusals() {
        grantLocation();
        LoginActivity login = fromLauncher(R.id.btnLogin);
        View form = page(login, 0).getView();

        type(form, R.id.edtLoginEmail, "demo@vouch365.example");
        type(form, R.id.edtLoginPassword, "wrong-password");
        form.findViewById(R.id.btnSignIn).performClick();
        // The wrong password is refused by the server, whose message appears in the alert.
        waitUntil("alert", () -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("These credentials do not match our records.", dialogText(R.id.txtmessage));
        // Dismisses the alert so the later check that latestDialog is closed means no newer alert
        // came.
        latestDialog().findViewById(R.id.btnOk).performClick();

        // An empty email is stopped locally with a field error.
        type(form, R.id.edtLoginEmail, "");
        form.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Email is required!", error(form, R.id.edtLoginEmail));
        // Without an "@" the address fails the format check even though the password is filled.
        type(form, R.id.edtLoginEmail, "demo.vouch365.example");
        type(form, R.id.edtLoginPassword, "secret123");
        form.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Email is not valid!", error(form, R.id.edtLoginEmail));
        // settle lets any pending work finish; a reply to a request would have raised a new alert,
        // so a closed dialog and no started activity show neither attempt reached the server.
        settle();
        assertFalse(latestDialog().isShowing());
        assertNull(started(login));
    }

    // Sign-in and password reset when the server answers with an error page that is not JSON or with no body at all:
    // the user is told the server's status instead of the app crashing.
    @Test
    public void signInAndResetTellServerErrorPages() throws Exception {
        grantLocation();
        LoginActivity login = fromLauncher(R.id.btnLogin);
        View form = page(login, 0).getView();
        type(form, R.id.edtLoginEmail, "demo@vouch365.example");
        type(form, R.id.edtLoginPassword, "secret123");

        // A 500 with an empty body: the expected message is the status's reason phrase.
        answerAll(500, "");
        form.findViewById(R.id.btnSignIn).performClick();
        waitUntil("alert", () -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("Internal Server Error", dialogText(R.id.txtmessage));
        latestDialog().findViewById(R.id.btnOk).performClick();

        // A 502 whose body is HTML rather than JSON; the alert still shows "Bad Gateway".
        answerAll(502, "<html><body>Bad Gateway</body></html>");
        form.findViewById(R.id.btnSignIn).performClick();
        waitUntil("alert", () -> latestDialog().isShowing());
        assertEquals("Bad Gateway", dialogText(R.id.txtmessage));
        latestDialog().findViewById(R.id.btnOk).performClick();
        // Password reset goes through the same 502 reply and is expected to report it the same
        // way.
        form.findViewById(R.id.txtForgotPassword).performClick();
        waitUntil("reset alert", () -> latestDialog().isShowing());
        assertEquals("Bad Gateway", dialogText(R.id.txtmessage));
        // None of the failed calls may move the user on.
        assertNull(started(login));
    }

    // Forgot password, known and unknown e-mail.
    @Test
    public void forgotPasswordShowsServerAnswer() {
        grantLocation();
        LoginActivity login = fromLauncher(R.id.btnLogin);
        View form = page(login, 0).getView();

        type(form, R.id.edtLoginEmail, "demo@vouch365.example");
        // The reset request uses the email typed into the Login page's email field.
        form.findViewById(R.id.txtForgotPassword).performClick();
        waitUntil("reset dialog", () -> latestDialog() != null && latestDialog().isShowing());
        // The known address is repeated in the reset dialog's description.
        assertEquals("A password reset link has been sent to demo@vouch365.example", dialogText(R.id.txtDesc));
        // Submit closes the reset dialog.
        latestDialog().findViewById(R.id.submit).performClick();
        assertFalse(latestDialog().isShowing());

        // For an unknown address the server's refusal shows in an error alert instead.
        type(form, R.id.edtLoginEmail, "nobody@vouch365.example");
        form.findViewById(R.id.txtForgotPassword).performClick();
        waitUntil("error alert", () -> latestDialog().isShowing());
        assertEquals("We can't find a user with that e-mail address.", dialogText(R.id.txtmessage));
    }

    /** Fills the sign-up form (date through its picker, city through the city sheet). */
    private void fillSignUp(LoginActivity login, View form, String email, String city) {
        type(form, R.id.txtFirstName, "Sara");
        type(form, R.id.txtLastName, "Khan");
        type(form, R.id.txtEmail, email);
        type(form, R.id.txtPassword, "secret456");
        type(form, R.id.txtConfirmPassword, "secret456");
        type(form, R.id.txtPhone, "03001234567");
        ((View) form.findViewById(R.id.radioFemale)).performClick();

        // Tapping the date field opens a DatePickerDialog, which becomes latestDialog.
        form.findViewById(R.id.dateOfbirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePicker months start at 0, so 1990, 0, 5 is 5 January 1990 and the field reads
        // "1990-01-05".
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted date-set callback before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-01-05", ((EditText) form.findViewById(R.id.dateOfbirth)).getText().toString());

        // The city sheet is a child fragment of the SignUp page, found by its class-name tag.
        form.findViewById(R.id.lytCitySpinner).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CitySelectionBottomSheet sheet = (CitySelectionBottomSheet) page(login, 1).getChildFragmentManager()
                .findFragmentByTag(CitySelectionBottomSheet.class.getName());
        RecyclerView list = sheet.getDialog().findViewById(R.id.rvCities);
        // The city rows load from the server, so the test waits until the list has laid out at
        // least one.
        waitUntil("cities", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // Only laid-out rows are scanned; a city that is not among them is never clicked, and
        // later assertions on the city fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.txtCityRow);
            if (row.getText().toString().equals(city)) {
                row.performClick();
            }
        }
        // Lets the sheet apply the picked city and close before the caller reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The launcher's Sign up button opens LoginActivity on the SignUp tab; sign-up with
    // a city from the sheet -> success dialog -> PreInstructionActivity -> main.
    @Test
    public void signUpCreatesMemberAndReachesMainScreen() {
        grantLocation();
        LoginActivity login = fromLauncher(R.id.btnSignUp);
        // btnSignUp opens the pager on index 1, the SignUp page.
        assertEquals(1, login.viewPager.getCurrentItem());
        View form = page(login, 1).getView();
        assertNotNull(form.findViewById(R.id.txtFirstName));
        fillSignUp(login, form, "sara@vouch365.example", "Lahore");
        // The picked city name shows in the form's city field.
        assertEquals("Lahore", ((TextView) form.findViewById(R.id.spinnerApplyFilterCity)).getText().toString());

        ((CheckBox) form.findViewById(R.id.chk_TermsAndCondition)).performClick();
        form.findViewById(R.id.lyRegister).performClick();
        // Waits for a dialog with abtnYes, so another alert cannot satisfy the wait.
        waitUntil("success dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.abtnYes) != null);
        assertEquals("Registration successful", dialogText(R.id.txtmessage));

        // Checks what the server stored: Lahore is city id 2, the picked date, and "female" from
        // the radio button.
        BackendServer.Member member = backend.memberByEmail("sara@vouch365.example");
        assertNotNull(member);
        assertEquals(2, member.city_id);
        assertEquals("1990-01-05", member.dob);
        assertEquals("female", member.gender);

        latestDialog().findViewById(R.id.abtnYes).performClick();
        // Confirming the success dialog leaves a non-empty session token in preferences.
        assertTrue(prefs().getString("user_session", "").length() > 0);
        PreInstructionActivity welcome = follow(login, PreInstructionActivity.class);
        assertEquals("home", welcome.getIntent().getAction());
        welcome.findViewById(R.id.btnContinue).performClick();
        Intent main = started(welcome);
        assertEquals(SliderMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("home", main.getAction());
        assertEquals("sara@vouch365.example", main.getStringExtra("key_user_email"));
        // key_city_id is the same 2 the server stored for Lahore, passed as a string.
        assertEquals("2", main.getStringExtra("key_city_id"));
        assertTrue(welcome.isFinishing());
    }

    // Sign-up's refusals: a taken e-mail gets the server's field error; an empty required field
    // keeps the terms box off and the form unsent.
    @Test
    public void signUpRefusals() {
        grantLocation();
        LoginActivity login = fromLauncher(R.id.btnSignUp);
        View form = page(login, 1).getView();
        fillSignUp(login, form, "friend@vouch365.example", "Karachi");
        CheckBox terms = form.findViewById(R.id.chk_TermsAndCondition);
        terms.performClick();
        form.findViewById(R.id.lyRegister).performClick();
        // A field error comes as a dialog with a title naming the field and the server's message.
        waitUntil("field error", () -> latestDialog().isShowing() && latestDialog().findViewById(R.id.txt_titlemsg) != null);
        assertEquals("Email Address", dialogText(R.id.txt_titlemsg));
        assertEquals("The email has already been taken.", dialogText(R.id.txtmessage));
        latestDialog().findViewById(R.id.btnOk).performClick();

        type(form, R.id.txtEmail, "new@vouch365.example");
        type(form, R.id.txtPhone, "");
        // Unchecking first means performClick would turn the box on if the form allowed it.
        terms.setChecked(false);
        terms.performClick();
        // With the phone empty the box stays off and the phone field gets its required error.
        assertFalse(terms.isChecked());
        assertEquals("Phone Number is required!", error(form, R.id.txtPhone));
        // Registering with the terms box off shows the license acceptance message.
        form.findViewById(R.id.lyRegister).performClick();
        assertEquals(login.getString(R.string.LicenseAcceptenace), dialogText(R.id.lblMessage));
        // Even after pending work settles, no member with the new email exists, so nothing was
        // sent.
        settle();
        assertNull(backend.memberByEmail("new@vouch365.example"));
    }

    // Sign-up when the server fails: a refusal with a 2xx status, an error page that is not JSON, an
    // empty error body, an error without field errors, no answer at all. Each time the loader goes,
    // the user is told and may tap again.
    @Test
    public void signUpServerFailuresFreeTheForm() throws Exception {
        grantLocation();
        LoginActivity login = fromLauncher(R.id.btnSignUp);
        View form = page(login, 1).getView();
        fillSignUp(login, form, "sara@vouch365.example", "Lahore");
        ((CheckBox) form.findViewById(R.id.chk_TermsAndCondition)).performClick();
        View loader = form.findViewById(R.id.lytLoader);
        View register = form.findViewById(R.id.lyRegister);

        // Each row is status, body, expected message: a JSON refusal under 200, an HTML 502, an
        // empty 500, and a JSON 500 whose message is shown as is.
        String[][] replies = {{"200", "{\"status\":false,\"message\":\"Registration is closed.\"}", "Registration is closed."},
                {"502", "<html><body>Bad Gateway</body></html>", "Bad Gateway"}, {"500", "", "Internal Server Error"},
                {"500", "{\"status\":false,\"message\":\"Server Error\"}", "Server Error"}};
        for (String[] reply : replies) {
            answerAll(Integer.parseInt(reply[0]), reply[1]);
            register.performClick();
            // The loader shows as soon as the request starts, before any reply.
            assertEquals(View.VISIBLE, loader.getVisibility());
            // Freed means the loader is gone and the register button is enabled again, so the next
            // loop pass can tap it.
            waitUntil("form freed", () -> loader.getVisibility() == View.GONE && register.isEnabled());
            assertEquals(reply[2], dialogText(R.id.txtmessage));
            latestDialog().findViewById(R.id.btnOk).performClick();
        }
        // After canned replies stop, the next tap gets no answer and is told the connection is
        // off.
        stopCanned();
        register.performClick();
        waitUntil("form freed", () -> loader.getVisibility() == View.GONE && register.isEnabled());
        assertEquals("Internet Connection is disable", shadowOf((AlertDialog) latestDialog()).getMessage().toString());
    }

    // The location explainer, its request, and a refusal that silences it.
    @Test
    public void locationExplainerAsksOnceAndRespectsRefusal() {
        // No location grant here, so LoginActivity opens the explainer dialog on setup.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog explainer = latestDialog();
        assertTrue(explainer.isShowing());
        explainer.findViewById(R.id.btnUnderstand).performClick();
        assertFalse(explainer.isShowing());
        // Confirming the explainer requests fine location with request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // Delivers a denial with the same request code.
        login.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The default of true makes a missing key fail, so the denial must store false.
        assertFalse(prefs().getBoolean("is_location_enabled", true));

        // A second LoginActivity must not show the explainer again: the count of shown dialogs
        // stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
