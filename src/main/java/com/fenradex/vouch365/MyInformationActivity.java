/*
 * Lets the signed-in member view and edit a profile. onCreate binds the form, UserDetails fills it
 * from the user endpoint behind a fading loader, and each onResume runs getMyProfileDetails, which
 * reloads the avatar and writes the member's city to the pref keys profile_city_name and
 * profile_city_id. The register button validates the form, drops the push topic for the stored
 * city and calls UpdateProfile, whose callbacks subscribe to a city topic again and close the
 * screen on success. The upload button checks storage permission and opens the gallery;
 * onActivityResult posts the picked file as multipart and then refreshes through
 * getMyProfileDetails.
 */
package com.fenradex.vouch365;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.fenradex.vouch365.Common.CitySelectionBottomSheet;
import com.fenradex.vouch365.Common.ConnectionDetector;
import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Model.EntrCitiesData;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrSessionData;
import com.fenradex.vouch365.Model.EntrUserData;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyInformationActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult by the gallery picker and matched again in
     * onActivityResult; a result under any other code is ignored there.
     */
    private static final int RESULT_LOAD_IMG = 1;
    private SimpleDraweeView imglogoPic, imgheaderPic;
    private TextView flname, cityname;
    /**
     * email is filled from the server but disabled in onCreate, so the member sees it without
     * editing it. UpdateProfile does not send it, though it copies it into prefs after a save.
     */
    private EditText fname, lname, email, phoneNum, dob;
    /**
     * Created once in onCreate and never moved, so the date picker always opens on the day the
     * screen was created, not on the date already shown in the field.
     */
    private Calendar myCalendar;
    private CheckBox entertainer, party,subSocial;
    private Button register;
    private AnimationDrawable animationDrawable;
    private RelativeLayout lytLoader;
    private AppCompatImageView imgLoader;
    private NestedScrollView lytNestedScrollView;
    /**
     * Latest session reply. Both UserDetails and getMyProfileDetails write it, so it holds
     * whichever of their callbacks ran last.
     */
    private EntrSessionData entrSessionData;
    private EntrUserData entrUserData;
    private EntrError entrError;
    private ConnectionDetector connectionDetector;
    private ControllerListener controllerListener;
    /**
     * Default shared preferences. Only UserDetails reads from it, for the session token; every
     * other read and write goes through the inherited pref field.
     */
    private SharedPreferences preferences;
    private TextView txtcityName, validate;
    private ImageView btnBack, btnUploadPic;
    private RadioButton radioMale, radioFemale;
    private ProgressDialog progressDialog;
    private String imagePath;
    private String base64Picture;
    /**
     * Handler and Runnable that fade out the loader. UserDetails creates them lazily and then
     * reuses them, so a repeated call posts the same task again instead of building a new one.
     */
    private Handler timer;
    private Runnable task;
    public CitySelectionBottomSheet citySelectionBottomSheet;
    /**
     * City name and id read from pref in onCreate. Only the name is tested, to choose the label
     * shown before any server reply.
     */
    private String tagCityName, tagCityID;
    /**
     * Cities list set by loadCities. It is null until that reply arrives and is passed to the city
     * picker as it stands.
     */
    private EntrCitiesData entrCitiesData;
    /**
     * Click handler for the date-of-birth field. It casts the clicked view to EditText, so it may
     * only be attached to an EditText.
     */
    private View.OnClickListener datePicker = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            new DatePickerDialog(MyInformationActivity.this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1. Month and day are
                            // zero-padded to two digits, so month index 2 and day 7 become 03 and
                            // 07 in the year-month-day text.
                            String month = String.valueOf(monthOfYear + 1);
                            String day = String.valueOf(dayOfMonth);

                            if (monthOfYear + 1 < 10) {
                                month = "0" + month;
                            }
                            if (dayOfMonth < 10) {
                                day = "0" + day;
                            }
                            ((EditText) v).setText(year + "-" + month + "-"
                                    + day);
                        }

                    }, myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below. init() follows it because it binds
        // the loader views.
        setContentView(R.layout.activity_my_information1);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        connectionDetector = new ConnectionDetector(this);
        myCalendar = Calendar.getInstance();
        // Binds imgLoader, lytLoader and the scroll view that UserDetails later animates and
        // reveals.
        init();
        imglogoPic = (SimpleDraweeView) findViewById(R.id.imglogoPic);
        imgheaderPic = (SimpleDraweeView) findViewById(R.id.imgheaderPic);
        btnUploadPic = findViewById(R.id.imgUploadPic);

        radioMale = findViewById(R.id.radioMale);
        radioFemale = findViewById(R.id.radioFemale);
        validate = findViewById(R.id.validate);

        email = findViewById(R.id.email);
        email.setEnabled(false);

        flname = findViewById(R.id.flname);
        cityname = findViewById(R.id.cityname);
        fname = (EditText) findViewById(R.id.fname);
        lname = (EditText) findViewById(R.id.lname);
        phoneNum = (EditText) findViewById(R.id.phoneNumber);
        dob = findViewById(R.id.dateOfbirth);
        // Tapping the field opens the picker through datePicker, which writes the chosen date back
        // into the field.
        dob.setOnClickListener(datePicker);

        entertainer = (CheckBox) findViewById(R.id.newsLetter);
        subSocial = (CheckBox) findViewById(R.id.sub_social);
        party =(CheckBox) findViewById(R.id.party);

        register = findViewById(R.id.register);
        btnBack = findViewById(R.id.btnBack);
        txtcityName = findViewById(R.id.txtcityName);
        // Assigns the static field, so it refers to this instance's view until onDestroy clears
        // it.
        spinnerApplyFilterCity = findViewById(R.id.spinnerApplyFilterCity);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateFields also sets the error on the first empty field. While any field is
                // empty, nothing is unsubscribed and no request is sent.
                if (!validateFields()) return;
                if (connectionDetector.isConnectingToInternet()) {
                    // Drops the push topic named after the city stored before editing ("default"
                    // when none is stored). A successful UpdateProfile() subscribes to the saved city,
                    // a failed one to the stored city again, so the user stays on one city topic.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(pref.getString("profile_city_name", "default").toLowerCase());

                    // Remove firebase instanceId
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a worker thread. Auto-init is turned off before the token is
                            // deleted and a new one requested. deleteToken and getToken return
                            // tasks, so the log line records that they were started, not that they
                            // finished.
                            FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                            FirebaseMessaging.getInstance().deleteToken();
                            FirebaseMessaging.getInstance().getToken();
                            Log.d("onCreate Selecting", "InstanceId removed and regenerated.");
                        }
                    }).start();
                    // Reads the form, so it runs here on the main thread.
                    UpdateProfile();

                } else {
                    // Offline: nothing is sent, and the push topic subscription is left as it was.
                    connectionDetector.showAlertDialog(MyInformationActivity.this, "Internet Connection",
                            "Internet Connection is disable", false);
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes with the default transition; the slide-out in onBackPressed is not
                // applied on this path.
                finish();
            }
        });

        // Must be assigned before UserDetails on the next line, because that method reads the
        // session token from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // UserDetails runs once per creation. getMyProfileDetails runs on every onResume,
        // including the one after this onCreate, so two user requests start when the screen opens.
        UserDetails();
        // Read before either user reply arrives, so these are the values saved earlier.
        // getMyProfileDetails later overwrites both keys with the server's city.
        tagCityName = pref.getString("profile_city_name", "karachi");
        tagCityID = pref.getString("profile_city_id", "1");
        // An empty stored name falls back to Karachi with id 1, and the name is saved lowercase.
        // The label is then capitalised, so it stays Karachi.
        if (tagCityName.isEmpty()) {
            spinnerApplyFilterCity.setText("Karachi");
            pref.edit().putString("profile_city_name", spinnerApplyFilterCity.getText().toString()
                    .toLowerCase()).apply();
            pref.edit().putString("profile_city_id", "1").apply();
            // Upper-cases only the first character and keeps the rest as stored, so "abc def"
            // shows as "Abc def".
            spinnerApplyFilterCity.setText(String.valueOf(spinnerApplyFilterCity.getText().charAt(0))
                    .toUpperCase() + spinnerApplyFilterCity.getText().subSequence(1, spinnerApplyFilterCity.length()));
        } else {
            // The name is non-empty in this branch, so charAt(0) below always has a character to
            // read; for example, the stored "karachi" shows as "Karachi".
            spinnerApplyFilterCity.setText(pref.getString("profile_city_name", "karachi"));
            spinnerApplyFilterCity.setText(String.valueOf(spinnerApplyFilterCity.getText().charAt(0))
                    .toUpperCase() + spinnerApplyFilterCity.getText().subSequence(1, spinnerApplyFilterCity.length()));
        }
        // Started early so the picker usually has the list by the time the label is tapped.
        loadCities();

        spinnerApplyFilterCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives the current profile city id for preselection and the
                // "Profile" tag.
                citySelectionBottomSheet = CitySelectionBottomSheet.newInstance(entrCitiesData, pref.getString("profile_city_id", pref.getString("profile_city_id", "1")), "Profile");
                // The sheet is shown under its class name as the fragment tag.
                citySelectionBottomSheet.show(getSupportFragmentManager(), CitySelectionBottomSheet.class.getName());
            }
        });

        btnUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The upload reads the picked file by its path, which needs storage read access.
                // The request uses code 1010, which onRequestPermissionsResult handles.
                if (ContextCompat.checkSelfPermission(MyInformationActivity.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(MyInformationActivity.this,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            1010);

                } else if (ContextCompat.checkSelfPermission(MyInformationActivity.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    // Permission already granted: the gallery opens at once.
                    startFilePickerIntent();

                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 1010, from the upload button, is handled. An empty result array, meaning a
        // cancelled request, matches neither branch and shows nothing.
        switch (requestCode) {
            case 1010: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial only explains what access is needed; the upload button can be
                    // tapped again to ask once more.
                    AlertMessgeBox("Make sure you have allowed the app to access the files on you internal storage", false);
                }
                return;
            }
        }
    }

    /**
     * Opens the gallery for images. The pick returns to onActivityResult under RESULT_LOAD_IMG.
     */
    public void startFilePickerIntent() {
        // Pick from gallery
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/jpg");
        startActivityForResult(photoPickerIntent, RESULT_LOAD_IMG);
    }

    /**
     * Reloads the user record to refresh the avatar and the city. It is called from onResume and
     * after a successful upload. Unlike UserDetails, it leaves the form fields untouched, and it
     * builds the avatar URI by putting the API host before the stored path.
     */
    public void getMyProfileDetails() {
        // Checking supported SDK
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // One builder makes both hierarchies. The second build keeps the fade and progress
            // ring set for the first and adds the blue overlay, so only the header image is
            // tinted.
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder.setFadeDuration(100)
                    .setProgressBarImage(new AutoRotateDrawable(getDrawable(R.drawable.vector_drawable_ring), 1000)).build();
            GenericDraweeHierarchy headerhierarchy = builder.setFadeDuration(100)
                    .setProgressBarImage(new AutoRotateDrawable(getDrawable(R.drawable.vector_drawable_ring), 1000))
                    .setOverlay(getDrawable(R.color.blue_trans)).build();
            imglogoPic.setHierarchy(hierarchy);
            imgheaderPic.setHierarchy(headerhierarchy);
        }
        // The header is "Bearer " followed by the stored session token.
        mWebServiceToken.getSession("https://api.app-backend.example/api/user",
                "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                if (response.body() != null) {
                    entrSessionData = response.body();
                    // A body whose status is false changes nothing on screen or in prefs.
                    if (entrSessionData.isStatus()) {
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setControllerListener(controllerListener)
                                .setUri("https://api.app-backend.example/" + entrSessionData.getData().getAvatar()).build();
                        AbstractDraweeController headerController = Fresco.newDraweeControllerBuilder()
                                .setControllerListener(controllerListener)
                                .setUri("https://api.app-backend.example/" + entrSessionData.getData().getAvatar()).build();


                        // Only the logo gets circular rounding with a 3-pixel white border. The
                        // header keeps the overlay hierarchy set above.
                        int color = getResources().getColor(R.color.white);
                        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                        roundingParams.setBorder(color, 3.0f);
                        roundingParams.setRoundAsCircle(true);
                        GenericDraweeHierarchy hierarchy =
                                imglogoPic.getHierarchy();
                        hierarchy.setRoundingParams(roundingParams);
                        // Both views load the same avatar URI through separate controllers that
                        // share controllerListener.
                        imglogoPic.setController(controller);
                        imgheaderPic.setController(headerController);

                        // Save user data in SharedPreferences
                        pref.edit().putString("avatar", entrSessionData.getData()
                                .getAvatar()).apply();

                        // The read-only city label and the picker label both show the server's
                        // city with its first letter upper-cased. The name must be non-empty for
                        // charAt(0).
                        cityname.setText(entrSessionData.getData().getCity().getName());
                        cityname.setText(String.valueOf(cityname.getText().charAt(0)).toUpperCase() + cityname.getText().subSequence(1, cityname.length()));


                        spinnerApplyFilterCity.setText(entrSessionData.getData().getCity().getName());
                        spinnerApplyFilterCity.setText(String.valueOf(spinnerApplyFilterCity.getText().charAt(0)).toUpperCase() + spinnerApplyFilterCity.getText().subSequence(1, spinnerApplyFilterCity.length()));
                        // The city is stored lowercase with its id, so a later register click
                        // unsubscribes from exactly this topic name.
                        pref.edit().putString("profile_city_name", spinnerApplyFilterCity.getText().toString().toLowerCase()).apply();
                        pref.edit().putString("profile_city_id", String.valueOf(entrSessionData.getData().getCity().getId()) ).apply();
                    }
                } else {

                    // When there is no body, the error JSON is parsed, and its message is shown
                    // only when its status is false.
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError != null && !entrError.isStatus()) {
                            AlertMessgeBox(entrError.getMessage() + "", false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures of this call show nothing.
            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Continues only for a successful pick that carries data. Cancelling the gallery leaves
        // the avatar as it was.
        if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && data != null) {
            if (null != data) {
                if (data != null) {
                    // The upload reads the file at the resolved path, so the picked image must be
                    // backed by a file the app can read; without a path nothing is sent.
                    imagePath = getRealPathFromURI(data.getData());
                    if (imagePath == null) {
                        AlertMessgeBox("Error uploading picture", false);
                        return;
                    }
                    File file = new File(imagePath);
                    // The file is sent as the multipart part named avatar, under the file's own
                    // name.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("avatar", file.getName(), requestBody);

                    // The user cannot dismiss this dialog; the upload callbacks below cancel it
                    // whatever the reply.
                    progressDialog = new ProgressDialog(this, R.style.MyTheme);
                    progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // setContentView comes after show() because show() builds the ProgressDialog's
                    // own layout, which would otherwise replace this loader layout.
                    progressDialog.setContentView(R.layout.layout_loader);
                    AppCompatImageView imageView = (AppCompatImageView) progressDialog.findViewById(R.id.imgLoader);
                    // Checking supported SDK
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // Frame animation on newer versions; older ones get a static image
                        // instead.
                        imageView.setBackgroundResource(R.drawable.animation_drawable_loader);
                        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                        animationDrawable.start();
                    } else {
                        imageView.setImageResource(R.drawable.vector_drawable_az);
                    }

                    // On success the server message is shown and getMyProfileDetails runs, so both
                    // avatar views load the new picture.
                    mWebService.uploadProfilePicture("https://api.app-backend.example/api/user/password-image",
                            "Bearer " + pref.getString("user_session", ""), fileToUpload)
                            .enqueue(new Callback<EntrUserData>() {
                                @Override
                                public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                                    // The dialog is closed first, whatever the reply.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    // A body whose status is false only closes the dialog, with no
                                    // message.
                                    if (response.body() != null) {
                                        entrUserData = response.body();
                                        if (entrUserData.isStatus()) {
                                            Toast.makeText(getApplicationContext(), entrUserData.getMessage() + "", Toast.LENGTH_SHORT).show();
                                            getMyProfileDetails();
                                        }
                                    } else {

                                        Gson gson = new Gson();
                                        try {
                                            // The error body is parsed, and its message is shown
                                            // only when its status is false.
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
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    // Retrofit reports both network and conversion failures here,
                                    // and both get the same fixed message.
                                    AlertMessgeBox("Error uploading picture", false);
                                }
                            });
                }
            }
        }
    }

    /**
     * Resolves a picked image URI to a file path through the MediaStore DATA column.
     * loadInBackground() runs synchronously on the calling thread. Null when the provider answers
     * no cursor, no DATA column or no row.
     */
    private String getRealPathFromURI(Uri imageUri) {
        // Only the DATA column, which holds the file path, is requested.
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, imageUri, projection, null, null, null);
        // The query runs on the caller's thread, which is the main thread when onActivityResult
        // calls this method.
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex returns -1 when the column is absent. Both that check and moveToFirst
            // must pass before a value is read.
            return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            // Closed in finally, so the cursor is released on every return path, including the
            // null ones.
            cursor.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume after onCreate and again on every return to this screen, for
        // example after the gallery closes.
        getMyProfileDetails();
    }

    private void UpdateProfile() {
        // Repeats the check from the register click, so any other caller also stops on the first
        // empty field.
        if (!validateFields()) {
            return;
        }
         // Mapping to request fields: subEntValue comes from "entertainer" (sub_ent), subSocialValue
         // from "subSocial" (sub_social) and sub3rdValue from "party" (sub_3rd).
         int subEntValue = 0,subSocialValue=0,sub3rdValue = 0;
        // Each box maps to 1 when checked and 0 otherwise. For example, checking only party sends
        // sub_ent 0, sub_social 0 and sub_3rd 1.
        if (entertainer.isChecked()) {
            subEntValue = 1;
        }
        if (party.isChecked()) {
            sub3rdValue = 1;
        }
        if (subSocial.isChecked()) {
            subSocialValue = 1;
        }
        String gender;
        // Any state other than male checked sends female, including neither button checked.
        if (radioMale.isChecked()) {
            gender = "male";
        } else {
            gender = "female";
        }

        // Raw map holding both String and Integer values, keyed by the server's field names.
        HashMap params = new HashMap<>();
        params.put("fname", fname.getText().toString());
        params.put("lname", lname.getText().toString());
        params.put("dob", dob.getText().toString());
        params.put("gender", gender);
        params.put("phone", phoneNum.getText().toString());
        params.put("sub_ent", subEntValue);
        params.put("sub_social",subSocialValue);
        params.put("sub_3rd", sub3rdValue);
        // The city picked on this screen, else the member's stored city.
        params.put("city_id", pref.getString("profile_cty_id", pref.getString("profile_city_id", "1")));

        // Sends to the same user endpoint that UserDetails reads. The callbacks below decide which
        // city topic the device ends up subscribed to.
        mWebService.getUpdateDetails("https://api.app-backend.example/api/user",
                "Bearer " + pref.getString("user_session", ""), params)
                .enqueue(new Callback<EntrUserData>() {
                    @Override
                    public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                        if (response.body() != null) {
                            entrUserData = response.body();
                            // Pairs with the unsubscribe in the register click: the user is
                            // subscribed to the topic named after the saved city, in lowercase.
                            if (entrUserData.isStatus()) {
                                // Subscribe to city name topic
                                FirebaseMessaging.getInstance().subscribeToTopic(pref.getString
                                        ("profile_cty_name", pref.getString("profile_city_name", "default")).toLowerCase());
                                // Shown before the prefs are written and the screen closes.
                                Toast.makeText(getApplicationContext(), entrUserData.getMessage(),
                                        Toast.LENGTH_SHORT).show();

                                // The names just saved, as the form holds them.
                                pref.edit().putString("flName", fname.getText().toString() + " "
                                        + lname.getText().toString()).putString("email", email.getText().toString())
                                        .putString("avatar", pref.getString("avatar", "")).
                                        putString("profile_city_name", pref.getString("profile_cty_name", pref.getString("profile_city_name", "karachi"))).
                                        putString("profile_city_id", pref.getString("profile_cty_id", pref.getString("profile_city_id", "1"))).apply();
                                // The prefs write just above uses apply(), which updates the
                                // in-memory values at once, so whatever runs after finish()
                                // already sees the new name and city.
                                finish();
                            } else {
                                // Status false: the stored city's topic is taken back, as in the
                                // other failure paths, and the screen stays open without a
                                // message.
                                FirebaseMessaging.getInstance().subscribeToTopic(pref.getString("profile_city_name", "default").toLowerCase());
                            }
                        } else {
                            // Not saved: the stored city's topic, dropped on the tap, comes back.
                            FirebaseMessaging.getInstance().subscribeToTopic(pref.getString("profile_city_name", "default").toLowerCase());

                            // The error reply is parsed for field errors, and the city topic has
                            // already been restored above.
                            Gson gson = new Gson();
                            try {
                                entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                                if (entrError != null && !entrError.isStatus()) {
                                    // A reply without field errors (e.g. an authorisation
                                    // failure) shows its message. Otherwise only the first field
                                    // that has errors is shown, and its messages are joined without
                                    // separators. If no listed field has errors, nothing is shown.
                                    StringBuilder stringBuilder = new StringBuilder();
                                    // Example: an error whose lname list is "too short" and
                                    // "letters only" and which also has a phone list shows "too
                                    // shortletters only"; the phone errors are not shown.
                                    if (entrError.getErrors() == null) {
                                        AlertMessgeBox(entrError.getMessage() + "", false);
                                    } else if (entrError.getErrors().getFname() != null) {
                                        for (int i = 0; i < entrError.getErrors().getFname().length; i++) {
                                            stringBuilder.append(entrError.getErrors().getFname()[i]);
                                        }
                                        AlertMessgeBox(stringBuilder + "", false);
                                    } else
                                    if (entrError.getErrors().getLname() != null) {
                                        for (int i = 0; i < entrError.getErrors().getLname().length; i++) {
                                            stringBuilder.append(entrError.getErrors().getLname()[i]);
                                        }
                                        AlertMessgeBox(stringBuilder + "", false);
                                    } else
                                    if (entrError.getErrors().getDob() != null) {
                                        for (int i = 0; i < entrError.getErrors().getDob().length; i++) {
                                            stringBuilder.append(entrError.getErrors().getDob()[i]);
                                        }
                                        AlertMessgeBox(stringBuilder + "", false);
                                    } else if (entrError.getErrors().getGender() != null) {
                                        for (int i = 0; i < entrError.getErrors().getGender().length; i++) {
                                            stringBuilder.append(entrError.getErrors().getGender()[i]);
                                        }
                                        AlertMessgeBox(stringBuilder + "", false);
                                    } else if (entrError.getErrors().getPhone() != null) {
                                        for (int i = 0; i < entrError.getErrors().getPhone().length; i++) {
                                            stringBuilder.append(entrError.getErrors().getPhone()[i]);
                                        }
                                        AlertMessgeBox(stringBuilder + "", false);

                                    } else if (entrError.getErrors().getSubEnt() != null) {
                                        for (int i = 0; i < entrError.getErrors().getSubEnt().length; i++) {
                                            stringBuilder.append(entrError.getErrors().getSubEnt()[i]);
                                        }
                                        AlertMessgeBox(stringBuilder + "", false);

                                    } else if (entrError.getErrors().getSub3RD() != null) {
                                        for (int i = 0; i < entrError.getErrors().getSub3RD().length; i++) {
                                            stringBuilder.append(entrError.getErrors().getSub3RD()[i]);
                                        }
                                        AlertMessgeBox(stringBuilder + "", false);
                                    }
                                    else if (entrError.getErrors().getSubSocial() != null) {
                                        for (int i = 0; i < entrError.getErrors().getSubSocial().length; i++) {
                                            stringBuilder.append(entrError.getErrors().getSubSocial()[i]);
                                        }
                                        AlertMessgeBox(stringBuilder + "", false);
                                    }

                                    else if (entrError.getErrors().getCity_id() != null) {
                                        for (int i = 0; i < entrError.getErrors().getCity_id().length; i++) {
                                            stringBuilder.append(entrError.getErrors().getCity_id()[i]);
                                        }
                                        AlertMessgeBox(stringBuilder + "", false);
                                    }
                                }
                            } catch (IOException e) {
                                // An unreadable error body is only logged; the topic has already
                                // been restored and no alert is shown.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<EntrUserData> call, Throwable t) {
                        t.printStackTrace();
                        // A network failure also re-subscribes to the stored city, so the topic
                        // dropped on the tap is restored.
                        FirebaseMessaging.getInstance().subscribeToTopic(pref.getString("profile_city_name", "default").toLowerCase());
                        connectionDetector.showAlertDialog(MyInformationActivity.this, "Internet Connection",
                                "Internet Connection is disable", false);
                    }
                });
    }

    /**
     * Starts the loader animation, fetches the user, fills the form and flags, and then fades the
     * loader out. When the request fails, the loader goes and the form stays hidden.
     */
    private void UserDetails() {
        // Checking supported SDK
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The loader's frame animation runs until the fade-out ends. On older versions a
            // static image is used and the upload icon is tinted instead.
            imgLoader.setBackgroundResource(R.drawable.animation_drawable_loader);
            animationDrawable = (AnimationDrawable) imgLoader.getBackground();
            animationDrawable.start();
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder.setFadeDuration(100)
                    .setProgressBarImage(new AutoRotateDrawable(getDrawable(R.drawable.vector_drawable_ring),
                            1000))
                    .build();

            GenericDraweeHierarchy headerhierarchy = builder.setFadeDuration(100)
                    .setProgressBarImage(new AutoRotateDrawable(getDrawable(R.drawable.vector_drawable_ring)
                            , 1000))
                    .setOverlay(getDrawable(R.color.blue_trans)).build();
            imglogoPic.setHierarchy(hierarchy);
            imgheaderPic.setHierarchy(headerhierarchy);

        } else {
            imgLoader.setImageResource(R.drawable.vector_drawable_az);
            btnUploadPic.setColorFilter(getResources().getColor(R.color.gold_grey), PorterDuff.Mode.SRC_IN);

        }

        // Reads the token from preferences rather than pref, and fills every form field from the
        // reply.
        mWebService.getSession("https://api.app-backend.example/api/user",
                "Bearer " + preferences.getString("user_session", ""))
                .enqueue(new Callback<EntrSessionData>() {
                    @Override
                    public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                        if (response.body() != null) {
                            entrSessionData = response.body();
                            if (entrSessionData.isStatus()) {


                                // Save user data in SharedPreferences
                                pref.edit().putString("flName", entrSessionData
                                        .getData().getFname() + " " + entrSessionData.getData().
                                        getLname()).putString("email", entrSessionData.
                                        getData().getEmail()).putString("avatar",
                                        entrSessionData.getData().getAvatar()).apply();

                                // The logo is loaded from the avatar value exactly as the server
                                // returns it. getMyProfileDetails, which runs on resume, then
                                // loads it with the API host in front.
                                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setControllerListener(controllerListener)
                                        .setUri(entrSessionData.getData().getAvatar()).build();

                                int color = getResources().getColor(R.color.white);
                                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                                roundingParams.setBorder(color, 3.0f);
                                roundingParams.setRoundAsCircle(true);
                                GenericDraweeHierarchy hierarchy =
                                        imglogoPic.getHierarchy();
                                hierarchy.setRoundingParams(roundingParams);
                                imglogoPic.setController(controller);



                                // The header image loads the same value directly, without the
                                // controller listener.
                                imgheaderPic.setImageURI(entrSessionData.getData().getAvatar());
                                flname.setText(entrSessionData.getData().getFname()+" "+entrSessionData.getData().getLname());

                                fname.setText(entrSessionData.getData().getFname());
                                lname.setText(entrSessionData.getData().getLname());

                                email.setText(entrSessionData.getData().getEmail());
                                phoneNum.setText(entrSessionData.getData().getPhone());
                                dob.setText(entrSessionData.getData().getDob());
                                // Any gender value other than male checks female, so exactly one
                                // button ends up checked.
                                if (entrSessionData.getData().getGender().equals("male")) {
                                    radioMale.setChecked(true);
                                    radioFemale.setChecked(false);
                                } else {
                                    radioMale.setChecked(false);
                                    radioFemale.setChecked(true);
                                }

                                // Shows the active-till value as the server sends it, with no
                                // formatting.
                                validate.setText(entrSessionData.getData().getActive_till());
                                // A positive flag checks its box, and zero or a negative value
                                // clears it, so each load makes the boxes match the server.
                                if (entrSessionData.getData().getSub_ent()>0) {
                                    entertainer.setChecked(true);
                                } else
                                    entertainer.setChecked(false);

                                if (entrSessionData.getData().getSub_3rd()>0) {
                                    party.setChecked(true);
                                } else
                                    party.setChecked(false);

                                if (entrSessionData.getData().getSub_social()>0) {
                                    subSocial.setChecked(true);
                                } else
                                    subSocial.setChecked(false);



                                // Created once and kept, so later calls reuse the same Handler.
                                if (timer == null) {
                                    timer = new Handler();
                                }
                                if (task == null) {
                                    // The 500 ms fade starts 500 ms after the fields are filled,
                                    // so the loader is gone about one second after the reply.
                                    task = new Runnable() {
                                        @Override
                                        public void run() {

                                            Animation fadeOut = AnimationUtils.loadAnimation(MyInformationActivity.this, R.anim.fade_out);
                                            fadeOut.setDuration(500);
                                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                    // The form becomes visible as the fade begins,
                                                    // beneath the loader that is still fading out.
                                                    lytNestedScrollView.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    // This is null when imgLoader had no drawable at
                                                    // init and the background animation was never
                                                    // started.
                                                    if (animationDrawable != null) {
                                                        animationDrawable.stop();
                                                    }
                                                    lytLoader.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {
                                                }
                                            });
                                            lytLoader.startAnimation(fadeOut);
                                        }
                                    };
                                }
                                // The Handler was created on the main thread, so the fade runs
                                // there.
                                timer.postDelayed(task, 500);
                            } else {
                                // Status false: the loader is removed but the form stays hidden,
                                // and no message is shown.
                                lytLoader.setVisibility(View.GONE);
                            }
                        } else {
                            // getMyProfileDetails shows the server's message for the same request.
                            lytLoader.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            try {
                                // The parsed error is kept in entrError, but nothing is shown from
                                // this callback.
                                entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                                if (entrError != null) {
                                    entrError.isStatus();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<EntrSessionData> call, Throwable t) {
                        t.printStackTrace();
                        // The form stays hidden, and the same offline alert as in the register
                        // click is shown.
                        lytLoader.setVisibility(View.GONE);
                        connectionDetector.showAlertDialog(MyInformationActivity.this, "Internet Connection",
                                "Internet Connection is disable", false);
                    }
                });
    }

    /**
     * Checks first name, last name, date of birth and phone in that order, and stops at the first
     * empty one, so only one error shows at a time. Text made only of spaces counts as filled, and
     * email is not checked.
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
        if (dob.getText().toString().length() == 0) {
            dob.setError("Date of Birth is required!");
            return false;
        }

        if (phoneNum.getText().toString().length() == 0) {
            phoneNum.setError("Phone Number is required!");
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation; this screen slides out to the right. Only system back gets this
        // transition.
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    private void init() {
        // Must run after setContentView and before UserDetails, which animates these views.
        imgLoader = (AppCompatImageView) findViewById(R.id.imgLoader);
        lytLoader = (RelativeLayout) findViewById(R.id.lytLoader);
        // The cast means the loader image must hold an AnimationDrawable or nothing. On newer
        // versions UserDetails replaces this value with the background animation.
        animationDrawable = (AnimationDrawable) imgLoader.getDrawable();
        lytNestedScrollView = (NestedScrollView) findViewById(R.id.lytNestedScrollView);
    }

    /**
     * Fills entrCitiesData for the city picker. A failed or empty reply leaves the previous value
     * in place.
     */
    public void loadCities() {
        mWebService.getCities("https://api.app-backend.example/api/cities",
                "Bearer " + pref.getString("user_session", "")).
                enqueue(new Callback<EntrCitiesData>() {
                    @Override
                    public void onResponse(Call<EntrCitiesData> call, Response<EntrCitiesData> response) {
                        if (response.body() != null) {
                            entrCitiesData = response.body();
                            // The status is read but not acted on, so a body whose status is false
                            // is still handed to the picker.
                            entrCitiesData.isStatus();
                        }
                    }
                    @Override
                    public void onFailure(Call<EntrCitiesData> call, Throwable t) {
                        // Only logged; tapping the city label before a successful reply passes
                        // null to the picker.
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Static, so it holds the view of the most recently created instance of this screen until
     * that instance is destroyed.
     */
    public static CustomTextView spinnerApplyFilterCity;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compares with this instance's own view, so a newer instance that has already replaced
        // the static field keeps its view.
        if (spinnerApplyFilterCity == findViewById(R.id.spinnerApplyFilterCity)) {
            spinnerApplyFilterCity = null;
        }
    }
}
