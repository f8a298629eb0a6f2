/*
 * Serves as a shared base activity that, on creation, asks for fine-location access, starts
 * one-shot location requests, sets up named fragment back stacks, a web service client and a
 * connection detector, and checks the installed version against a server. Location fixes arrive
 * through the LocationListener callbacks and are written to default shared preferences as strings,
 * while the most accurate fix is kept in myLocation. The version check runs asynchronously through
 * Retrofit and stores its verdict in the nexttimeUpdate preference, sometimes showing an update
 * dialog. Helper methods show modal message dialogs and delete the cache directory recursively.
 */
package com.fenradex.vouch365;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenradex.vouch365.Common.AppConstants;
import com.fenradex.vouch365.Common.ConnectionDetector;
import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Common.WebServiceFactory;
import com.fenradex.vouch365.Interfaces.WebService;
import com.fenradex.vouch365.Model.EntrSessionData;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseCompatActivity extends AppCompatActivity implements LocationListener{

    /**
     * Named fragment back stacks keyed by screen. onCreate creates the "main_screen" and
     * "offer_screen" entries, and onActivityResult reads the top of "main_screen", so both keys
     * must exist before results arrive.
     */
    public HashMap<String, Stack<Fragment>> stack;
    public SharedPreferences pref;
    public ConnectionDetector connectionDetector;
    public WebService mWebService;
    /**
     * Only read by onStop to remove updates; getLocation_ works with its own local LocationManager
     * and does not assign this field.
     */
    public LocationManager locationManager;
    public LocationListener listener;
    /**
     * Best fix so far, replaced only by a later fix with a smaller accuracy radius.
     */
    public Location myLocation;
    /**
     * Coordinates of the latest fix, whatever its accuracy, also copied into the "lati" and "logi"
     * preferences.
     */
    public double mlatitude, mlongitude;
    private Calendar myCalendar;
    private File file_dir;
    /**
     * Body of the latest successful version-check response, overwritten by every call to
     * AppVersion or AppVersionStatus.
     */
    public EntrSessionData entrSessionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before the permission branch, because its show condition and
        // button handler both read and write them.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            final Dialog mDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_full_popup);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            SimpleDraweeView mdlogo = mDialog.findViewById(R.id.mdlogo);
            ImageView btnClose= mDialog.findViewById(R.id.btnClose);
            Button btnUnderstand = mDialog.findViewById(R.id.btnUnderstand);
            ImageView imgLocation = mDialog.findViewById(R.id.imgLocation);
            mdlogo.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
            btnUnderstand.setVisibility(View.VISIBLE);
            imgLocation.setVisibility(View.VISIBLE);
            imgLocation.setImageResource(R.drawable.ic_enable_location);

            btnUnderstand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 1 is matched in onRequestPermissionsResult, which starts
                    // location requests on a grant or stores is_location_enabled as false on a
                    // denial. enableLocation is written here before the user has answered.
                    ActivityCompat.requestPermissions(BaseCompatActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    pref.edit().putBoolean("enableLocation",true).apply();
                    mDialog.dismiss();

                }
            });
            // Inside this branch the permission check returns DENIED, so the dialog shows only
            // while is_location_enabled is unset or true. A denied request stores false for it, so
            // the prompt stops reappearing on later launches.
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED || pref.getBoolean("is_location_enabled",true)){
                mDialog.show();
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
           getLocation_();
        }
         else if (ContextCompat.checkSelfPermission(BaseCompatActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocation_();
        }
        // The client must exist before AppVersion runs further down, since that method enqueues a
        // call on it.
        mWebService = WebServiceFactory.getInstance();
        stack = new HashMap<>();
        stack.put("main_screen", new Stack<Fragment>());
        stack.put("offer_screen", new Stack<Fragment>());

        // The static flag makes the six true entries get appended to AppConstants.index only once
        // per process, not once per activity created.
        if (AppConstants.baseBoolean == true) {
            AppConstants.index.add(true);
            AppConstants.index.add(true);
            AppConstants.index.add(true);
            AppConstants.index.add(true);
            AppConstants.index.add(true);
            AppConstants.index.add(true);
            AppConstants.baseBoolean = false;
        }
        // get sd card directory
        file_dir = new File(Environment.getExternalStorageDirectory(), "Entertainer");

        // Only the final folder is created; the external storage root is expected to exist
        // already.
        if (!file_dir.exists())
            file_dir.mkdir();

        myCalendar = Calendar.getInstance();
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String version = String.valueOf(pi.versionName);
            // With ischeck set to true, AppVersion never shows its dialog. It only stores
            // nexttimeUpdate: true when the server version equals this versionName, false
            // otherwise.
            AppVersion(version,true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        connectionDetector = new ConnectionDetector(BaseCompatActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results only to the fragment on top of the main_screen stack. With an empty
        // stack it returns after the super call, and offer_screen fragments never receive them.
        if (stack.get("main_screen").size() <= 0) return;
        stack.get("main_screen").lastElement().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exceptions from the recursive delete are printed and swallowed, so callers get no success
     * signal.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, each child before its parent, because File.delete fails on a non-empty
     * directory. It stops at the first child that fails, leaving later siblings in place, and a
     * null or nonexistent path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix updates the coordinates and preferences, even one less accurate than
        // myLocation.
        mlatitude = location.getLatitude();
        mlongitude = location.getLongitude();
        // Stored as strings, so readers have to parse them back to doubles.
        pref.edit().putString("lati", String.valueOf(mlatitude))
                .putString("logi", String.valueOf(mlongitude)).apply();
        if (myLocation == null) {
            myLocation = location;
        } else {
            // getAccuracy is a radius in meters, so smaller is better. If the held fix is 20 m, a
            // new 5 m fix replaces it, while a 30 m fix is ignored here but still lands in
            // mlatitude and mlongitude.
            if (location.getAccuracy() < myLocation.getAccuracy()) {
                myLocation = location;
            }
        }
    }

    /**
     * Asks each enabled provider for one fix. GPS and network may both answer, and
     * onLocationChanged keeps the more accurate one. The null Looper delivers callbacks on the
     * calling thread's looper.
     */
    public void getLocation_() {
        LocationManager locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Either fine or coarse permission is enough. With neither, the method returns before
            // any request, including the network one below.
            if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                return;
            }
            locationManager.requestSingleUpdate("gps", this, null);
        }

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                return;
            }
            locationManager.requestSingleUpdate("network", this, null);

        }
    }


    /**
     * Provider and status changes are not acted on; only onLocationChanged does work.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code has its own case; codes other than 1 and 2 are ignored.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation_();

                } else {
                    // This flag is what keeps onCreate from showing the location prompt again.
                    pref.edit().putBoolean("is_location_enabled",false).apply();
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // A grant changes nothing; only a denial is recorded, as is_write_access set
                    // to false.
                    pref.edit().putBoolean("is_write_access",false).apply();
                }
                break;
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters this activity as a listener only when the field has been set.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }

    }

    /**
     * Error-style dialog with a red card and a single Ok button. It is not cancelable, so only the
     * button closes it.
     */
    public void AlertMessgeBox(String message) {

            final Dialog dialog = new Dialog(BaseCompatActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_family_message);
            dialog.setCancelable(false);
            LinearLayout alt1 = dialog.findViewById(R.id.lyalt1);
            LinearLayout alt2 = dialog.findViewById(R.id.lyalt2);
            LinearLayout alt3 = dialog.findViewById(R.id.alert_friend_remove);
            SimpleDraweeView imageView=dialog.findViewById(R.id.profileImg);
            CustomTextView txt_msg=dialog.findViewById(R.id.txtmessage);
            Button btn=dialog.findViewById(R.id.abtnYes);
            CardView crd=dialog.findViewById(R.id.crd2);

            alt3.setVisibility(View.VISIBLE);
            // alt3 was just made visible, so this block always runs.
            if (alt3.getVisibility() == View.VISIBLE) {
                alt1.setVisibility(View.GONE);
                alt2.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                crd.setBackgroundResource(R.color.errorRed);
                btn.setText("Ok");
                txt_msg.setText(message);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            dialog.show();
    }

    /**
     * Success-style dialog whose Ok button gets a green border. Like the others, it is not
     * cancelable, so back or outside taps do not close it.
     */
    public void AlertMessgeBoxs(String message) {

        final Dialog dialog = new Dialog(BaseCompatActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_issuccess);
        dialog.setCancelable(false);
        Button btn=dialog.findViewById(R.id.btnOk);
        TextView txt_msg=dialog.findViewById(R.id.lblMessage);

            txt_msg.setText(message);
            btn.setBackground(getResources().getDrawable(R.drawable.greenlayout_border));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        dialog.show();
    }

    /**
     * When check is false the title view is hidden and the title argument is ignored; the message
     * is shown in both cases.
     */
    public void AlertMessgeBox(String title, String message,boolean check) {
        final Dialog dialog = new Dialog(BaseCompatActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_box_message);
        dialog.setCancelable(false);
        LinearLayout alertbox=dialog.findViewById(R.id.alertBox);
        CustomTextView txt_title=dialog.findViewById(R.id.txt_titlemsg);
        CustomTextView txt_msg=dialog.findViewById(R.id.txtmessage);
        Button btn=dialog.findViewById(R.id.btnOk);

        alertbox.setVisibility(View.VISIBLE);
        if (alertbox.getVisibility() == View.VISIBLE) {
            btn.setText("Ok");
            if(check){
                txt_title.setVisibility(View.VISIBLE);
                txt_title.setText(title);
                txt_msg.setText(message);
            }
            else{
                txt_title.setVisibility(View.GONE);
                txt_msg.setText(message);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
        dialog.show();
    }

    /**
     * Fetches the server's version info and compares it with the given version. A match stores
     * nexttimeUpdate as true. A mismatch stores false when ischeck is set; otherwise it shows the
     * forced or the optional update panel of one dialog, chosen by force_update.
     */
    public void AppVersion(String version,boolean ischeck) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_reset_password);
        dialog.setCancelable(false);

        LinearLayout lyvApp=dialog.findViewById(R.id.lyvApp);
        CustomTextView txt_ryes=dialog.findViewById(R.id.txt_ryes);
        CustomTextView txt_no=dialog.findViewById(R.id.txt_vno);

        LinearLayout lyaApp=dialog.findViewById(R.id.lyaApp);
        CustomTextView txtUpdateNow=dialog.findViewById(R.id.txt_updateNow);
        CustomTextView txtnextTime=dialog.findViewById(R.id.txt_nextTime);
        CustomTextView txtlaterTime=dialog.findViewById(R.id.txt_useLater);

        // The token comes from the user_session preference. When it is missing, the header is just
        // "Bearer " followed by an empty string. The call runs asynchronously, so this method
        // returns before any preference is written.
        mWebService.getAppVersion("https://api.example/api/api-version", "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                // A null body, as with a non-success HTTP status, leaves every preference and the
                // dialog untouched.
                if (response.body() != null)
                {
                    entrSessionData = response.body();
                    if (entrSessionData.isStatus())
                    {
                        // Exact string compare: only "true" takes the forced path, and any other
                        // value, such as "TRUE", takes the optional one.
                        if (entrSessionData.getData().getForce_update().equals("true")) {
                            // Exact match with versionName. For example, a server "3.0.38" against
                            // a local "3.0.38" stores true, while any difference, in either
                            // direction, counts as a mismatch.
                            if (entrSessionData.getData().getAndroid_version().equals(version)) {
                                pref.edit().putBoolean("nexttimeUpdate", true).apply();
                            } else {
                                if(ischeck)
                                    pref.edit().putBoolean("nexttimeUpdate", false).apply();
                                else {
                                    // Forced panel: the user can only go to the store listing or
                                    // leave the app.
                                    lyaApp.setVisibility(View.GONE);
                                    lyvApp.setVisibility(View.VISIBLE);
                                    if(lyvApp.getVisibility()==View.VISIBLE){
                                        txt_ryes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=com.fenradex.vouch365")));
                                            }
                                        });

                                        txt_no.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                pref.edit().putBoolean("nexttimeUpdate", false).apply();
                                                // finishAffinity closes this activity and every
                                                // activity below it in the task, so choosing no
                                                // exits the app.
                                                finishAffinity();
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                    dialog.show();
                                }
                            }
                        } else {
                                // Non-forced case, the same match rule as the forced branch, but a
                                // mismatch offers a skip as well.
                                if (entrSessionData.getData().getAndroid_version().equals(version)) {
                                    pref.edit().putBoolean("nexttimeUpdate", true).apply();
                                } else {
                                    if(ischeck)
                                        pref.edit().putBoolean("nexttimeUpdate", false).apply();
                                    else {
                                        // Optional panel with three choices: update now, next
                                        // time, or use later.
                                        lyvApp.setVisibility(View.GONE);
                                        lyaApp.setVisibility(View.VISIBLE);
                                        if(lyaApp.getVisibility()==View.VISIBLE){
                                            txtUpdateNow.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=com.fenradex.vouch365")));
                                                }
                                            });

                                            txtnextTime.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Next time stores true, the same as a matching
                                                    // version, and just closes the dialog so the app
                                                    // keeps running.
                                                    pref.edit().putBoolean("nexttimeUpdate", true).apply();
                                                    dialog.dismiss();
                                                }
                                            });

                                            txtlaterTime.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Use later stores false and closes the whole task,
                                                    // the same as declining in the forced panel.
                                                    pref.edit().putBoolean("nexttimeUpdate", false).apply();
                                                    finishAffinity();
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                        dialog.show();
                                    }
                                }
                            }
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {
                // On a network failure the stack trace is logged and nexttimeUpdate keeps whatever
                // value it had before.
                t.printStackTrace();
            }
        });
    }

    /**
     * Same request and comparison as AppVersion but with no UI. Both force_update branches write
     * the same result: true on a version match, false otherwise.
     */
    public void AppVersionStatus(String version) {
        mWebService.getAppVersion("https://api.example/api/api-version", "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                if (response.body() != null) {
                    entrSessionData = response.body();
                    if (entrSessionData.isStatus()) {
                        if (entrSessionData.getData().getForce_update().equals("true")) {
                            if (entrSessionData.getData().getAndroid_version().equals(version)) {
                                pref.edit().putBoolean("nexttimeUpdate", true).apply();
                            } else {
                                pref.edit().putBoolean("nexttimeUpdate", false).apply();

                            }
                        } else {
                                if (entrSessionData.getData().getAndroid_version().equals(version)) {
                                    pref.edit().putBoolean("nexttimeUpdate", true).apply();
                                } else {
                                    pref.edit().putBoolean("nexttimeUpdate", false).apply();
                                }
                            }
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {
                // Failures are only logged; nexttimeUpdate is not changed.
                t.printStackTrace();
            }
        });
    }
}
