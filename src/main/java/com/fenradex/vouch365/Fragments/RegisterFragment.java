/*
 * Runs a member sign-up form: it checks names, email, password, date of birth and phone, then
 * posts them with gender, city id and membership key through the shared WebService. The terms
 * checkbox gates submission and accepts a check only while validateFields passes. During a request
 * a loader overlay covers the form and the register button is disabled. Refusals, error replies
 * and transport failures hide the loader, re-enable the button and alert through the host
 * LoginActivity. On success the loader fades and AlertBox shows the server's message; its Ok saves
 * the session token and starts PreInstructionActivity as a new task. City data loads when the view
 * is created.
 */
package com.fenradex.vouch365.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.fenradex.vouch365.BaseCompatActivity;
import com.fenradex.vouch365.BaseUrlActivity;
import com.fenradex.vouch365.Common.CitySelectionBottomSheet;
import com.fenradex.vouch365.Common.ConnectionDetector;
import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Common.WebServiceFactory;
import com.fenradex.vouch365.Interfaces.WebService;
import com.fenradex.vouch365.LoginActivity;
import com.fenradex.vouch365.Model.EntrCitiesData;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrSessionData;
import com.fenradex.vouch365.PreInstructionActivity;
import com.fenradex.vouch365.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps all view references and the last server replies in instance fields, so the callbacks and
 * dialogs below read whatever the most recent request stored, not values captured when they were
 * created.
 */
public class RegisterFragment extends Fragment {

    /**
     * Kept in a static field, so every later getInstance call returns this same object together
     * with whatever its fields held from earlier use.
     */
    private static RegisterFragment instance;


    /**
     * Form inputs looked up in onCreateView; Register sends their text and validateFields checks
     * it.
     */
    private EditText fname, lname, confirmPass, dob,txtvipKey,txtpromoCode;
    private EditText phone;
    /**
     * Public, so other classes holding this fragment can read or fill these two inputs directly.
     */
    public EditText email, password;

    private Calendar myCalendar;
    private RelativeLayout lyRegister;
    private ImageView mSmoothProgressBar;
    private TextView lblRegister,lblRegisterWithFb;
    private TextView lblEndUserAgreement;
    /**
     * Static, so it is reachable without an instance; each run of onCreateView points it at the
     * newly inflated view.
     */
    public static   TextView spinnerApplyFilterCity;
    private ImageView tglPass, tglConfirmPass;
    private CitySelectionBottomSheet citySelectionBottomSheet;
    private LinearLayout lytCitySpinner;

    private WebService mWebService;
    /**
     * Set only by a loadCities reply with a body; it stays null until then, and the city picker is
     * handed whatever it holds when opened.
     */
    private EntrCitiesData entrCitiesData;
    private String city = "karachi";

    /**
     * First taken from imgLoader's image in onCreateView, then replaced in Register on API 21 and
     * above by the background animation; every stop call checks it for null first.
     */
    private AnimationDrawable animationDrawable;

    private EntrError entrError;
    /**
     * Holds the latest register reply; the delayed success task and AlertBox's Ok read it when
     * they run, not when the reply arrived.
     */
    private EntrSessionData entrSessionData;

    /**
     * timer and task are created on the first successful reply and reused for later ones, so a
     * second success posts the same Runnable again.
     */
    private Handler timer;
    private Runnable task;
    private String lastStatusMessage;
    private RadioButton radioMale,radioFemale;
    private ProgressDialog progressDialog;

    private ConnectionDetector connectionDetector;

    /**
     * Overlay shown over the form while a register request runs; imgLoader inside it carries the
     * loader animation.
     */
    private RelativeLayout lytLoader;
    private AppCompatImageView imgLoader;

    /**
     * Acts as the submit gate: a tap on lyRegister while it is unchecked shows the license dialog
     * instead of registering.
     */
    private CheckBox chk_TermsAndCondition;

    /**
     * Creates the fragment on the first call and returns that same object on every later one.
     */
    public static RegisterFragment getInstance() {
        if (instance == null) {
            instance = new RegisterFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        tglPass = (ImageView) view.findViewById(R.id.tglPass);
        tglConfirmPass = (ImageView) view.findViewById(R.id.tglConfrimPass);
        lytCitySpinner = (LinearLayout) view.findViewById(R.id.lytCitySpinner);
        txtvipKey = (EditText) view.findViewById(R.id.txtVIPKey);
        txtpromoCode = view.findViewById(R.id.txtpromoCode);

        // The toggle listeners read password and confirmPass, which are looked up further down;
        // this works because clicks can only arrive after onCreateView has returned with both
        // fields set.
        tglPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A masked field gets HideReturnsTransformationMethod, which shows the typed text,
                // plus the hide icon; any other state goes back to masked with the show icon.
                if (password.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    tglPass.setImageResource(R.drawable.icon_hide_pass);
                } else {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    tglPass.setImageResource(R.drawable.icon_show_pass);
                }
            }
        });
        tglConfirmPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as above, applied to the confirm field and its own icon.
                if (confirmPass.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    confirmPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    tglConfirmPass.setImageResource(R.drawable.icon_hide_pass);
                } else {
                    confirmPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    tglConfirmPass.setImageResource(R.drawable.icon_show_pass);
                }
            }
        });


        email = (EditText) view.findViewById(R.id.txtEmail);
        password = (EditText) view.findViewById(R.id.txtPassword);
        confirmPass = (EditText) view.findViewById(R.id.txtConfirmPassword);
        fname = (EditText) view.findViewById(R.id.txtFirstName);
        lname = (EditText) view.findViewById(R.id.txtLastName);
        phone = (EditText) view.findViewById(R.id.txtPhone);
        dob = (EditText) view.findViewById(R.id.dateOfbirth);
        radioMale=(RadioButton) view.findViewById(R.id.radioMale);
        radioFemale=(RadioButton) view.findViewById(R.id.radioFemale);

        imgLoader = (AppCompatImageView) view.findViewById(R.id.imgLoader);
        lytLoader = (RelativeLayout) view.findViewById(R.id.lytLoader);
        // The cast assumes imgLoader's image drawable in the layout is an AnimationDrawable;
        // anything else throws ClassCastException here.
        animationDrawable = (AnimationDrawable) imgLoader.getDrawable();


        // Tapping the date field opens the picker built by the datePicker listener below, which
        // writes the chosen date back into this field.
        dob.setOnClickListener(datePicker);

        mSmoothProgressBar = (ImageView) view.findViewById(R.id.progress);
        // The progress image goes through set_scale_zero at creation; the terms checkbox listener
        // later grows it with grow_from_center and shrinks it with shrik_to_center.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.set_scale_zero);
        mSmoothProgressBar.startAnimation(anim);

        lyRegister = (RelativeLayout) view.findViewById(R.id.lyRegister);
        lblRegister = (TextView) view.findViewById(R.id.lblRegister);
        lblEndUserAgreement = (TextView) view.findViewById(R.id.lblEndUserAgreement);
        spinnerApplyFilterCity = (TextView) view.findViewById(R.id.spinnerApplyFilterCity);


        chk_TermsAndCondition = (CheckBox) view.findViewById(R.id.chk_TermsAndCondition);
        // Runs on every change of the box, including changes made by setChecked below and in
        // clearForm.
        chk_TermsAndCondition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking here fires this listener again. On that second pass validation fails
                // again and setChecked(false) does nothing because the box is already unchecked,
                // so the recursion stops. The net effect is that the box can be checked only while
                // every field passes, and the first failing field shows its error.
                if (!validateFields()) {
                    buttonView.setChecked(false);
                    return;
                }


                if (isChecked && validateFields()) {
                    // Accepted check: the label turns white and the indicator is made visible and
                    // grows into view.
                    lblRegister.setTextColor(Color.WHITE);
                    mSmoothProgressBar.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_center);
                    mSmoothProgressBar.startAnimation(anim);

                } else if (!isChecked && (mSmoothProgressBar.getVisibility() == View.VISIBLE)) {

                    // Valid uncheck after the indicator was shown: the label turns red and the
                    // shrink animation runs; the indicator's visibility is not changed.
                    lblRegister.setTextColor(Color.RED);
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shrik_to_center);
                    mSmoothProgressBar.startAnimation(anim);
                }
            }

        });

        // One detector serves both the pre-submit check and the offline alert shown by Register's
        // failure path.
        connectionDetector = new ConnectionDetector(getActivity());

        // The connection is checked before the terms checkbox, so offline users see the connection
        // alert even with terms unchecked. The button is disabled before the request to block
        // double submits. It is re-enabled when the request fails or is refused, and when the
        // success dialog's Ok is tapped.
        lyRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boxed Boolean from the detector; it is unboxed by the if below.
                Boolean isInternetPresent = connectionDetector.isConnectingToInternet();

                if (isInternetPresent) {
                    if (!chk_TermsAndCondition.isChecked()) {
                        // The form is not validated again here, because the checkbox accepts a
                        // check only while validateFields passes. The false branch of
                        // SuccessAndErrorDialog shows the license-acceptance text with a red
                        // button.
                        SuccessAndErrorDialog(false);
                    } else {
                        lyRegister.setEnabled(false);
                        Register();
                    }
                } else {
                    // Offline: only the detector's alert is shown, and the button stays enabled
                    // because it was never disabled.
                    connectionDetector.showAlertDialog(getActivity(), "Internet Connection",
                            "Internet Connection is disable", false);
                }

            }
        });

        lblEndUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement in BaseUrlActivity, passing the page address as the BaseUrl
                // extra and the screen title as web_title; the slide-in animation replaces the
                // default transition.
                Intent intent = new Intent(getActivity(), BaseUrlActivity.class);
                intent.putExtra("BaseUrl", "https://www.company.example/end-user-license-agreement/");
                intent.putExtra("web_title", "End User License Agreement");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, 0);

            }
        });

        return view;
    }

    /**
     * Runs after onCreateView has returned, so every view used here already exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The service must be set before loadCities runs below and before any register tap,
        // because Register calls it too.
        mWebService = WebServiceFactory.getInstance();

        // Captured once when the view is created and never moved, so the date picker always opens
        // on this day.
        myCalendar = Calendar.getInstance();

        // Started here and answered later, so the picker can be opened before the reply arrives;
        // entrCitiesData is null in that window.
        loadCities();


        lytCitySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built anew on each tap with the current city data, the id stored under
                // register_city_id ("1" if absent) and the "register" tag, then shown in the child
                // fragment manager. This cast needs a BaseCompatActivity host, while Register,
                // loadCities and AlertBox cast the host to LoginActivity.
                citySelectionBottomSheet = CitySelectionBottomSheet.newInstance(
                        entrCitiesData,
                        ((BaseCompatActivity) getActivity()).pref.getString("register_city_id", "1"),
                        "register"
                );
                citySelectionBottomSheet.show(getChildFragmentManager(), CitySelectionBottomSheet.class.getName());
            }
        });

    }

    /**
     * Shows the loader, builds the form parameters and enqueues the register call. Retrofit
     * delivers the callbacks on the Android main thread, and each one either leads to AlertBox or
     * undoes the busy state.
     */
    private void Register() {
        // API 21 and above use the animated loader as the background and start it. Older versions
        // get a static vector image, and animationDrawable keeps the one from onCreateView, which
        // is not started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgLoader.setBackgroundResource(R.drawable.animation_drawable_loader);
            animationDrawable = (AnimationDrawable) imgLoader.getBackground();
            animationDrawable.start();
        } else {
            imgLoader.setImageResource(R.drawable.vector_drawable_az);
        }
        // The overlay appears before the request so it covers the form for the whole call.
        lytLoader.setVisibility(View.VISIBLE);

        String gender="";

        // Anything other than a checked male button is sent as female, including the case where
        // neither button is checked.
        if(radioMale.isChecked())
        {
            gender="male";
        }
        else
            gender="female";


        // The city id comes from the host's prefs under city_id and defaults to "1".
        String cityID = ((LoginActivity)getActivity()).pref.getString("city_id", "1");


        // Values are sent as typed, without trimming; the date field holds the year-month-day text
        // written by the date picker, such as 1990-03-05.
        HashMap<String, String> params = new HashMap<>();
        params.put("fname", fname.getText().toString());
        params.put("lname", lname.getText().toString());
        params.put("email", email.getText().toString());
        params.put("password", password.getText().toString());
        params.put("city_id", cityID);
        params.put("dob", dob.getText().toString());
        params.put("gender", gender);
        params.put("phone", phone.getText().toString());
        params.put("membership_key", txtvipKey.getText().toString());


        // The endpoint is passed as a full URL to getUserRegister together with the nine
        // parameters above.
        mWebService.getUserRegister("https://api.company.example/api/register/member", params).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                // Retrofit gives a null body for non-2xx responses, which go to the error branch.
                // A 2xx body whose status is false shows the server's message.
                if (response.body() != null) {

                    // Stored in the field so the delayed task and AlertBox both read this reply.
                    entrSessionData = response.body();
                    if (entrSessionData.isStatus()) {

                        if (timer == null) {
                            timer = new Handler();
                        }

                        if (task == null) {
                            // The Runnable reads the fields only when it runs and captures nothing
                            // from this particular reply, which lets the same object be reused for
                            // later successes.
                            task = new Runnable() {
                                @Override
                                public void run() {
                                    // The user may have left the screen during the delay.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                                    // The fade length is forced to 500 ms, whatever fade_out
                                    // defines.
                                    fadeOut.setDuration(500);
                                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // The loader is stopped and hidden only after the fade
                                            // ends, so the overlay does not vanish mid-animation
                                            // before the dialog appears.
                                            if (animationDrawable != null) {
                                                animationDrawable.stop();
                                            }
                                            lytLoader.setVisibility(View.GONE);
                                            // String.valueOf turns a null message into the text
                                            // "null".
                                            AlertBox(String.valueOf(entrSessionData.getMessage()));
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    // Starting the fade on the overlay is what later triggers
                                    // onAnimationEnd above.
                                    lytLoader.startAnimation(fadeOut);

                                }
                            };
                        }
                        // The 500 ms delay plus the 500 ms fade mean the message dialog appears
                        // about one second after the reply.
                        timer.postDelayed(task, 500);
                    } else {
                        // Undoes the busy state in the same order as the error paths: button,
                        // animation, overlay.
                        lyRegister.setEnabled(true);
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        lytLoader.setVisibility(View.GONE);
                        ((LoginActivity) getActivity()).AlertMessgeBox("Alert", entrSessionData.getMessage(), false);
                    }
                } else {
                    // A fresh Gson maps the error JSON onto EntrError's fields.
                    Gson gson = new Gson();
                    try {
                        // The error body can be read only once; this call consumes it. A read
                        // failure throws IOException and a body that is not JSON throws
                        // JsonSyntaxException; both go to the catch below. An empty body parses
                        // to null.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        // A false status or an empty body hides the loader and re-enables the
                        // register button.
                        if (entrError == null || !entrError.isStatus()) {
                            lyRegister.setEnabled(true);

                            if (animationDrawable != null) {
                                animationDrawable.stop();
                            }
                            lytLoader.setVisibility(View.GONE);

                            // An empty body shows the HTTP status text and a reply without field
                            // errors its message. Otherwise only the first field with errors is
                            // reported, checked in this order:
                            // first name, last name, email, password, city, date of birth, gender,
                            // phone, membership key. All messages for that field are joined with
                            // no separator, so ["Too short", "Invalid"] shows as "Too
                            // shortInvalid".
                            StringBuilder message = new StringBuilder();
                            if (entrError == null) {
                                ((LoginActivity) getActivity()).AlertMessgeBox("Alert", response.message(), false);
                            } else if (entrError.getErrors() == null) {
                                ((LoginActivity) getActivity()).AlertMessgeBox("Alert", entrError.getMessage(), false);
                            } else if (entrError.getErrors().getFname() != null) {
                                // Every field branch below builds message the same way and passes
                                // true as the third AlertMessgeBox argument, where the general
                                // alerts above pass false.
                                for (int i = 0; i < entrError.getErrors().getFname().length; i++) {
                                    message.append(entrError.getErrors().getFname()[i]);
                                }

                                ((LoginActivity) getActivity()).AlertMessgeBox("First Name", String.valueOf(message), true);

                            } else if (entrError.getErrors().getLname() != null) {
                                for (int i = 0; i < entrError.getErrors().getLname().length; i++) {
                                    message.append(entrError.getErrors().getLname()[i]);
                                }

                                ((LoginActivity) getActivity()).AlertMessgeBox("Last Name", String.valueOf(message), true);

                            } else if (entrError.getErrors().getEmail() != null) {
                                for (int i = 0; i < entrError.getErrors().getEmail().length; i++) {
                                    message.append(entrError.getErrors().getEmail()[i]);
                                }

                                ((LoginActivity) getActivity()).AlertMessgeBox("Email Address", String.valueOf(message), true);
                            } else if (entrError.getErrors().getPassword() != null) {
                                for (int i = 0; i < entrError.getErrors().getPassword().length; i++) {
                                    message.append(entrError.getErrors().getPassword()[i]);
                                }

                                ((LoginActivity) getActivity()).AlertMessgeBox("Password", String.valueOf(message), true);

                            } else if (entrError.getErrors().getCityID() != null) {
                                for (int i = 0; i < entrError.getErrors().getCityID().length; i++) {
                                    message.append(entrError.getErrors().getCityID()[i]);
                                }
                                ((LoginActivity) getActivity()).AlertMessgeBox("Choose a City", String.valueOf(message), true);
                            } else if (entrError.getErrors().getDob() != null) {
                                for (int i = 0; i < entrError.getErrors().getDob().length; i++) {
                                    message.append(entrError.getErrors().getDob()[i]);
                                }
                                ((LoginActivity) getActivity()).AlertMessgeBox("Date Of Birth", String.valueOf(message), true);
                            } else if (entrError.getErrors().getGender() != null) {
                                for (int i = 0; i < entrError.getErrors().getGender().length; i++) {
                                    message.append(entrError.getErrors().getGender()[i]);
                                }
                                ((LoginActivity) getActivity()).AlertMessgeBox("Gender", String.valueOf(message), true);
                            } else if (entrError.getErrors().getPhone() != null) {
                                for (int i = 0; i < entrError.getErrors().getPhone().length; i++) {
                                    message.append(entrError.getErrors().getPhone()[i]);
                                }
                                ((LoginActivity) getActivity()).AlertMessgeBox("Phone Number", String.valueOf(message), true);
                            }else if (entrError.getErrors().getMembership_key() != null) {
                                for (int i = 0; i < entrError.getErrors().getMembership_key().length; i++) {
                                    message.append(entrError.getErrors().getMembership_key()[i]);
                                }
                                ((LoginActivity) getActivity()).AlertMessgeBox("Membership Number", String.valueOf(message), true);
                            }else if (entrError.getErrors().getEmail() != null) {
                                for (int i = 0; i < entrError.getErrors().getEmail().length; i++) {
                                    message.append(entrError.getErrors().getEmail()[i]);
                                }
                                ((LoginActivity) getActivity()).AlertMessgeBox("Email Address", String.valueOf(message), true);
                            }
                        }
                    } catch (IOException | JsonSyntaxException e) {
                        // An unreadable body frees the form like a refusal and shows the HTTP
                        // status text.
                        e.printStackTrace();
                        lyRegister.setEnabled(true);
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        lytLoader.setVisibility(View.GONE);
                        ((LoginActivity) getActivity()).AlertMessgeBox("Alert", response.message(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {

                // Transport failures hide the loader, re-enable lyRegister and show the connection
                // alert.
                t.printStackTrace();
                lyRegister.setEnabled(true);
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                lytLoader.setVisibility(View.GONE);
                connectionDetector.showAlertDialog(getActivity(), "Internet Connection",
                        "Internet Connection is disable", false);

            }
        });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, setting the error only on
     * that field. With an empty first name and a bad email, only the first name shows an error.
     * Gender, city, membership key and promo code are not checked.
     */
    private boolean validateFields() {

        if (fname.getText().toString().length() == 0) {
            fname.setError("First Name is required!");
            return false;
        }

        if (lname.getText().toString().length() == 0) {
            lname.setError("Last Name is required!");
            return false;
        }

        if (email.getText().toString().length() == 0) {
            email.setError("Email is required!");
            return false;
        }

        // Runs only after the empty check, so an empty email gets the required message, not the
        // format one.
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            email.setError("Email is not valid!");
            return false;
        }

        if (password.getText().toString().length() == 0) {
            password.setError("Password not set!");
            return false;
        }
        // Length counts characters, spaces included, so abc12 (5) fails and abc123 (6) passes.
        if (password.getText().toString().length() < 6) {
            password.setError("Minimum 6 characters");
            return false;
        }

        if (confirmPass.getText().toString().length() == 0) {
            confirmPass.setError("Confirm Password not set!");
            return false;
        }
        // The confirm field has its own length check before the match test, so a 4-character
        // confirm reports its length, not a mismatch.
        if (confirmPass.getText().toString().length() < 6) {
            confirmPass.setError("Minimum 6 characters");
            return false;
        }

        // Exact, case-sensitive comparison: Secret1 and secret1 do not match.
        if (!password.getText().toString().equals(confirmPass.getText().toString())) {
            confirmPass.setError("Password is not matching!");
            return false;
        }

        // Only presence is checked here, not the date format.
        if (dob.getText().toString().length() == 0) {
            dob.setError("Date of Birth is required!");
            return false;
        }
        // Any non-empty phone text passes; there is no format check.
        if (phone.getText().toString().length() == 0) {
            phone.setError("Phone Number is required!");
            return false;
        }
        return true;
    }


    /**
     * Shows a dialog with no title whose transparent window background lets the layout's own shape
     * show. true gives a fixed success text and a green button; false gives the license-acceptance
     * string and a red button. Ok only dismisses the dialog. A null argument throws when it is
     * unboxed in the if.
     */
    public void SuccessAndErrorDialog(Boolean isSuccess) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_issuccess);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.lblMessage);


        if (isSuccess) {
            txtMessage.setText("Password reset link send to your email address!");
            btnOk.setBackground(getResources().getDrawable(R.drawable.greenlayout_border));
        } else {
            txtMessage.setText(getResources().getString(R.string.LicenseAcceptenace));
            btnOk.setBackground(getResources().getDrawable(R.drawable.fullredlayout_border));
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * A field initialised with the fragment, so it already exists when onCreateView attaches it to
     * the date field.
     */
    private View.OnClickListener datePicker = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            // Writes into whichever view was tapped, cast to EditText; only dob uses this
            // listener.
            DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int y, int m, int d) {

                    // DatePicker months are zero-based, so March arrives as 2 and becomes 3. Month
                    // and day are zero-padded to two digits and the year is left as is. Example:
                    // y=1990, m=2, d=5 gives 1990-03-05.
                    int month = m + 1;
                    String monthText = "" + month;
                    String dayText = "" + d;
                    if (month < 10) {

                        monthText = "0" + month;
                    }
                    if (d < 10) {

                        dayText = "0" + d;
                    }
                    ((EditText) view).setText(y + "-" + monthText + "-" + dayText);
                }
            };
            // Opens on myCalendar's date, fixed in onViewCreated, not on the date chosen last
            // time.
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getActivity(),
                    onDateSetListener, myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
    };



    /**
     * Loads the city list for the picker. The stored "user_session" value is sent as the Bearer
     * token.
     */
    public void loadCities() {
        // Called from onViewCreated; the host must be a LoginActivity for the token lookup.
        mWebService.getCities("https://api.company.example/api/cities", "Bearer " +
                ((LoginActivity)getActivity()).pref.getString("user_session", "")

        ).enqueue(new Callback<EntrCitiesData>() {
            @Override
            public void onResponse(Call<EntrCitiesData> call, Response<EntrCitiesData> response) {
                // A null body, as for any non-2xx reply, leaves entrCitiesData unchanged; a later
                // reply with a body overwrites it.
                if (response.body() != null) {
                    entrCitiesData = response.body();

                    entrCitiesData.isStatus();


                }
            }

            @Override
            public void onFailure(Call<EntrCitiesData> call, Throwable t) {
                // Failures are only logged, so the picker keeps whatever data it had, possibly
                // null.
                t.printStackTrace();
            }
        });
    }


    /**
     * Empties eight text fields, leaves the date alone, unchecks the terms box and resets the
     * label and indicator. If the box was checked, the uncheck re-enters the checkbox listener,
     * whose validation now fails on the empty first name, so it sets that field's error and
     * returns without the shrink. The red label and the shrink animation are therefore applied
     * here.
     */
    private void clearForm() {

        email.getText().clear();
        password.getText().clear();
        confirmPass.getText().clear();
        fname.getText().clear();
        lname.getText().clear();
        phone.getText().clear();
        txtvipKey.getText().clear();
        txtpromoCode.getText().clear();
        chk_TermsAndCondition.setChecked(false);
        lblRegister.setTextColor(Color.RED);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shrik_to_center);
        mSmoothProgressBar.startAnimation(anim);

    }


    /**
     * Shows the success message in a dialog that cannot be cancelled, so back and outside taps do
     * not close it and only Ok does. Ok completes the sign-in from entrSessionData.
     */
    public void AlertBox(String strMessage) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        dialog.setCancelable(false);

        LinearLayout lyalt1 = dialog.findViewById(R.id.lyalt1);
        LinearLayout lyalt2 = dialog.findViewById(R.id.lyalt2);

        LinearLayout alert_friend_remove = dialog.findViewById(R.id.alert_friend_remove);
        SimpleDraweeView profileImg = dialog.findViewById(R.id.profileImg);
        CustomTextView txtmessage = dialog.findViewById(R.id.txtmessage);
        final Button abtnYes = dialog.findViewById(R.id.abtnYes);
        CardView crd2 = dialog.findViewById(R.id.crd2);

        // Shows the alert container, and the branch below configures it: first layout hidden,
        // second shown, no profile image, red card, Ok label and the message text.
        alert_friend_remove.setVisibility(View.VISIBLE);

        if (alert_friend_remove.getVisibility() == View.VISIBLE) {
            lyalt1.setVisibility(View.GONE);
            lyalt2.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.GONE);
            crd2.setBackgroundResource(R.color.errorRed);
            abtnYes.setText("Ok");
            txtmessage.setText(strMessage);


            abtnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((LoginActivity)getActivity()).pref.edit().putString("user_session", entrSessionData.getData().getToken()).apply();
                    Intent intent = new Intent(getActivity(), PreInstructionActivity.class);

                    // Every extra is a String made by String.valueOf, so null values arrive as
                    // "null" and numbers as their decimal text.
                    intent.putExtra("membershipID", String.valueOf(entrSessionData.getData().getUser().getMembership().getId()));
                    intent.putExtra("membershipName", String.valueOf(entrSessionData.getData().getUser().getMembership().getName()));

                    intent.putExtra("key_user_id", String.valueOf(entrSessionData.getData().getUser().getId()));
                    intent.putExtra("key_fname", String.valueOf(entrSessionData.getData().getUser().getFname()));
                    intent.putExtra("key_lname", String.valueOf(entrSessionData.getData().getUser().getLname()));
                    intent.putExtra("key_user_email", String.valueOf(entrSessionData.getData().getUser().getEmail()));
                    intent.putExtra("key_user_phone", String.valueOf(entrSessionData.getData().getUser().getPhone()));
                    // The active flag and the five pop keys are constants, 1 and 1 to 5, not
                    // values from the reply.
                    intent.putExtra("key_user_active", String.valueOf(1));
                    intent.putExtra("key_user_profile", String.valueOf(entrSessionData.getData().getUser().getAvatar()));
                    // Notics carries the city id, the same value sent again as key_city_id.
                    intent.putExtra("Notics", String.valueOf(entrSessionData.getData().getUser().getCity().getId()));
                    intent.putExtra("callbutton", String.valueOf(entrSessionData.getData().getUser().getAppConstants().getCallButtonNumber()));
                    intent.putExtra("key_pop_landing", String.valueOf(1));
                    intent.putExtra("key_pop_gold", String.valueOf(2));
                    intent.putExtra("key_pop_retail", String.valueOf(3));
                    intent.putExtra("key_pop_fusion", String.valueOf(4));
                    intent.putExtra("key_pop_guid", String.valueOf(5));
                    intent.putExtra("key_city_name", String.valueOf(entrSessionData.getData().getUser().getCity().getName()));
                    intent.putExtra("key_city_id", String.valueOf(entrSessionData.getData().getUser().getCity().getId()));
                    intent.putExtra("upgrade_text", String.valueOf(entrSessionData.getData().getUser().getMembership().getUpgrade_text()));
                    intent.putExtra("upgrade_banner", String.valueOf(entrSessionData.getData().getUser().getMembership().getUpgrade_banner()));
                    intent.putExtra("voucher_purchase", String.valueOf(entrSessionData.getData().getUser().getMembership().getVoucher_purchase()));
                    intent.putExtra("voucher_price", String.valueOf(entrSessionData.getData().getUser().getMembership().getVoucher_price()));
                    intent.putExtra("smilesTagline", String.valueOf(entrSessionData.getData().getUser().getAppConstants().getSmilesTagline()));
                    // CLEAR_TASK with NEW_TASK removes the current task's activities, so the next
                    // screen becomes the root and back does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.setAction("home");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, 0);
                    // The host is finished after the next screen is started; the button is then
                    // re-enabled and the dialog dismissed.
                    getActivity().finish();
                    lyRegister.setEnabled(true);
                    dialog.dismiss();
                }
            });


        }

        dialog.show();


    }


    /**
     * Returns the full agreement text as one string, with paragraphs separated by blank lines.
     */
    private String getEULA() {
        return
                "Last Modified: 30th June, 2015\n" +
                        "\n" +
                        "This End User License Agreement (this “Agreement”) is a binding agreement between you, as an individual or entity (“End User” or “you”), and Sample Leisure Group (the “Company”). This Agreement governs your use of the Company’s applications for android, iOS or other mobile platforms (collectively, including all related documentation, the “Application”). The Application is licensed, not sold, to you.\n" +
                        "\n" +
                        "BY DOWNLOADING, INSTALLING OR USING THE APPLICATION, YOU (A) ACKNOWLEDGE THAT YOU HAVE READ AND UNDERSTOOD THIS AGREEMENT; (B) REPRESENT THAT YOU ARE OF LEGAL AGE TO ENTER INTO A BINDING AGREEMENT; AND (C) ACCEPT THIS AGREEMENT AND AGREE THAT YOU ARE LEGALLY BOUND BY ITS TERMS. IF YOU DO NOT AGREE TO THESE TERMS, DO NOT DOWNLOAD, INSTALL OR USE THE APPLICATION AND DELETE IT FROM YOUR DEVICE.\n" +
                        "\n" +
                        "1. License Grant. Subject to the terms of this Agreement, the Company grants you a limited, non-exclusive and nontransferable license to:\n" +
                        "\n" +
                        "(a) download, install and use the Application for your personal, non-commercial use on a single mobile device owned or otherwise controlled by you (“Mobile Device”) strictly in accordance with the Application’s documentation; and\n" +
                        "\n" +
                        "(b) access, stream, download and use on such Mobile Device the Content and Services (as defined in Section 5) made available in or otherwise accessible through the Application, strictly in accordance with this Agreement and the Terms of Use applicable to such Content and Services as set forth in Section 5.\n" +
                        "\n" +
                        "2. License Restrictions. Licensee shall not:\n" +
                        "\n" +
                        "(a) Copy the Application, except as expressly permitted by this license;\n" +
                        "\n" +
                        "(b) Modify, translate, adapt or otherwise create derivative works or improvements, whether or not patentable, of the Application;\n" +
                        "\n" +
                        "(c) Reverse engineer, disassemble, decompile, decode or otherwise attempt to derive or gain access to the source code of the Application or any part thereof;\n" +
                        "\n" +
                        "(d) Remove, delete, alter or obscure any copyright, trademark, patent or other intellectual property or proprietary rights notices from the Application, including any copy thereof;\n" +
                        "\n" +
                        "(e) Rent, lease, lend, sell, sublicense, assign, distribute, publish, transfer or otherwise make available the Application or any features or functionality of the Application, to any third party for any reason, including by making the Application available on a network where it is capable of being accessed by more than one device at any time; or\n" +
                        "\n" +
                        "(f) Remove, disable, circumvent or otherwise create or implement any workaround to any copy protection, rights management or security features in or protecting the Application.\n" +
                        "\n" +
                        "3. Reservation of Rights. You acknowledge and agree that the Application is provided under license, and not sold, to you. You do not acquire any ownership interest in the Application under this Agreement, or any other rights thereto other than to use the Application in accordance with the license granted, and subject to all terms, conditions and restrictions, under this Agreement. The Company reserves and shall retain its entire right, title and interest in and to the Application,\n" +
                        "\n" +
                        "including all copyrights, trademarks and other intellectual property rights therein or relating thereto, except as expressly granted to you in this Agreement.\n" +
                        "\n" +
                        "4. Collection and Use of Your Information. You acknowledge that when you download, install or use the Application, the Company may use automatic means (including, for example, cookies and web beacons) to collect information about your Mobile Device and about your use of the Application. You also may be required to provide certain information about yourself as a condition to downloading, installing or using the Application or certain of its features or functionality, and the Application may provide you with opportunities to share information about yourself with others. All information we collect through or in connection with this Application is subject to our Privacy Policy. By downloading, installing, using and providing information to or through this Application, you consent to all actions taken by us with respect to your information in compliance with the Privacy Policy.\n" +
                        "\n" +
                        "5. Content and Services. The Application may provide you with access to the Company’s website located at www.company.example (the “Website”) and products and services accessible thereon, and certain features, functionality and content accessible on or through the Application may be hosted on the Website (collectively, “Content and Services”). Your access to and use of such Content and Services are governed by the Website’s Terms of Use and Privacy Policy , which are each incorporated herein by this reference. By accessing and using such Content and Services you acknowledge your acceptance of such Terms of Use and Privacy Policy. Any violation of such Terms of Use will also be deemed a violation of this Agreement.\n" +
                        "\n" +
                        "6. Updates. The Company may from time to time in its sole discretion develop and provide Application updates, which may include upgrades, bug fixes, patches and other error corrections and/or new features (collectively, including related documentation, “Updates”). Updates may also modify or delete in their entirety certain features and functionality. You agree that the Company has no obligation to provide any Updates or to continue to provide or enable any particular features or functionality. Based on your Mobile Device settings, when your Mobile Device is connected to the Internet either:\n" +
                        "\n" +
                        "(a) The Application will automatically download and install all available Updates; or\n" +
                        "\n" +
                        "(b) You may receive notice of or be prompted to download and install available Updates.\n" +
                        "\n" +
                        "You shall promptly download and install all Updates and acknowledge and agree that the Application or portions thereof may not properly operate should you fail to do so. You further agree that all Updates will be deemed part of the Application and be subject to all terms and conditions of this Agreement.\n" +
                        "\n" +
                        "7. Third Party Materials. The Application may display, include or make available third-party content (including data, information, applications and other products, services and/or materials) or provide links to third-party websites or services, including through third-party advertising (collectively, “Third Party Materials”). You acknowledge and agree that the Company is not responsible for Third Party Materials, including their accuracy, completeness, timeliness, validity, copyright compliance, legality, decency, quality or any other aspect thereof. The Company does not assume and will not have any liability or responsibility to you or any other person or entity for any Third Party Materials. Third Party Materials and links thereto are provided solely as a convenience to you and you access and use them entirely at your own risk and subject to such third parties’ terms and conditions.\n" +
                        "\n" +
                        "8. Term and Termination.\n" +
                        "\n" +
                        "(a) The term of the Agreement commences when you download the Application and will continue in effect until terminated by you or the Company as set forth in this Section 8.\n" +
                        "\n" +
                        "(b) You may terminate this Agreement by deleting the Application and all copies thereof from your Mobile Device.\n" +
                        "\n" +
                        "(c) The Company may terminate this Agreement at any time without notice if it ceases to support the Application, which the Company may do in its sole discretion. In addition, this Agreement will terminate immediately and automatically without any notice if you violate any of the terms and conditions of this Agreement.\n" +
                        "\n" +
                        "(d) Upon termination:\n" +
                        "\n" +
                        "(i) All rights granted to you under this Agreement will also terminate; and\n" +
                        "\n" +
                        "(ii) You must cease all use of the Application and delete all copies of the Application from your Mobile Device and account.\n" +
                        "\n" +
                        "(e) Termination will not limit any of the Company’s rights or remedies at law or in equity.\n" +
                        "\n" +
                        "9. Disclaimer of Warranties. THE APPLICATION IS PROVIDED TO LICENSEE “AS IS” AND WITH ALL FAULTS AND DEFECTS WITHOUT WARRANTY OF ANY KIND. TO THE MAXIMUM EXTENT PERMITTED UNDER APPLICABLE LAW, THE COMPANY, ON ITS OWN BEHALF AND ON BEHALF OF ITS AFFILIATES AND ITS AND THEIR RESPECTIVE LICENSORS AND SERVICE PROVIDERS, EXPRESSLY DISCLAIMS ALL WARRANTIES, WHETHER EXPRESS, IMPLIED, STATUTORY OR OTHERWISE, WITH RESPECT TO THE APPLICATION, INCLUDING ALL IMPLIED WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE, TITLE AND NON-INFRINGEMENT, AND WARRANTIES THAT MAY ARISE OUT OF COURSE OF DEALING, COURSE OF PERFORMANCE, USAGE OR TRADE PRACTICE. WITHOUT LIMITATION TO THE FOREGOING, THE COMPANY PROVIDES NO WARRANTY OR UNDERTAKING, AND MAKES NO REPRESENTATION OF ANY KIND THAT THE APPLICATION WILL MEET YOUR REQUIREMENTS, ACHIEVE ANY INTENDED RESULTS, BE COMPATIBLE OR WORK WITH ANY OTHER SOFTWARE, APPLICATIONS, SYSTEMS OR SERVICES, OPERATE WITHOUT INTERRUPTION, MEET ANY PERFORMANCE OR RELIABILITY STANDARDS OR BE ERROR FREE OR THAT ANY ERRORS OR DEFECTS CAN OR WILL BE CORRECTED.\n" +
                        "\n" +
                        "SOME JURISDICTIONS DO NOT ALLOW THE EXCLUSION OF OR LIMITATIONS ON IMPLIED WARRANTIES OR THE LIMITATIONS ON THE APPLICABLE STATUTORY RIGHTS OF A CONSUMER, SO SOME OR ALL OF THE ABOVE EXCLUSIONS AND LIMITATIONS MAY NOT APPLY TO YOU.\n" +
                        "\n" +
                        "10. Limitation of Liability. TO THE FULLEST EXTENT PERMITTED BY APPLICABLE LAW, IN NO EVENT WILL THE COMPANY OR ITS AFFILIATES, OR ANY OF ITS OR THEIR RESPECTIVE LICENSORS OR SERVICE PROVIDERS, HAVE ANY LIABILITY ARISING FROM OR RELATED TO YOUR USE OF OR INABILITY TO USE THE APPLICATION OR THE CONTENT AND SERVICES FOR:\n" +
                        "\n" +
                        "(a) PERSONAL INJURY, PROPERTY DAMAGE, LOST PROFITS, COST OF SUBSTITUTE GOODS OR SERVICES, LOSS OF DATA, LOSS OF GOODWILL, BUSINESS INTERRUPTION, COMPUTER\n" +
                        "\n" +
                        "FAILURE OR MALFUNCTION OR ANY OTHER CONSEQUENTIAL, INCIDENTAL, INDIRECT, EXEMPLARY, SPECIAL OR PUNITIVE DAMAGES\n" +
                        "\n" +
                        "(b) DIRECT DAMAGES IN AMOUNTS THAT IN THE AGGREGATE EXCEED THE AMOUNT ACTUALLY PAID BY YOU FOR THE APPLICATION.\n" +
                        "\n" +
                        "THE FOREGOING LIMITATIONS WILL APPLY WHETHER SUCH DAMAGES ARISE OUT OF BREACH OF CONTRACT, TORT (INCLUDING NEGLIGENCE) OR OTHERWISE AND REGARDLESS OF WHETHER SUCH DAMAGES WERE FORESEEABLE OR THE COMPANY WAS ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. SOME JURISDICTIONS DO NOT ALLOW CERTAIN LIMITATIONS OF LIABILITY SO SOME OR ALL OF THE ABOVE LIMITATIONS OF LIABILITY MAY NOT APPLY TO YOU.\n" +
                        "\n" +
                        "11. Indemnification. You agree to indemnify, defend and hold harmless the Company and its officers, directors, employees, agents, affiliates, successors and assigns from and against any and all losses, damages, liabilities, deficiencies, claims, actions, judgments, settlements, interest, awards, penalties, fines, costs, or expenses of whatever kind, including reasonable attorneys’ fees, arising from or relating to your use or misuse of the Application or your breach of this Agreement. Furthermore, you agree that Sample Leisure Group assumes no responsibility for the content you submit or make available through this Application.\n" +
                        "\n" +
                        "12. Export Regulation. The Application may be subject to certain export control laws. You shall not, directly or indirectly, export, re-export or release the Application to, or make the Application accessible from, any jurisdiction or country to which export, re-export or release is prohibited by law, rule or regulation. You shall comply with all applicable laws, regulations and rules, and complete all required undertakings (including obtaining any necessary export license or other governmental approval), prior to exporting, re-exporting, releasing or otherwise making the Application available.\n" +
                        "\n" +
                        "13. Severability. If any provision of this Agreement is illegal or unenforceable under applicable law, the remainder of the provision will be amended to achieve as closely as possible the effect of the original term and all other provisions of this Agreement will continue in full force and effect.\n" +
                        "\n" +
                        "14. Governing Law. This Agreement is governed by and construed in accordance with the laws of the Pakistan Penal Court, without giving effect to any choice or conflict of law provision or rule (whether of the Pakistani Penal Court or any other jurisdiction). Any legal suit, action or proceeding arising out of or related to this Agreement or the Application shall be instituted exclusively in the courts of the Pakistani Penal Court, although we retain the right to bring any suit, action or proceeding against you for breach of these Terms of Use in your jurisdiction of residence or any other relevant jurisdiction. You waive any and all objections to the exercise of jurisdiction over you by such courts and to venue in such courts.\n" +
                        "\n" +
                        "15. Limitation of Time to File Claims. ANY CAUSE OF ACTION OR CLAIM YOU MAY HAVE ARISING OUT OF OR RELATING TO THIS AGREEMENT OR THE APPLICATION MUST BE COMMENCED WITHIN ONE (1) YEAR AFTER THE CAUSE OF ACTION ACCRUES, OTHERWISE, SUCH CAUSE OF ACTION OR CLAIM IS PERMANENTLY BARRED.\n" +
                        "\n" +
                        "16. Entire Agreement. This Agreement, our Terms of Use and our Privacy Policy constitute the entire agreement between you and the Company with respect to the Application and supersede all prior or contemporaneous understandings and agreements, whether written or oral, with respect to the Application.\n" +
                        "\n" +
                        "17. Waiver. No failure to exercise, and no delay in exercising, on the part of either party, any right or any power hereunder shall operate as a waiver thereof, nor shall any single or partial exercise of any right or power hereunder preclude further exercise of that or any other right hereunder. In the event of a conflict between this Agreement and any applicable purchase or other terms, the terms of this Agreement shall govern.";
    }


}
