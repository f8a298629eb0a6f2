/*
 * Shared base activity for the app's screens. onCreate sets up a preference store, REST client
 * handles, a connectivity helper and per-screen fragment stacks, then checks the stored session
 * token against the server. The session reply rewrites profile and membership preferences and
 * picks a banner tag from the membership id. It may then chain into the app-version check, whose
 * dialog writes the nexttimeUpdate flag that decides whether the next session check runs it again.
 * Campaign, plan, alert and message dialogs are built on demand; three of them share the mDialog
 * field, so the newest one replaces the reference to the previous one. Most state passes through
 * SharedPreferences keys such as banner_tag, memberkeyid and the popup flags, which other methods
 * read back to decide what to show or where to navigate.
 */
package com.fenradex.vouch365;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenradex.vouch365.Common.AppConstants;
import com.fenradex.vouch365.Common.CitySelectionBottomSheet;
import com.fenradex.vouch365.Common.ConnectionDetector;
import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Common.GPSTracker;
import com.fenradex.vouch365.Common.MyBounceInterpolator;
import com.fenradex.vouch365.Common.WebServiceFactory;
import com.fenradex.vouch365.DialogFragments.DatePickerFragment;
import com.fenradex.vouch365.DialogFragments.TimePickerFragment;
import com.fenradex.vouch365.Fragments.SliderHomeFragment;
import com.fenradex.vouch365.Fragments.SocialCategoryMenu;
import com.fenradex.vouch365.Interfaces.WebService;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrRequestData;
import com.fenradex.vouch365.Model.EntrSessionData;
import com.fenradex.vouch365.Model.EntrUserData;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses inherit the setup in onCreate and call the public helpers below. It also receives
 * city picks from CitySelectionBottomSheet through onSelected, which writes straight into static
 * views held by other screens.
 */
public class BaseActivity extends AppCompatActivity implements CitySelectionBottomSheet.CityFilterData {

    /**
     * Default SharedPreferences for the app, assigned in onCreate; every helper that reads or
     * writes user state goes through this instance, so none of them may run before onCreate.
     */
    public SharedPreferences pref;
    public GPSTracker mGPS;
    /**
     * Used for the popup, pending-request, app-version and FCM-token calls; both handles are
     * filled from the same WebServiceFactory.getInstance() call.
     */
    public WebService mWebService;
    /**
     * Used only by VerifySession in the code here.
     */
    public WebService mWebServiceToken;
    public ConnectionDetector connectionDetector;
    /**
     * Fragment stacks keyed by screen name; onCreate creates the "main_screen" and "offer_screen"
     * entries, and onActivityResult reads the top of "main_screen".
     */
    public HashMap<String, Stack<Fragment>> stack = null;
    public static Boolean bool = true;
    private FragmentManager manager;
    private Timer timer;
    private File file_dir;
    /**
     * Holds the parsed error body from the most recent failed request in InPopShow or
     * VerifySession; later replies overwrite it.
     */
    private EntrError entrError;
    private EntrUserData entrUserData;
    /**
     * Written by both InPopShow and AppVersion replies, so whichever reply arrives last leaves its
     * data here.
     */
    private EntrSessionData entrSessionData;
    private EntrRequestData entrRequestData;
    /**
     * Kept separate from entrSessionData so a session reply does not overwrite popup or version
     * data.
     */
    private EntrSessionData entrSessionVerify;
    private EntrUserData entrUserDatafcm;


    // In App Campaign
    public Dialog mDialog;
    private RelativeLayout prelativeLayout;
    private SimpleDraweeView imglogo;
    private ImageView btnClose;
    private ControllerListener controllerListener;
    private TextView txtpickDate, txtpickTime;
    /**
     * Set to the current time in onCreate; no method in this class reads it.
     */
    private Calendar myCalendar;


    // Alert Message Box
    private TextView txtTitle;
    private TextView txtbodydesc;
    /**
     * Assigned in makeAPlansView so the request button can be wired after the dialog content is
     * set.
     */
    private Button btnRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The superclass call must come first so the AppCompat delegate and the saved state are
        // restored before any views or fragments are touched.
        super.onCreate(savedInstanceState);
        // The timer is created per activity instance and is not scheduled anywhere in this class.
        timer = new Timer();
        // Both service fields come from the same factory call, so they can share one client when
        // getInstance returns a shared object.
        mWebService = WebServiceFactory.getInstance();
        mWebServiceToken = WebServiceFactory.getInstance();
        connectionDetector = new ConnectionDetector(this);
        // A fresh map per activity instance, so fragment stacks are not shared between screens.
        this.stack = new HashMap<String, Stack<Fragment>>();
        this.stack.put("main_screen", new Stack<Fragment>());
        this.stack.put("offer_screen", new Stack<Fragment>());

        // AppConstants.baseBoolean is static, so this block runs once per process: the first
        // subclass to be created appends six true entries to AppConstants.index and clears the
        // flag, and later activities skip it.
        if (AppConstants.baseBoolean) {
            AppConstants.index.add(true);
            AppConstants.index.add(true);
            AppConstants.index.add(true);
            AppConstants.index.add(true);
            AppConstants.index.add(true);
            AppConstants.index.add(true);
            AppConstants.baseBoolean = false;
        }

        // Must be assigned before VerifySession below, because that call and its reply both read
        // and write pref.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses a folder named "Entertainer" at the root of external storage; mkdir creates only
        // that last level and its boolean result is ignored.
        file_dir = new File(Environment.getExternalStorageDirectory(), "Entertainer");
        if (!file_dir.exists())
            file_dir.mkdir();


        myCalendar = Calendar.getInstance();

        //Verify the session
        VerifySession(pref.getString("user_session", ""));

        // The application context lets the tracker outlive this activity without holding a
        // reference to it.
        mGPS = new GPSTracker(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call still lets the fragment manager dispatch results it knows about; the
        // forwarding below is an extra delivery to the current top fragment.
        super.onActivityResult(requestCode, resultCode, data);

        // Stack.lastElement throws NoSuchElementException on an empty stack, so the method returns
        // early when nothing has been pushed on "main_screen".
        if (this.stack.get("main_screen").size() <= 0)
            return;

        // Only the newest fragment on the "main_screen" stack receives the result; fragments lower
        // in the stack and on "offer_screen" do not.
        this.stack.get("main_screen").lastElement().onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Reads the stored city, falling back to profile_city_name and then "karachi", and compares it
     * case-sensitively to the argument. For a stored "lahore" and argument "lahore" it returns "in
     * Lahore"; a different argument, including a change of case, gives "Unknown City". The stored
     * value must be non-empty for charAt(0).
     */
    public String getCityName(String cityname) {
        if (pref.getString("city", pref.getString("profile_city_name", "karachi")).equals(cityname)) {
            // Only the first character is upper-cased; the rest is kept as stored, so "new york"
            // becomes "New york".
            String firstLetter = String.valueOf(pref.getString("city", pref.getString("profile_city_name", "karachi")).charAt(0)).toUpperCase();
            CharSequence remainingLetter = pref.getString("city", pref.getString("profile_city_name", "karachi")).subSequence(1, pref.getString("city", pref.getString("profile_city_name", "karachi")).length());
            return "in " + firstLetter + remainingLetter;
        } else {
            return "Unknown City";
        }
    }

    /**
     * Static, so callers without a BaseActivity can use it; the context must be able to host a
     * window, such as an activity.
     */
    public static void showPopup(Context oContext, String message) {
        Dialog oDialog = new Dialog(oContext);
        oDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        oDialog.setContentView(R.layout.dialog_popup);
        TextView txtmsg = (TextView) oDialog.findViewById(R.id.message);
        txtmsg.setText(message);
        oDialog.show();
    }


    /**
     * Deletes the app's internal cache directory and its contents; any exception is printed and
     * swallowed, so callers such as Logout carry on either way.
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
     * Deletes depth-first: each child is removed before its parent, because File.delete only
     * removes empty directories. It returns false for null or a path that is neither file nor
     * directory, and stops at the first child that cannot be deleted, leaving the remaining
     * siblings and the parent in place. For cache/a/x.tmp it deletes x.tmp, then a, then cache.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            // dir.list() can return null on an I/O error even for a directory; the loop below
            // reads its length directly.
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


    /**
     * Shows a full-screen campaign image. Tapping the image may navigate, and the close button
     * only records that the popup was seen. The flavor picks which popup preference key is marked:
     * "landing", "gold", "retail" or "fusion". The linkType picks the target: "vendor" opens
     * ServiceProviderActivity with link as the id, "offertype" opens ServiceProviderListActivity
     * with the category fields, and "url" opens link with ACTION_VIEW. Any other linkType leaves
     * the intent null, so nothing starts.
     */
    public void InAppFullView(final String flavor, final String linkType, String imageUrl, final String ID, final String tabName, final String categoryName, final String categoryid, final String link) {
        mDialog = new Dialog(BaseActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        // Not cancelable, so back and outside touches are ignored; only the image tap or the close
        // button dismiss it.
        mDialog.setCancelable(false);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_full_view_popup);
        // The translucent grey background shows the activity dimly behind the full-screen image.
        mDialog.getWindow().setBackgroundDrawableResource(R.color.tranfer_grey);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // These locals shadow the prelativeLayout, imglogo and btnClose fields, so the fields stay
        // unassigned by this method.
        RelativeLayout prelativeLayout = (RelativeLayout) mDialog.findViewById(R.id.prelativeLayout);
        SimpleDraweeView imglogo = (SimpleDraweeView) mDialog.findViewById(R.id.mdlogo);
        // The Fresco hierarchy fades the loaded image in over 300 ms and shows a rotating ring
        // drawable while loading, one turn per 2000 ms.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getApplicationContext().getResources())
                .setFadeDuration(300).setProgressBarImage((new AutoRotateDrawable(getApplicationContext().getResources().getDrawable(R.drawable.vector_drawable_ring), 2000)))
                .build();
        imglogo.setHierarchy(hierarchy);
        imglogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the target is resolved, so a tap that produces no
                // intent still closes the popup.
                mDialog.dismiss();
                Intent intent = null;
                // For "landing" the tap navigates only while key_pop_landing is "1". The value is
                // then set to "xlanding", so a second tap on a later landing popup closes it
                // without navigating.
                if (flavor.equals("landing")) {
                    if (pref.getString(AppConstants.key_pop_landing, "").equals("1")) {
                        pref.edit().putString(AppConstants.key_pop_landing, "xlanding").apply();
                        switch (linkType) {
                            case "vendor":
                                // The banner tag comes from memberkeyid: "1" gives FUSION, "3"
                                // gives GOLD, and every other value, including an empty one, ends
                                // as RETAIL. For example, memberkeyid "2" skips the first two
                                // tests and stores RETAIL.
                                if (pref.getString("memberkeyid", "").equals("1")) {
                                    pref.edit().putString("banner_tag", "FUSION").apply();
                                } else if (pref.getString("memberkeyid", "").equals("3")) {
                                    pref.edit().putString("banner_tag", "GOLD").apply();
                                } else if (!pref.getString("memberkeyid", "").isEmpty() && Integer.parseInt(pref.getString("memberkeyid", "")) > 1 && Integer.parseInt(pref.getString("memberkeyid", "")) < 4) {
                                    pref.edit().putString("banner_tag", "RETAIL").apply();
                                } else {
                                    pref.edit().putString("banner_tag", "RETAIL").apply();
                                }
                                intent = new Intent(getApplicationContext(), ServiceProviderActivity.class);
                                // The intent carries FLAG_ACTIVITY_NEW_TASK, so the provider
                                // screen starts as a new task when none exists for it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("sp_ID", String.valueOf(link));
                                // The tab extra is passed as the string "1", not as an int.
                                intent.putExtra("tabname", String.valueOf(1));
                                break;
                            case "offertype":
                                if (pref.getString("memberkeyid", "").equals("1")) {
                                    pref.edit().putString("banner_tag", "FUSION").apply();
                                } else if (pref.getString("memberkeyid", "").equals("3")) {
                                    pref.edit().putString("banner_tag", "GOLD").apply();
                                } else if (!pref.getString("memberkeyid", "").isEmpty() && Integer.parseInt(pref.getString("memberkeyid", "")) > 1 && Integer.parseInt(pref.getString("memberkeyid", "")) < 4) {
                                    pref.edit().putString("banner_tag", "RETAIL").apply();
                                } else {
                                    pref.edit().putString("banner_tag", "RETAIL").apply();
                                }
                                intent = new Intent(getApplicationContext(), ServiceProviderListActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("cat", categoryid);
                                intent.putExtra("catName", categoryName);
                                intent.putExtra("tab", tabName);
                                // The list screen always opens at index "0" from a campaign tap.
                                intent.putExtra("mIndex", "0");
                                break;
                            case "url":
                                intent = new Intent(Intent.ACTION_VIEW);
                                // The link is parsed as-is, so it must be a full URI with a scheme
                                // for ACTION_VIEW to resolve an app.
                                intent.setData(Uri.parse(link));
                                break;
                        }
                    }
                } else {
                    // For the other flavors each key is marked seen only when it holds its own
                    // code: gold "2", retail "3", fusion "4". It becomes "xgold", "xretail" or
                    // "xfusion". Unlike "landing", navigation below runs whether or not the key
                    // was marked.
                    if (flavor.equals("gold")) {
                        if (pref.getString(AppConstants.key_pop_gold, "").equals("2")) {
                            pref.edit().putString(AppConstants.key_pop_gold, "xgold").apply();
                        }
                    } else if (flavor.equals("retail")) {
                        if (pref.getString(AppConstants.key_pop_retail, "").equals("3")) {
                            pref.edit().putString(AppConstants.key_pop_retail, "xretail").apply();
                        }
                    } else if (flavor.equals("fusion")) {
                        if (pref.getString(AppConstants.key_pop_fusion, "").equals("4")) {
                            pref.edit().putString(AppConstants.key_pop_fusion, "xfusion").apply();
                        }
                    }
                    // Same targets as the landing branch, but banner_tag is not rewritten here, so
                    // the destination sees whatever tag is already stored.
                    switch (linkType) {
                        case "vendor":
                            intent = new Intent(getApplicationContext(), ServiceProviderActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("sp_ID", String.valueOf(link));
                            intent.putExtra("tabname", String.valueOf(1));
                            break;
                        case "offertype":
                            intent = new Intent(getApplicationContext(), ServiceProviderListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("cat", categoryid);
                            intent.putExtra("catName", categoryName);
                            intent.putExtra("tab", tabName);
                            intent.putExtra("mIndex", "0");
                            break;
                        case "url":
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            break;
                    }
                }
                // Null when the landing gate was closed or the linkType matched no case.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        // The image request starts only after the hierarchy and click listener are set, so the
        // progress ring shows from the first frame.
        imglogo.setImageURI(Uri.parse(imageUrl));
        ImageView btnClose = (ImageView) mDialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing marks the popup key for the matching flavor with the same code tests as
                // the image tap, but it never navigates.
                if (flavor.equals("landing")) {
                    if (pref.getString(AppConstants.key_pop_landing, "").equals("1")) {
                        pref.edit().putString(AppConstants.key_pop_landing, "xlanding").apply();
                    }

                } else if (flavor.equals("gold")) {
                    if (pref.getString(AppConstants.key_pop_gold, "").equals("2")) {
                        pref.edit().putString(AppConstants.key_pop_gold, "xgold").apply();
                    }

                } else if (flavor.equals("retail")) {
                    if (pref.getString(AppConstants.key_pop_retail, "").equals("3")) {
                        pref.edit().putString(AppConstants.key_pop_retail, "xretail").apply();
                    }

                } else if (flavor.equals("fusion")) {
                    if (pref.getString(AppConstants.key_pop_fusion, "").equals("4")) {
                        pref.edit().putString(AppConstants.key_pop_fusion, "xfusion").apply();
                    }
                }
                // key_ipop is set to "1" on every close, whatever the flavor; ClearTag_Cate resets
                // it to "0".
                pref.edit().putString(AppConstants.key_ipop, "1").apply();
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Fetches the popup for the stored city and flavor. The city id falls back from city_id to
     * profile_city_id to "1". Only a successful reply whose data status is "active" shows
     * InAppFullView; any other reply shows nothing.
     */
    public void InPopShow(final String flavor) {
        mWebService.getInAppCampDataList("https://api.example/api/popup-notification?city_id=" + pref.getString("city_id", pref.getString("profile_city_id", "1")) + "&flavor=" + flavor, "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                if (response.body() != null) {
                    entrSessionData = response.body();
                    if (entrSessionData.isStatus()) {
                        if (entrSessionData.getData().getStatus().equals("active")) {
                            // Argument order matters. The campaign title is passed as tabName and
                            // the numeric id and category id are turned into strings, so for id 12
                            // InAppFullView receives "12".
                            InAppFullView(flavor, entrSessionData.getData().getLinktype(), entrSessionData.getData().getImage(), String.valueOf(entrSessionData.getData().getId()), entrSessionData.getData().getTitle(), entrSessionData.getData().getCategory_name(), String.valueOf(entrSessionData.getData().getCategory_id()), entrSessionData.getData().getLink());
                        }
                    }

                } else {
                    // A non-2xx reply has a null body; Gson parses the error body so the reply is
                    // read, but nothing is shown to the user in this branch.
                    Gson gson = new Gson();
                    try {
                        // errorBody().string() reads the stream once and may throw IOException,
                        // which is caught below.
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
                // Network or parsing failures are only printed; the popup is simply not shown.
                t.printStackTrace();
            }
        });
    }


    // Animation
    public void BounceAnim(View v) {
        // Loads the bounce resource and stretches it to 2000 ms; the interpolator receives 0.1 and
        // 20 as its two arguments.
        Animation myBounceAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        myBounceAnim.setDuration(2000);
        MyBounceInterpolator bounceInter = new MyBounceInterpolator(0.1d, 20);
        myBounceAnim.setInterpolator(bounceInter);
        // The listener is attached after startAnimation; all three of its callbacks are empty, so
        // it changes nothing.
        v.startAnimation(myBounceAnim);
        myBounceAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // Animation
    public void BounceAnimfst(View v) {
        // A shorter variant: the same bounce resource over 500 ms, with 15 instead of 20 as the
        // interpolator's second argument.
        Animation myBounceAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        MyBounceInterpolator bounceInter = new MyBounceInterpolator(0.1d, 15);
        myBounceAnim.setDuration(500);
        myBounceAnim.setInterpolator(bounceInter);
        v.startAnimation(myBounceAnim);
        myBounceAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    // In App Campaign Brands View
    public void InBrandsView() {
        // A fixed full-screen popup with no server data; both the image and the close button just
        // dismiss it.
        mDialog = new Dialog(BaseActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        mDialog.setCancelable(false);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_full_popup);
        // A transparent window background lets the popup's own layout define what is visible
        // around the content.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // These locals shadow the same-named fields, which stay untouched here.
        RelativeLayout prelativeLayout = (RelativeLayout) mDialog.findViewById(R.id.prelativeLayout);
        ImageView imglogo = (ImageView) mDialog.findViewById(R.id.mdlogo);
        imglogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        ImageView btnClose = (ImageView) mDialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    // Make a plans View
    public void makeAPlansView() {
        // Shows the plan-request form. The date and time fields open picker dialog fragments, and
        // the request button clears fragment history and restarts the social screen on its
        // requests view.
        mDialog = new Dialog(BaseActivity.this, R.style.Theme_AppCompat_DayNight_NoActionBar);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.dialog_make_plans);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The window animation is set through the attributes object before show(), so the enter
        // and exit animations apply to this dialog.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        ImageView btnclose = (ImageView) mDialog.findViewById(R.id.btnclose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Stored in fields rather than locals so other methods of the activity can reach these
        // views after the dialog is built.
        txtpickDate = (TextView) mDialog.findViewById(R.id.txtpickDate);
        txtpickTime = (TextView) mDialog.findViewById(R.id.txtpickTime);
        btnRequest = (Button) mDialog.findViewById(R.id.btnRequest);
        txtpickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new DatePickerFragment();
                // The tag lets the fragment manager find the picker again by name; a second tap
                // shows another picker.
                newFragment.show(getSupportFragmentManager(), "date picker");
            }
        });
        txtpickTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(getSupportFragmentManager(), "time picker");
            }
        });
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry on
                // this activity's fragment back stack.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                mDialog.cancel();
                // outview is set to "1" before the new task starts, so the next screen can read it
                // when it starts.
                pref.edit().putString("outview", "1").apply();
                Intent StartActivity = new Intent(getApplicationContext(), SocialActivity.class);
                StartActivity.setAction("requests");
                // NEW_TASK together with CLEAR_TASK drops the whole current task, including this
                // activity, before SocialActivity starts; NEW_TASK is also needed because the
                // start goes through the application context.
                StartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplicationContext().startActivity(StartActivity);
            }
        });
        mDialog.show();
    }


    /**
     * Always resets key_ipop to "0". Then "remove" deletes banner_tag, "GOLD" and "SOCIAL" store
     * themselves, and any other value leaves the existing banner_tag unchanged. For example,
     * "RETAIL" only resets key_ipop.
     */
    public void ClearTag_Cate(String banner_tag) {
        pref.edit().putString(AppConstants.key_ipop, "0").apply();
        if (banner_tag.equals("remove")) {
            pref.edit().remove("banner_tag").apply();
        } else if (banner_tag.equals("GOLD")) {
            pref.edit().putString("banner_tag", banner_tag).apply();
        } else if (banner_tag.equals("SOCIAL")) {
            pref.edit().putString("banner_tag", banner_tag).apply();
        }
    }


    /**
     * Replaces whatever is in R.id.framepage and records the change under the given back-stack
     * name, so back returns to the previous fragment. Returns false without a transaction when
     * fragment is null.
     */
    public Boolean loadFragment(Fragment fragment, String backstack) {
        if (fragment != null) {
            // commit() is asynchronous and throws if called after the activity state is saved, so
            // callers must invoke this while the activity is in the foreground.
            getSupportFragmentManager().beginTransaction().replace(R.id.framepage, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(backstack).commit();
            return true;
        }
        return false;
    }

    // Verify Session
    public void VerifySession(String m) {
        mWebServiceToken.getSession("https://api.example/api/user", "Bearer " + m).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                if (response.body() != null) {
                    entrSessionVerify = (EntrSessionData) response.body();
                    if (entrSessionVerify.isStatus()) {
                        // All profile fields go into one editor and one apply(), so readers never
                        // see a mix of old and new values; numbers are stored as strings through
                        // String.valueOf.
                        pref.edit()
                                .putString("av_points", String.valueOf(entrSessionVerify.getData().getA_vpoints()))
                                .putString("usd_points", String.valueOf(entrSessionVerify.getData().getU_vpoints()))
                                .putString("redem_points", String.valueOf(entrSessionVerify.getData().getRedemption_count()))
                                .putString("mySavings", String.valueOf(entrSessionVerify.getData().getSavings()))
                                .putString("user_fname", entrSessionVerify.getData().getFname())
                                .putString("user_lname", entrSessionVerify.getData().getLname())
                                .putString("user_email", entrSessionVerify.getData().getEmail())
                                .putInt("user_active", 1)
                                .putString("user_profile", entrSessionVerify.getData().getImage())
                                .putString("memberkeyid", String.valueOf(entrSessionVerify.getData().getMembership().getId()))
                                .putString("memberkeyname", String.valueOf(entrSessionVerify.getData().getMembership().getName()))
                                .putString("upgrade_text", String.valueOf(entrSessionVerify.getData().getMembership().getUpgrade_text()))
                                .putString("upgrade_banner", String.valueOf(entrSessionVerify.getData().getMembership().getUpgrade_banner())).apply();

                        // apply() updates the in-memory preferences at once, so this read sees the
                        // memberkeyid written just above. "1" maps to FUSION, "2" to RETAIL and
                        // "3" to GOLD, and those three also store the single-voucher purchase and
                        // price. Any other id stores RETAIL only and leaves the voucher values
                        // from earlier sessions in place.
                        if (pref.getString("memberkeyid", "0").equals("1")) {
                            pref.edit().putString("banner_tag", "FUSION").apply();
                            pref.edit().putString("single_voucher_purchase", String.valueOf(entrSessionVerify.getData().getMembership().getVoucher_purchase())).apply();
                            pref.edit().putString("single_voucher_price", String.valueOf(entrSessionVerify.getData().getMembership().getVoucher_price())).apply();
                        } else if (pref.getString("memberkeyid", "0").equals("2")) {
                            pref.edit().putString("banner_tag", "RETAIL").apply();
                            pref.edit().putString("single_voucher_purchase", String.valueOf(entrSessionVerify.getData().getMembership().getVoucher_purchase())).apply();
                            pref.edit().putString("single_voucher_price", String.valueOf(entrSessionVerify.getData().getMembership().getVoucher_price())).apply();
                        } else if (pref.getString("memberkeyid", "0").equals("3")) {
                            pref.edit().putString("banner_tag", "GOLD").apply();
                            pref.edit().putString("single_voucher_purchase", String.valueOf(entrSessionVerify.getData().getMembership().getVoucher_purchase())).apply();
                            pref.edit().putString("single_voucher_price", String.valueOf(entrSessionVerify.getData().getMembership().getVoucher_price())).apply();
                        } else {
                            pref.edit().putString("banner_tag", "RETAIL").apply();
                        }


                        // Check App Update Version Availble
                        try {
                            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            // The version check runs only when nexttimeUpdate is false; the
                            // default true skips it. AppVersion sets the flag back to true when
                            // versions match or the user picks "next time", and to false when the
                            // user declines and the app closes.
                            if (!pref.getBoolean("nexttimeUpdate", true)) {
                                // versionName is the human-readable version from the manifest,
                                // compared as a string with the server's android version.
                                AppVersion(String.valueOf(pinfo.versionName));
                            }

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        // Only a parsed error whose status is false counts as a rejected session.
                        // The server message is shown, and PreSkipActivity starts on top of the
                        // current stack without clearing it.
                        if (entrError != null && !entrError.isStatus()) {
                            Toast.makeText(getApplicationContext(), String.valueOf(entrError.getMessage()), Toast.LENGTH_SHORT).show();
                            Intent mIntent = new Intent(getApplicationContext(), PreSkipActivity.class);
                            startActivity(mIntent);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Silent on failure, unlike the other requests here, which print the throwable.
            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {

            }
        });
    }


    // WhatsApp Dialog Message
    public void WhatsAppMessageBox(String message, String url) {
        final Dialog dialog = new Dialog(BaseActivity.this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_whatsup_msg);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Window animations must be set before show() to take effect on the first appearance.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        TextView dtxtmsg = (TextView) dialog.findViewById(R.id.dtxtmsg);
        ImageView btnClose = (ImageView) dialog.findViewById(R.id.btnCross);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button buyNow = (Button) dialog.findViewById(R.id.btnPurchase);
        Button btnClose1 = (Button) dialog.findViewById(R.id.btnClose);
        dtxtmsg.setText(message);
        buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(BaseActivity.this, BaseUrlActivity.class);
                // url is a parameter captured by the listener; it is passed through unchanged as
                // the BaseUrl extra.
                i.putExtra("BaseUrl", url);
                i.putExtra("web_title", "Welcome to Vouch365");
                startActivity(i);
                // A zero exit animation keeps this screen still while the new one slides in from
                // the right.
                overridePendingTransition(R.anim.slide_in_from_right, 0);
                // The dialog is cancelled after the new activity starts, so it is not left showing
                // when the user comes back.
                dialog.cancel();
            }
        });
        btnClose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // The dialog was created above and has not been shown yet, so this check passes on every
        // call.
        if (!dialog.isShowing()) dialog.show();
    }


    /**
     * Asks the server for pending requests and sets the alertDot flag to "1" when at least one has
     * request type "friend". This method never clears the flag, so clearing must happen elsewhere.
     */
    public void RequestLoad() {
        mWebService.getPendingRequest("https://api.example/api/request", "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrRequestData>() {
            @Override
            public void onResponse(Call<EntrRequestData> call, Response<EntrRequestData> response) {
                if (response.body() != null) {
                    entrRequestData = response.body();
                    if (entrRequestData.isStatus()) {
                        // Every friend request repeats the same write; extra matches change
                        // nothing after the first.
                        for (int j = 0; j < entrRequestData.getData().size(); j++) {
                            if (entrRequestData.getData().get(j).getRequest_type().equals("friend")) {
                                pref.edit().putString("alertDot", "1").apply();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrRequestData> call, Throwable t) {
                // On failure alertDot keeps its previous value.
                t.printStackTrace();
            }
        });
    }

    /**
     * Shows a one-button alert using the family-message layout. header picks the card colour: true
     * gives gold_grey and false gives errorRed. The layout gets gold styling when banner_tag is
     * "GOLD".
     */
    public void AlertMessgeBox(String message, boolean header) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        dialog.setCancelable(false);
        LinearLayout alert1 = (LinearLayout) dialog.findViewById(R.id.lyalt1);
        LinearLayout alert2 = (LinearLayout) dialog.findViewById(R.id.lyalt2);
        LinearLayout alert3 = (LinearLayout) dialog.findViewById(R.id.alert_friend_remove);
        RelativeLayout lyrDialog = (RelativeLayout) dialog.findViewById(R.id.lyrDialog);
        SimpleDraweeView profileImg = (SimpleDraweeView) dialog.findViewById(R.id.profileImg);
        CustomTextView txtmessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        Button dbtnYes = (Button) dialog.findViewById(R.id.abtnYes);
        CardView crd2 = (CardView) dialog.findViewById(R.id.crd2);

        // Gold styling is applied before visibility is set, so both the outer layout and the alert
        // panel use the gold background.
        if (pref.getString("banner_tag", "").equals("GOLD")) {
            lyrDialog.setBackgroundResource(R.drawable.background_redeem_gold_button);
            alert3.setBackgroundResource(R.drawable.background_redeem_gold_button);
            txtmessage.setTextColor(Color.parseColor("#C59508"));
        }

        // Because alert3 is made visible on the line above, the block below runs on every call:
        // alert1 and the profile image are hidden and alert2 is shown.
        alert3.setVisibility(View.VISIBLE);
        if (alert3.getVisibility() == View.VISIBLE) {
            alert1.setVisibility(View.GONE);
            alert2.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.GONE);
            if (header) {
                crd2.setBackgroundResource(R.color.gold_grey);
            } else {
                crd2.setBackgroundResource(R.color.errorRed);
            }
            // The positive button is relabelled "Ok" and only dismisses, so this dialog returns
            // nothing to the caller.
            dbtnYes.setText("Ok");
            txtmessage.setText(message);
            dbtnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    /**
     * Shows a titled message; the close icon dismisses and the main button cancels, and both just
     * close the dialog.
     */
    public void AlertSVBOX(String title, String message) {
        final Dialog dialog = new Dialog(BaseActivity.this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_mp_msg);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView dtxtmsg = (TextView) dialog.findViewById(R.id.dtxtmsg);
        ImageView btnclose = (ImageView) dialog.findViewById(R.id.dbtnclose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The button keeps the label set in the layout; only its click action is set here.
        Button buyNow = (Button) dialog.findViewById(R.id.dbtnRequest);
        txtTitle.setText(title);
        dtxtmsg.setText(message);
        buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }


    /**
     * Shows a message with an "Ok" button. When header is false the title view is hidden and the
     * title argument is ignored.
     */
    public void DialogMessgeBox(String title, String message, boolean header) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_box_message);
        dialog.setCancelable(false);

        LinearLayout alert1 = (LinearLayout) dialog.findViewById(R.id.alertBox);
        CustomTextView txt_titlemsg = (CustomTextView) dialog.findViewById(R.id.txt_titlemsg);
        CustomTextView txtmessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        Button dbtnYes = (Button) dialog.findViewById(R.id.btnOk);

        // alert1 is set visible just before the test, so the block always runs.
        alert1.setVisibility(View.VISIBLE);
        if (alert1.getVisibility() == View.VISIBLE) {
            dbtnYes.setText("Ok");
            if (header) {
                txt_titlemsg.setVisibility(View.VISIBLE);
                txt_titlemsg.setText(title);
                txtmessage.setText(message);
            } else {
                txt_titlemsg.setVisibility(View.GONE);
                txtmessage.setText(message);
            }
            dbtnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    /**
     * Reuses the VIP-key layout as a plain message box: the key input is hidden and the submit
     * button becomes "Ok", which only dismisses.
     */
    public void AlertMSMessgeBox(String message) {
        final Dialog dialog = new Dialog(BaseActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_vip_key);
        dialog.setCancelable(false);
        Button submit = (Button) dialog.findViewById(R.id.submit);
        EditText vipKey = (EditText) dialog.findViewById(R.id.vipKey);
        TextView enterVipKey = (TextView) dialog.findViewById(R.id.enterVipKey);
        enterVipKey.setText(message);
        vipKey.setVisibility(View.GONE);
        submit.setText("Ok");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    //region City Filter
    //CUSTOM SPINNER

    @Override
    public void onSelected(String cityname, String cityId, String location) {
        // Callback from the city sheet. location selects which screen's static label to update:
        // "Main", "Profile" or "Social", and any other value does nothing. The label is set to the
        // raw name and then rewritten with its first letter upper-cased, so "lahore" shows as
        // "Lahore". cityname must be non-empty for charAt(0).
        if (location.equals("Main")) {
            SliderMainActivity.spinner.setText(cityname);
            SliderMainActivity.spinner.setText(String.valueOf(SliderMainActivity.spinner.getText().charAt(0)).toUpperCase() + SliderMainActivity.spinner.getText().subSequence(1, SliderMainActivity.spinner.length()));

            // Only on "Main", the fragment at tab 0 is cast to SliderHomeFragment and told to
            // reload its sliders for the new city; the cast fails if that tab holds another
            // fragment type.
            SliderHomeFragment fragInstance = (SliderHomeFragment) SliderMainActivity.tabAdapter.getItem(0);
            fragInstance.loadSliderDetails();
        } else if (location.equals("Profile")) {
            // The profile label is only relabelled; nothing is reloaded here.
            MyInformationActivity.spinnerApplyFilterCity.setText(cityname);
            MyInformationActivity.spinnerApplyFilterCity.setText(String.valueOf(MyInformationActivity.spinnerApplyFilterCity.getText().charAt(0)).toUpperCase() + MyInformationActivity.spinnerApplyFilterCity.getText().subSequence(1, MyInformationActivity.spinnerApplyFilterCity.length()));
        } else if (location.equals("Social")) {
            // The social label is only relabelled; nothing is reloaded here.
            SocialCategoryMenu.txtspinnerSocial.setText(cityname);
            SocialCategoryMenu.txtspinnerSocial.setText(String.valueOf(SocialCategoryMenu.txtspinnerSocial.getText().charAt(0)).toUpperCase() + SocialCategoryMenu.txtspinnerSocial.getText().subSequence(1, SocialCategoryMenu.txtspinnerSocial.length()));
        }
    }
    //endregion

    // Check App Now Update Uaailable
    public void AppVersion(String version) {

        // The dialog is built before the request and shown only when the server's version differs
        // from the given one. With force_update "true" the user can update or decline, and
        // declining closes the app. Otherwise the user can update, skip until next time, or close
        // the app.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The update panels lyvApp and lyaApp live in the reset-password layout; exactly one is
        // made visible per reply.
        dialog.setContentView(R.layout.dialog_reset_password);
        dialog.setCancelable(false);

        LinearLayout lyvApp = (LinearLayout) dialog.findViewById(R.id.lyvApp);
        CustomTextView txt_ryes = (CustomTextView) dialog.findViewById(R.id.txt_ryes);
        CustomTextView txt_vno = (CustomTextView) dialog.findViewById(R.id.txt_vno);

        LinearLayout lyaApp = (LinearLayout) dialog.findViewById(R.id.lyaApp);
        CustomTextView txt_updateNow = (CustomTextView) dialog.findViewById(R.id.txt_updateNow);
        CustomTextView txt_nextTime = (CustomTextView) dialog.findViewById(R.id.txt_nextTime);
        CustomTextView txt_useLater = (CustomTextView) dialog.findViewById(R.id.txt_useLater);

        mWebService.getAppVersion("https://api.example/api/api-version", "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                if (response.body() != null) {
                    entrSessionData = response.body();
                    if (entrSessionData.isStatus()) {

                        // Both force_update and the server version are compared as exact strings.
                        // For example, a server version of "2.1" against a local "2.1.0" counts as
                        // different and shows the dialog.
                        if (entrSessionData.getData().getForce_update().equals("true")) {
                            if (entrSessionData.getData().getAndroid_version().equals(version)) {
                                // A matching version sets nexttimeUpdate to true, which stops
                                // VerifySession from running this check again.
                                pref.edit().putBoolean("nexttimeUpdate", true).apply();
                            } else {
                                lyaApp.setVisibility(View.GONE);
                                lyvApp.setVisibility(View.VISIBLE);
                                if (lyvApp.getVisibility() == View.VISIBLE) {
                                    txt_ryes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens the store listing for this package through
                                            // ACTION_VIEW; the dialog stays open behind it.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenradex.vouch365")));
                                        }
                                    });
                                    txt_vno.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Declining a forced update clears the flag so the
                                            // next session check asks again. finishAffinity then
                                            // closes every activity of this task below and
                                            // including this one.
                                            pref.edit().putBoolean("nexttimeUpdate", false).apply();
                                            finishAffinity();
                                            dialog.dismiss();

                                        }
                                    });
                                }
                                // Shown from the network callback; the activity must still be
                                // alive at that point or the window cannot attach.
                                dialog.show();
                            }
                        } else {
                            if (entrSessionData.getData().getAndroid_version().equals(version)) {
                                pref.edit().putBoolean("nexttimeUpdate", true).apply();
                            } else {
                                lyvApp.setVisibility(View.GONE);
                                lyaApp.setVisibility(View.VISIBLE);
                                if (lyaApp.getVisibility() == View.VISIBLE) {
                                    txt_updateNow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenradex.vouch365")));
                                        }
                                    });
                                    txt_nextTime.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // "Next time" sets the flag to true and only
                                            // dismisses, so later session checks skip the version
                                            // request.
                                            pref.edit().putBoolean("nexttimeUpdate", true).apply();
                                            dialog.dismiss();
                                        }
                                    });
                                    txt_useLater.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // "Use later" clears the flag so the next session
                                            // check runs this again, and closes the app's
                                            // activities the same way as declining a forced
                                            // update.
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

            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {
                // On failure no dialog is shown and nexttimeUpdate keeps its value.
                t.printStackTrace();
            }
        });
    }


    //Token Api
    public void setFCMTokken() {
        // Sends the stored fcmtoken, or an empty string, as the fcm_token form field with the
        // user's bearer token; the reply body is read but nothing is stored or shown.
        HashMap<String, String> params = new HashMap<>();
        params.put("fcm_token", pref.getString("fcmtoken", ""));

        mWebService.getFCMTokkem("https://api.example/api/user/password-image", "Bearer " + pref.getString("user_session", ""), params).enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                if (response.body() != null) {
                    entrUserDatafcm = response.body();
                    entrUserDatafcm.isStatus();
                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }


    public void showSettingsAlert() {
        // A plain AlertDialog that offers to open the location settings when GPS is off; it
        // changes no state itself.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.this);

        alertDialog.setTitle("GPS is settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location-source settings; the result is not observed here, so
                // callers must check GPS again when the activity resumes.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Returns the local date and time joined with "T", in the form yyyy-MM-dd'T'HH:mm:ss with a
     * 24-hour clock and no time zone. It uses the device's default time zone and locale.
     */
    public String getCurrentlyDateTime() {
        SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm:ss");
        String date = currentDate.format(new Date());
        String time = currentTime.format(new Date());
        return date + "T" + time;
    }


    /**
     * Does nothing without a stored session. Otherwise it clears the cache and every preference
     * (after reading the city topic) before the token work and the move to PreSkipActivity.
     */
    public void Logout() {
        if (!pref.getString("user_session", "").isEmpty()) {
            // Clear Cache
            deleteCache(this);
            // The city topic is read before the prefs are cleared ("default" when none is stored).
            final String cityTopic = pref.getString("profile_city_name", "default");
            pref.edit().clear().apply();

            // The Firebase token calls run on a new thread so the toast and the move to
            // PreSkipActivity happen without waiting for them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Topic names are lower-cased, so a stored "Karachi" unsubscribes from
                    // "karachi". The default "default" is used when no profile city was stored.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(cityTopic.toLowerCase());
                    FirebaseMessaging.getInstance().deleteToken();
                    // Deleting and then requesting the token makes Firebase issue a new one, so
                    // the next login registers a different token.
                    FirebaseMessaging.getInstance().getToken();

                    Log.d("onCreate Selecting", "InstanceId removed and regenerated.");
                }
            }).start();

            Toast.makeText(getApplicationContext(), "Logout Successful!", Toast.LENGTH_LONG).show();
            Intent startLoginActivity = new Intent(BaseActivity.this, PreSkipActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the current task, so back cannot
            // return to a logged-in screen.
            startLoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startLoginActivity);
            // finish() also ends this activity directly in case it is outside the cleared task.
            finish();
        }
    }

    /**
     * Returns fixed rules-of-use text, built as one string of numbered sections separated by blank
     * lines; no preference or server value is inserted.
     */
    public String getRulesOfUse() {
        return "1. Vouch 365 Members\n" +
                "\n" +
                "All customers who have purchased the Vouch 365 Mobile package on the Smartphone App are automatically Vouch 365 Members and entitled to offers and additional benefits.\n" +
                "\n" +
                "Special monthly Members communications with up to date news and exclusive Member- only bonus offers will be sent directly to your smartphone on a monthly basis. You will also have access to special Members’ only promotions, contests and events.\n" +
                "\n" +
                "2. All Vouchers\n" +
                "\n" +
                "* Please ensure you read the Rules of Use and read all restrictions on our vouchers carefully.\n" +
                "\n" +
                "* Select your chosen voucher for use.\n" +
                "\n" +
                "* Present your voucher prior to the bill being presented by the server.\n" +
                "\n" +
                "* When redeeming Vouch 365 Travel hotel vouchers – see Hotel Rules of Use\n" +
                "\n" +
                "* You will be prompted to enter a four digit PIN number, which you set up at the time of activating your Mobile App.\n" +
                "\n" +
                "* Once your PIN is entered, there will be a secondary screen which appears with a prompt for the merchant to enter in their PIN.\n" +
                "\n" +
                "* Once the merchant has entered their PIN the voucher will be redeemed and the item or service will be removed from your bill.\n" +
                "\n" +
                "* All offers can be used, at any time during regular opening hours, unless specified.\n" +
                "\n" +
                "* Vouchers are not transferable and are void if purchased, sold or bartered for cash.\n" +
                "\n" +
                "* Offers apply only to the items and terms specified on the voucher.\n" +
                "\n" +
                "* Vouchers are valid from 2nd January through to 30th December, unless specified.\n" +
                "\n" +
                "* Vouchers are exclusive of taxes.\n" +
                "\n" +
                "2.1.1 Dining in Groups\n" +
                "\n" +
                "When two or more people are dining together the following will apply:\n" +
                "\n" +
                "* One bill per table.\n" +
                "\n" +
                "A minimum 2 and maximum 3 (Depend upon vendor) Vouch 365 vouchers can be redeem by customer at a single time.\n" +
                "* Please note: breakfast, desserts, shared platters and beverages are not redeemable as main course items.\n" +
                "\n" +
                "2.1.2 Presenting your Dining voucher\n" +
                "\n" +
                "* Please present your digital voucher(s) prior to requesting your bill or paying for tickets or service.\n" +
                "\n" +
                "* Please ensure that the waiter/waitress/customer service agent is aware you will be using the Vouch 365 digital voucher(s) to gain your discount.\n" +
                "\n" +
                "2.2 Take-Away & Delivery\n" +
                "\n" +
                "* All dining offers within the Fine Dining, Family & Casual and Cafés sections are dine-in only, unless specified.\n" +
                "\n" +
                "* Vouchers within the Informal Dining & Take-away section are valid for dine-in and takeaway only, unless specified.\n" +
                "\n" +
                "* Vouchers are not valid for delivery, unless specified. 3rd party delivery is not acceptable.\n" +
                "\n" +
                "3. Entertainer Travel Hotel Vouchers\n" +
                "\n" +
                "Vouch 365 Travel provides you highly valuable, book-one-night-get-one-free hotel vouchers at leading hotels and resorts.\n" +
                "\n" +
                "Advance Reservations must be made at hotels prior to arrival. Bookings will not be accepted for walk-ins or simply showing the offer on your Mobile App. Offers are Subject to availability and specific terms and conditions apply.\n" +
                "\n" +
                "4. Vouch 365 Health Vouchers\n" +
                "\n" +
                "When using one of the Vouch 364 health Vouchers individually, you will pay full price for the first treatment/visit, then you will be provided a voucher by the outlet for your second treatment and your second treatment will be complimentary. Alternatively, you can book a treatment/visit with a friend (subject to availability) and share the cost.\n" +
                "\n" +
                "5. Leisure Vouchers\n" +
                "\n" +
                "Leisure vouchers are to be shared by two or more people within the same visit. Terms & Conditions may vary with a number of activities so please refer to the individual voucher/outlet for confirmation of minimum/ maximum number of people, age restrictions and safety guidelines.\n" +
                "\n" +
                "6. Not Valid in conjunction with any other offers or discounts\n" +
                "\n" +
                "* Vouch 365 offers are exclusive and are not valid in conjunction with any other discount offers, promotions, special menu items, dining or loyalty programs.\n" +
                "\n" +
                "* Vouch 365 vouchers are valid solely for the item listed on the voucher and are not valid for special events, buffets, brunches or iftar unless specified.\n" +
                "\n" +
                "* Dining Vouchers are not redeemable for breakfast, dessert, shared platters or beverages (alcoholic or non- alcoholic) unless specified.\n" +
                "\n" +
                "* Discounts do not apply to service charges.\n" +
                "\n" +
                "7. Exclusions\n" +
                "\n" +
                "Offers can be used anytime excluding the following days in the following markets and any other public holidays as announced by governments (subject to outlet discretion) – (see Hotel Rules of Use for Entertainer Travel hotel voucher terms and conditions):\n" +
                "\n" +
                "* Independence Day\n" +
                "\n" +
                "* Ashura\n" +
                "\n" +
                "* Islamic New Year\n" +
                "\n" +
                "* New Year’s Eve\n" +
                "\n" +
                "* New Year’s Day\n" +
                "\n" +
                "* Eid Al Fitr\n" +
                "\n" +
                "* Eid Al Adha\n" +
                "\n" +
                "* New Year’s Day\n" +
                "\n" +
                "* Valentine’s Day\n" +
                "\n" +
                "* Labour Day\n" +
                "\n" +
                "* Mother’s Day\n" +
                "\n" +
                "* Father’s Day\n" +
                "\n" +
                "* National Day\n" +
                "\n" +
                "* Christmas Day\n" +
                "\n" +
                "* Please note, a limited number of outlets may be closed over summer, Ramadan and other selected religious holidays. Vouch 365 cannot be held responsible if an outlet is temporarily or permanently closed during the voucher validity period.\n" +
                "\n" +
                "8. Trademark\n" +
                "\n" +
                "The barter, trade, sale, purchase or transfer for compensation of this book or any of its vouchers or contents by any person or entity, including but not limited to travel services, travel providers, printers, publishers, and distributors of this book or any of its vouchers, is strictly prohibited, unless expressly authorized by Entertainer Asia. This book and its vouchers and contents are intended for the non- profit use of the individual purchaser of this book. Additionally, the use of this book or any of its vouchers for advertising purposes is strictly prohibited. Any use of these vouchers in violation of the Rules of Use will render the voucher VOID, and violators will be prosecuted. Vouchers may not be reproduced and are void where prohibited or restricted by law. Entertainer Asia will not be responsible if any establishment breaches its contract, closes or refuses to accept the vouchers, however, we will use our best efforts to secure compliance. Entertainer Asia will not be responsible in the event of Acts of God, fire casualties, illness, injury or other events beyond its control.";
    }

}
