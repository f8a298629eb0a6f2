/*
 * Shows one of four panels, picked by the launching intent's "Content" extra: a feedback form, a
 * membership-key form, a change-password form, or a scrolling text view with a heading. Each form
 * checks its input locally, then posts a parameter map through the web service with a bearer token
 * built from the "user_session" preference, and handles the reply asynchronously in a Retrofit
 * callback. A non-null body is read as EntrUserData; otherwise the error body is parsed with Gson
 * into EntrError. All panels start hidden in onCreate, and only the selected one is then made
 * visible.
 */
package com.fenradex.vouch365;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrUserData;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every exit path uses the same slide-out-to-right exit animation: the close and back icons in
 * each panel, and the system back button.
 */
public class LicenseActivity extends BaseActivity {

    private Toolbar toolbar;
    private Button btn_Submit;
    private EditText txt_comment;
    /**
     * The last successful reply, written by whichever of the three request callbacks ran most
     * recently.
     */
    private EntrUserData entrUserData;
    /**
     * The last parsed error reply, shared and overwritten by the three callbacks in the same way
     * as entrUserData.
     */
    private EntrError entrError;
    private ImageView btncls;
    private ScrollView vscroll;
    private LinearLayout lyMembershipKey;
    private LinearLayout lyappFeed;
    private LinearLayout lychangePassword;
    private Button submit_membership;
    private EditText editTextVipKey;
    private CustomTextView txtVipKeyMesage;
    /**
     * Each membership submit creates a new dialog here, and the callbacks close the dialog this
     * field refers to when they run.
     */
    private ProgressDialog progressDialog;
    private ImageView btnBack;
    private ImageView cpbtnBack;
    private Button submit_changepassowrd;
    private EditText txtcurrentPassword;
    private EditText txtnewPassword;
    private EditText txtconfirmPassword;
    private TextView textView;
    private TextView heading;
    private ImageView tgPass1;
    private ImageView tgPass2;
    private ImageView tgPass3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        toolbar = findViewById(R.id.toolbar);
        lyappFeed = findViewById(R.id.lyappFeed);
        btncls = findViewById(R.id.btncls);
        btn_Submit = findViewById(R.id.btn_Submit);
        txt_comment = findViewById(R.id.txt_comment);
        vscroll = findViewById(R.id.vscroll);
        lyMembershipKey = findViewById(R.id.lyMembershipKey);
        txtVipKeyMesage = findViewById(R.id.txtVipKeyMesage);
        editTextVipKey = findViewById(R.id.editTextVipKey);
        submit_membership = findViewById(R.id.submit_membership);
        btnBack = findViewById(R.id.btnBack);
        // The key message starts empty and INVISIBLE rather than GONE, so it keeps its space and
        // showing it later does not shift the form.
        txtVipKeyMesage.setText("");
        txtVipKeyMesage.setVisibility(View.INVISIBLE);
        cpbtnBack = findViewById(R.id.cpbtnBack);
        tgPass1 = findViewById(R.id.tgPass1);
        tgPass2 = findViewById(R.id.tgPass2);
        tgPass3 = findViewById(R.id.tgPass3);

        txtcurrentPassword = findViewById(R.id.txtcPassword);
        txtnewPassword = findViewById(R.id.txtnPassword);
        txtconfirmPassword = findViewById(R.id.txtncPassword);
        submit_changepassowrd = findViewById(R.id.submit_changepassowrd);
        lychangePassword = findViewById(R.id.lychangePassword);


        textView = findViewById(R.id.text);
        heading = findViewById(R.id.heading);
        // Every panel is hidden first; each branch below then makes exactly one of them visible.
        vscroll.setVisibility(View.GONE);
        lyMembershipKey.setVisibility(View.GONE);
        lyappFeed.setVisibility(View.GONE);
        lychangePassword.setVisibility(View.GONE);
        // The intent must carry a "Content" extra. An empty value selects feedback, the two fixed
        // keys select the membership and password forms, and any other value is shown as plain
        // text.
        if (getIntent().getStringExtra("Content").equals(""))
        {
            lyappFeed.setVisibility(View.VISIBLE);
            if (lyappFeed.getVisibility() == View.VISIBLE) {
                btncls.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        // A zero enter animation paired with a slide-out exit for the activity
                        // being closed.
                        overridePendingTransition(0, R.anim.slide_out_to_right);

                    }
                });
                btn_Submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a non-empty comment is sent; a comment of spaces alone still counts
                        // as non-empty and goes to the server.
                        if (txt_comment.getText().length() > 0) {
                            getFeedBack(txt_comment.getText().toString());

                        } else {
                            AlertMessgeBox("Enter App Feedback!", false);
                        }
                    }
                });
            }
        }
      else  if (getIntent().getStringExtra("Content").equals("membership_key"))
        {
            lyMembershipKey.setVisibility(View.VISIBLE);
            if (lyMembershipKey.getVisibility() == View.VISIBLE) {
                submit_membership.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // length() counts the characters in the field, so any typed key, even a
                        // single space, triggers the request.
                        if (editTextVipKey.length() > 0) {

                            VipKeyRegister(editTextVipKey.getText().toString());
                            // The message view is shown before the reply arrives. Until a callback
                            // sets new text, it shows whatever it last held.
                            txtVipKeyMesage.setVisibility(View.VISIBLE);

                        } else {
                            txtVipKeyMesage.setVisibility(View.VISIBLE);
                            txtVipKeyMesage.setText("Please Enter Membership Number");
                            txtVipKeyMesage.setTextColor(Color.parseColor("#d50000"));
                        }
                    }
                });
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(0, R.anim.slide_out_to_right);

                    }
                });
            }
        }
      else  if (getIntent().getStringExtra("Content").equals("change_password"))
        {
            lychangePassword.setVisibility(View.VISIBLE);
            if (lychangePassword.getVisibility() == View.VISIBLE) {

                // Each of the three eye icons flips only its own field, testing the current
                // transformation method. A masked field becomes plain text and gets the hide icon;
                // a plain field is masked again and gets the show icon.
                tgPass1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (txtcurrentPassword.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            txtcurrentPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            tgPass1.setImageResource(R.drawable.icon_hide_pass);
                        } else {
                            txtcurrentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            tgPass1.setImageResource(R.drawable.icon_show_pass);
                        }

                    }
                });
                tgPass2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (txtnewPassword.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            txtnewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            tgPass2.setImageResource(R.drawable.icon_hide_pass);
                        } else {
                            txtnewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            tgPass2.setImageResource(R.drawable.icon_show_pass);
                        }

                    }
                });
                tgPass3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (txtconfirmPassword.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            txtconfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            tgPass3.setImageResource(R.drawable.icon_hide_pass);
                        } else {
                            txtconfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            tgPass3.setImageResource(R.drawable.icon_show_pass);
                        }

                    }
                });


                submit_changepassowrd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // validateFields stops at the first rule that fails and puts the error
                        // marker on that field, so the user sees one problem at a time.
                        if (!validateFields()) {
                            return;
                        }

                        if (validateFields()) {

                            // The confirm field is sent as the new password; validation has
                            // already required it to equal the new-password field.
                            changePassword(txtcurrentPassword.getText().toString(), txtconfirmPassword.getText().toString());
                        }

                    }
                });

                cpbtnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(0, R.anim.slide_out_to_right);

                    }
                });

            }
        }
        else
        {
            // Any other Content value is treated as body text and shown as given, with the
            // "Heading" extra as its title.
            vscroll.setVisibility(View.VISIBLE);
            textView.setText(getIntent().getStringExtra("Content"));
            heading.setText(getIntent().getStringExtra("Heading"));
        }

    }


    /**
     * Sends the comment under the key "feedback", using the session token saved in preferences.
     * The result is reported through AlertMessgeBox, and the text box is cleared only on a true
     * status.
     */
    private void getFeedBack(String feedback) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("feedback", feedback);

        String user_session = pref.getString("user_session", "");
        String token = "Bearer " + user_session;
        Call<EntrUserData> EntrUserDataCall = mWebService.getFeedBack("https://v3beta.app-service.example/api/app/feedback", token, params);
        // Retrofit's enqueue runs the request in the background and, on Android, delivers the
        // callbacks on the main thread, so they can update views directly.
        EntrUserDataCall.enqueue(new Callback<EntrUserData>() {

            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                if (response.body() != null) {
                    entrUserData = response.body();

                    // Only a true status clears the input; a false one keeps it and shows the server
                    // message as an error.
                    if (entrUserData.isStatus()) {
                        txt_comment.setText("");
                        AlertMessgeBox(entrUserData.getMessage(), true);


                    } else {
                        AlertMessgeBox(entrUserData.getMessage(), false);
                    }
                } else {
                    // A null body is treated as an error reply. errorBody().string() consumes the
                    // stream, so it is read once and handed straight to Gson.
                    Gson gson = new Gson();
                    try {
                        // Parsing failures other than I/O are not caught here. An empty body parses
                        // to null.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError != null && !entrError.isStatus()) {
                            AlertMessgeBox(entrError.getMessage(), false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                // Transport problems and replies that cannot be converted both end here, and both
                // show the same connection dialog.
                t.printStackTrace();
                connectionDetector.showAlertDialog(LicenseActivity.this, "Internet Connection",
                        "Internet Connection is disable", false);

            }
        });


    }

    /**
     * Shows a blocking loader, then posts the key as "membership_key". The outcome appears in the
     * inline message under the field, not in a dialog.
     */
    private void VipKeyRegister(String keyNumber) {

        progressDialog = new ProgressDialog(LicenseActivity.this, R.style.MyTheme);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        // Neither an outside tap nor the back button can close the loader, so each callback path
        // below cancels it itself.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The custom loader layout replaces the dialog's content once it is shown, and imgLoader
        // is looked up inside that layout.
        progressDialog.setContentView(R.layout.layout_loader);
        AppCompatImageView imageView = progressDialog.findViewById(R.id.imgLoader);
        // On Lollipop and later the loader's background is a frame animation started here; older
        // versions get a static vector image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setBackgroundResource(R.drawable.animation_drawable_loader);
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();

            frameAnimation.start();
        } else {
            imageView.setImageResource(R.drawable.vector_drawable_az);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("membership_key", keyNumber);

        String user_session = pref.getString("user_session", "");
        String token = "Bearer " + user_session;
        Call<EntrUserData> EntrUserDataCall = mWebService.getMemberShip("https://v3beta.app-service.example/api/membership/create", token, params);
        EntrUserDataCall.enqueue(new Callback<EntrUserData>() {

            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                if (response.body() != null) {
                    entrUserData = response.body();

                    // The loader is closed before the status is checked, so it closes for a false
                    // status as well as a true one.
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    // Only a true status rewrites the message and empties the key field; the
                    // message takes the server's text in the success colour.
                    if (entrUserData.isStatus()) {
                        txtVipKeyMesage.setText(entrUserData.getMessage());
                        txtVipKeyMesage.setTextColor(Color.parseColor("#79A337"));
                        editTextVipKey.getText().clear();

                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    Gson gson = new Gson();
                    try {
                        // Server error text is shown inline in the same colour as the empty-key
                        // prompt.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError != null && !entrError.isStatus()) {

                            txtVipKeyMesage.setText(entrError.getMessage());
                            txtVipKeyMesage.setTextColor(Color.parseColor("#d50000"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                t.printStackTrace();
                // the loader is not cancelable by the user, so close it here
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Gives the system back button the same exit animation as the in-panel back and close
        // icons.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_to_right);

    }
    /**
     * Checks the current, new and confirm fields for emptiness in that order, then checks that new
     * equals confirm. For example, new "abc" with confirm "abd" passes all three emptiness checks
     * and fails the match, which marks the confirm field.
     */
    private boolean validateFields() {
        if (txtcurrentPassword.getText().toString().length() == 0) {
            txtcurrentPassword.setError("Enter Current Password!");
            return false;
        }
        if (txtnewPassword.getText().toString().length() == 0) {
            txtnewPassword.setError("Enter New Password!");
            return false;
        }
        if (txtconfirmPassword.getText().toString().length() == 0) {
            txtconfirmPassword.setError("Enter Confirm Password!");
            return false;
        }

        if (!txtnewPassword.getText().toString().equals(txtconfirmPassword.getText().toString())) {
            txtconfirmPassword.setError("Password is not matching!");
            return false;
        }

        return true;
    }
    /**
     * Posts the old password as "old_password" and the new one as "password" with the session
     * token. On a true status it reports the server message, then clears and masks all three
     * fields.
     */
    private void changePassword(String oldPassword, String newPassword) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("old_password", oldPassword);
        params.put("password", newPassword);

        String user_session = pref.getString("user_session", "");
        String token = "Bearer " + user_session;
        Call<EntrUserData> EntrUserDataCall = mWebService.ChangePassword("https://v3beta.app-service.example/api/user/password-image", token, params);
        EntrUserDataCall.enqueue(new Callback<EntrUserData>() {

            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                if (response.body() != null) {
                    entrUserData = response.body();
                    if (entrUserData.isStatus()) {
                        AlertMessgeBox(entrUserData.getMessage(), false);
                        txtcurrentPassword.getText().clear();
                        txtnewPassword.getText().clear();
                        txtconfirmPassword.getText().clear();
                        // After a successful change the fields are masked again and the icons go
                        // back to the show-password image.
                        txtcurrentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        txtnewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        txtconfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        tgPass1.setImageResource(R.drawable.icon_show_pass);
                        tgPass2.setImageResource(R.drawable.icon_show_pass);
                        tgPass3.setImageResource(R.drawable.icon_show_pass);

                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        // An error reply can carry arrays of messages for each field under errors;
                        // the rule below chooses which of them are shown.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError != null && !entrError.isStatus()) {

                            StringBuilder sbError = new StringBuilder();
                            // A reply without field errors (e.g. an authorisation failure) shows its
                            // message. Errors for "password" take precedence; "old_password" errors
                            // show only when there are none for "password". Messages are joined
                            // with no separator, so two messages run together.
                            if (entrError.getErrors() == null) {
                                AlertMessgeBox(entrError.getMessage(), false);
                            } else if ((entrError.getErrors().getPassword()) != null) {

                                // Example: password errors ["Too short.", "Needs a digit."] are
                                // joined into the single alert "Too short.Needs a digit.".
                                for (int i = 0; i < (entrError.getErrors().getPassword()).length; i++) {
                                    sbError.append((entrError.getErrors().getPassword())[i]);
                                }
                                AlertMessgeBox(String.valueOf(sbError), false);
                            } else if ((entrError.getErrors().getOld_password()) != null) {

                                for (int i = 0; i < (entrError.getErrors().getOld_password()).length; i++) {
                                    sbError.append((entrError.getErrors().getOld_password())[i]);

                                }
                                AlertMessgeBox(String.valueOf(sbError), false);
                            }


                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                // Same connection dialog as the feedback request. The three fields keep their
                // contents, so the user can submit again.
                t.printStackTrace();
                connectionDetector.showAlertDialog(LicenseActivity.this, "Internet Connection",
                        "Internet Connection is disable", false);

            }
        });


    }

}
