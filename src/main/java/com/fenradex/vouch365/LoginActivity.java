/*
 * Hosts the sign-in and registration screens as two ViewPager pages and sends login,
 * password-reset and FCM-token requests through Retrofit, handling each reply in an asynchronous
 * callback. onCreate reads the "isRegisterKey" extra before building the tabs, so the pager can
 * open straight on the registration page. A successful login stores the session token under
 * "user_session" and starts SliderMainActivity in a fresh task, passing the user's details as
 * string extras. Failed replies are parsed with Gson into EntrError for an alert, and transport
 * failures show a connection dialog. The activity also receives city picks from
 * CitySelectionBottomSheet and writes them into RegisterFragment's static city field.
 */
package com.fenradex.vouch365;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.fenradex.vouch365.Adapters.TabAdapter;
import com.fenradex.vouch365.Common.CitySelectionBottomSheet;
import com.fenradex.vouch365.Common.WebServiceFactory;
import com.fenradex.vouch365.Fragments.RegisterFragment;
import com.fenradex.vouch365.Fragments.SignInFragment;
import com.fenradex.vouch365.Interfaces.WebService;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrSessionData;
import com.fenradex.vouch365.Model.EntrUserData;
import com.fenradex.vouch365.fcm.MyFirebaseMessagingService;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements CityFilterData so that a city chosen in the bottom sheet reaches onSelected here.
 */
public class LoginActivity extends BaseCompatActivity implements CitySelectionBottomSheet.CityFilterData {

    private TabLayout tabLayout;
    public ViewPager viewPager;
    private TabAdapter tabAdapter;

    private EntrSessionData entrSessionData;
    private EntrUserData entrUserData;
    private EntrError entrError;

    private ImageView btnBack;

    public SharedPreferences preferences;

    private WebService mWebService;

    /**
     * Set by the first back press and cleared by a runnable posted 2000 ms later, so only a second
     * press within that window leaves the screen.
     */
    private boolean shouldExit;

    private Intent intent = null;
    private int service_call = 0;

    /**
     * Stays false unless the launching intent's extras contain "isRegisterKey"; true makes
     * setupTabsSlideView open page index 1.
     */
    private Boolean isRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // This one client serves all three network calls: login, password reset and FCM token.
        mWebService = WebServiceFactory.getInstance();

        deleteCache(this);

        LoginActivity.this.startService(new Intent(LoginActivity.this, MyFirebaseMessagingService.class));

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting PreSkipActivity keeps this screen off the back stack.
                startActivity(new Intent(LoginActivity.this, PreSkipActivity.class));
                finish();
            }
        });

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // getExtras() returns null when the intent carried no extras, so the read is guarded; a
        // missing key keeps the current value as the default.
        if (this.getIntent().getExtras() != null) {
            isRegister = this.getIntent().getExtras().getBoolean("isRegisterKey", isRegister);
        }

        // Must run after isRegister is read, because the initial page is chosen from it.
        setupTabsSlideView();
        // Sends whatever FCM token and session are in pref at this moment; either may still be an
        // empty string.
        setFCMTokken();
    }


    /**
     * The three tabs created here are replaced when setupWithViewPager later fills the TabLayout
     * from the adapter's page titles.
     */
    private void setupTablayout() {
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Add Tabs
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
    }

    public void setupTabsSlideView() {

        setupTablayout();

        viewPager = findViewById(R.id.pager);

        // The order of addFrag fixes the page indexes: 0 is SignInFragment and 1 is
        // RegisterFragment, which setCurrentItem(1) depends on.
        tabAdapter = new TabAdapter(getSupportFragmentManager());

        tabAdapter.addFrag(new SignInFragment(), "Login");
        tabAdapter.addFrag(new RegisterFragment(), "SignUp");

        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);

        if (isRegister) {
            viewPager.setCurrentItem(1);
        }
    }


    /**
     * Validates the fields and posts email and password to the login
     * endpoint. On success it stores the token and opens SliderMainActivity with the user's
     * details as string extras.
     */
    public boolean Login(EditText txtEmail, EditText txtPassword) {
        HashMap<String, Object> mMap = new HashMap<>();
        // On invalid input no request is made; validateFields has already put an error message on
        // the field that failed.
        if (!validateFields(txtEmail, txtPassword)) {
            return false;
        } else {

            mMap.put("email", txtEmail.getText().toString());
            mMap.put("password", txtPassword.getText().toString());

            Call<EntrSessionData> call = mWebService.getLoginData("https://backend.example/api/login/app", mMap);
            call.enqueue(new Callback<EntrSessionData>() {
                @Override
                public void onResponse(Call<EntrSessionData> call, final Response<EntrSessionData> response) {
                    // Retrofit leaves body() null for non-2xx responses, so that case goes to the
                    // errorBody branch below.
                    if (response.body() != null) {
                        entrSessionData = response.body();

                        // A body whose status is false ends the callback with no dialog and no
                        // navigation.
                        if (entrSessionData.isStatus()) {

                            // The WhatsApp link goes into pref and the token into preferences;
                            // ResetPassword and setFCMTokken both read "user_session" back from
                            // pref.
                            pref.edit().putString("whatsapp_link", entrSessionData.getData().getUser().getAppConstants().getWhatsapp_link()).apply();
                            preferences.edit().putString("user_session", entrSessionData.getData().getToken()).apply();

                            Intent intent = new Intent(LoginActivity.this, SliderMainActivity.class);
                            // The chained getters expect user, membership, city and app constants
                            // to be present in the reply, and a null anywhere throws inside the
                            // callback. String.valueOf turns a null leaf value, such as a missing
                            // avatar, into the text "null".
                            intent.putExtra("membershipID", String.valueOf(entrSessionData.getData().getUser().getMembership().getId()));
                            intent.putExtra("membershipName", String.valueOf(entrSessionData.getData().getUser().getMembership().getName()));
                            intent.putExtra("key_user_id", String.valueOf(entrSessionData.getData().getUser().getId()));
                            intent.putExtra("key_fname", String.valueOf(entrSessionData.getData().getUser().getFname()));
                            intent.putExtra("key_lname", String.valueOf(entrSessionData.getData().getUser().getLname()));
                            intent.putExtra("key_user_email", String.valueOf(entrSessionData.getData().getUser().getEmail()));
                            intent.putExtra("key_user_phone", String.valueOf(entrSessionData.getData().getUser().getPhone()));
                            // This value and the five popup keys below are fixed numbers (1, and 1
                            // to 5) that do not come from the server reply.
                            intent.putExtra("key_user_active", String.valueOf(1));
                            intent.putExtra("key_user_profile", String.valueOf(entrSessionData.getData().getUser().getAvatar()));
                            intent.putExtra("Notics",String.valueOf(entrSessionData.getData().getUser().getCity().getId()));
                            intent.putExtra("callbutton",String.valueOf(entrSessionData.getData().getUser().getAppConstants().getCallButtonNumber()));
                            intent.putExtra("key_pop_landing", String.valueOf(1));
                            intent.putExtra("key_pop_gold", String.valueOf(2));
                            intent.putExtra("key_pop_retail", String.valueOf(3));
                            intent.putExtra("key_pop_fusion", String.valueOf(4));
                            intent.putExtra("key_pop_guid", String.valueOf(5));

                            // NEW_TASK together with CLEAR_TASK removes the existing task, so
                            // going back from the main screen cannot return to login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            intent.putExtra("key_city_name", String.valueOf(entrSessionData.getData().getUser().getCity().getName()));
                            intent.putExtra("key_city_id", String.valueOf(entrSessionData.getData().getUser().getCity().getId()));

                            intent.putExtra("upgrade_text", String.valueOf(entrSessionData.getData().getUser().getMembership().getUpgrade_text()));
                            intent.putExtra("upgrade_banner", String.valueOf(entrSessionData.getData().getUser().getMembership().getUpgrade_banner()));

                            // Single VoucherPrice //
                            intent.putExtra("single_voucher_price", String.valueOf(entrSessionData.getData().getUser().getAppConstants().getSingle_voucher_price()));

                            intent.setAction("home");
                            startActivity(intent);
                            // Slides the new screen in from the right and gives this screen no
                            // exit animation.
                            overridePendingTransition(R.anim.slide_in_from_right,0);
                            finish();
                        }

                    } else {
                        Gson gson = new Gson();
                        try {
                            // The error body can be read only once. An empty body parses to null and
                            // a body that is not JSON throws; both show the HTTP status text instead.
                            entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                            // An error body that reports a true status shows no alert at all.
                            if (entrError == null || !entrError.isStatus()) {

                                AlertMessgeBox("Alert", entrError == null ? response.message() : entrError.getMessage(), false);

                            }
                        } catch (IOException | JsonSyntaxException e) {
                            e.printStackTrace();
                            AlertMessgeBox("Alert", response.message(), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<EntrSessionData> call, Throwable t) {
                    t.printStackTrace();
                    // Retrofit calls onFailure for transport errors and for exceptions while
                    // converting the reply, so both cases show the same connection message.
                    connectionDetector.showAlertDialog(LoginActivity.this, "Internet Connection", "Internet Connection is disable", false);
                }
            });
            // True only means the request was queued after validation passed; whether the login
            // succeeded is known only in the callback.
            return true;
        }
    }


    /*Forget password Button*/
    public boolean ForgetPassword(final EditText editTextUserName) {

        // Only the email format is checked here; the reset request itself runs asynchronously, so
        // true does not mean the reset succeeded.
        if (!validateEmail(editTextUserName)) {
            return false;
        } else {
            ResetPassword(editTextUserName.getText().toString());
            return true;
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time. For example, with both fields empty only the email gets "Email is required!". The
     * password is checked only for being non-empty.
     */
    public boolean validateFields(EditText txtEmail, EditText txtPassword) {
        if (txtEmail.length() == 0) {
            txtEmail.setError("Email is required!");
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString()).matches()) {
            txtEmail.setError("Email is not valid!");
            return false;
        }


        if (txtPassword.length() == 0) {
            txtPassword.setError("Password not set!");
            return false;
        }

        return true;
    }

    /**
     * Applies the same two email checks as validateFields, without the password check.
     */
    public boolean validateEmail(EditText txtEmail) {
        if (txtEmail.length() == 0) {
            txtEmail.setError("Email is required!");
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString()).matches()) {
            txtEmail.setError("Email is not valid!");
            return false;
        }

        return true;
    }

    public void ResetPassword(final String email) {

        // Passes the stored session string as-is, or "" if none is stored, while setFCMTokken adds
        // a "Bearer " prefix to the same value.
        Call<EntrUserData> call = mWebService.getResetPassword("https://backend.example/api/password-reset", pref.getString("user_session", ""), email);
        call.enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                if (response.body() != null) {
                    entrUserData = response.body();
                    if (entrUserData.isStatus()) {
                        // The dialog is not cancelable, so its submit button, which dismisses it,
                        // is the only way to close it.
                        final Dialog dialog_resetpass = new Dialog(LoginActivity.this);
                        dialog_resetpass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_resetpass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog_resetpass.setContentView(R.layout.dialog_reset_password);
                        dialog_resetpass.setCancelable(false);
                        final LinearLayout lyReset = dialog_resetpass.findViewById(R.id.lyrtPass);
                        final LinearLayout lySubmit = dialog_resetpass.findViewById(R.id.lystPass);
                        final TextView txtDesc = dialog_resetpass.findViewById(R.id.txtDesc);
                        Button btnSubmit = dialog_resetpass.findViewById(R.id.submit);

                        // The layout holds both a reset section and a submit section; only the
                        // submit section is shown, with the server's message text.
                        lyReset.setVisibility(View.GONE);
                        lySubmit.setVisibility(View.VISIBLE);

                        txtDesc.setText(entrUserData.getMessage());

                        if (lySubmit.getVisibility() == View.VISIBLE) {
                            btnSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_resetpass.dismiss();
                                }
                            });
                        }
                        dialog_resetpass.show();
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError == null || !entrError.isStatus()) {
                            // Uses the one-argument AlertMessgeBox overload; the message falls
                            // back to the HTTP status text when the error body parses to null.
                            AlertMessgeBox(entrError == null ? response.message() : entrError.getMessage());
                        }
                    } catch (IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                        AlertMessgeBox(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                connectionDetector.showAlertDialog(LoginActivity.this, "Internet Connection", "Internet Connection is disable", false);
            }
        });
    }

    /**
     * True shows a fixed "reset link sent" text and false shows the LicenseAcceptenace string
     * resource; the OK button only dismisses the dialog.
     */
    public void SuccessAndErrorDialog(Boolean isSuccess) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_issuccess);

        Button btnOk = dialog.findViewById(R.id.btnOk);
        TextView txtError = dialog.findViewById(R.id.lblMessage);

        if (isSuccess) {
            txtError.setText("Password reset link send to your email address!");
        } else {
            txtError.setText(getResources().getString(R.string.LicenseAcceptenace));
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (!shouldExit) {

            shouldExit = true;
            Toast.makeText(LoginActivity.this, "Press back again to exit.", Toast.LENGTH_SHORT).show();

            // A Handler made without a Looper binds to the current thread's looper, here the main
            // thread, which then runs the reset of shouldExit.
            new Handler().postDelayed(new Runnable() {

                @Override

                public void run() {

                    shouldExit = false;

                }

            }, 2000);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelected(String name, String id, String tag) {

        // Writes straight into a static field on RegisterFragment; the id and tag arguments are
        // not used.
        RegisterFragment.spinnerApplyFilterCity.setText(name);
        // Capitalises the first character of the text set just above, e.g. "dubai" becomes
        // "Dubai". An empty name makes charAt(0) throw, so the sheet must pass a non-empty
        // value.
        RegisterFragment.spinnerApplyFilterCity.setText(String.valueOf(RegisterFragment.spinnerApplyFilterCity.getText().charAt(0)).toUpperCase() + RegisterFragment.spinnerApplyFilterCity.getText().subSequence(1, RegisterFragment.spinnerApplyFilterCity.length()));

    }

    /*Send FCM Tokken To server*/
    private void setFCMTokken() {

        // The token is read from pref under "fcmtoken" and defaults to "" when none has been
        // saved.
        HashMap<String,Object> mMap = new HashMap<>();

        mMap.put("fcm_token",pref.getString("fcmtoken",""));

        Call<EntrUserData> call = mWebService.getFCMTokkem("https://backend.example/api/user/password-image",("Bearer "+ pref.getString("user_session","")),mMap);
        call.enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                // A reply whose body is null is ignored, and failures are only printed, so this
                // call never shows anything to the user.
                if (response.body() != null) {
                    entrUserData = response.body();
                    entrUserData.isStatus();
                }
            }
            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }
}
