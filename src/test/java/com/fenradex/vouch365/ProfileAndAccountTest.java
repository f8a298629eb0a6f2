/*
 * Drives the signed-in account features of the app under Robolectric against a running backend and
 * checks both the screens and what ends up in the backend and in preferences. The features covered
 * are the session check, the update prompt, logout, loading, editing and saving the profile,
 * avatar upload, feedback, the membership key, the password change and the shared dialogs and
 * calls of BaseActivity. Network work finishes on other threads, so each test waits with waitUntil
 * for a preference, a dialog or a backend field before it asserts. Push-topic changes are checked
 * by taking a snapshot of Firebase's queued topic operations before an action and reading only the
 * entries added after it.
 */
package com.fenradex.vouch365;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenradex.vouch365.Common.AppConstants;
import com.fenradex.vouch365.Common.CitySelectionBottomSheet;
import com.fenradex.vouch365.backend.BackendServer;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProfileAndAccountTest extends AppTestSupport {

    /**
     * Member whose seeded profile the asserts below rely on: first name Demo, last name User, city
     * Karachi, password secret123 and membership id 1.
     */
    private static final String DEMO = "demo@vouch365.example";
    /**
     * Second member, whose loaded profile stores city id 2, so a save with no city pick can be
     * checked to keep that city.
     */
    private static final String FRIEND = "friend@vouch365.example";

    /**
     * The push-topic operations ("S!city" subscribes, "U!city" unsubscribes) that Firebase queues
     * in order; offline they stay queued.
     */
    private static List<String> topicOperations() {
        try {
            // The private field holds a Task that resolves to the subscriber object, and that
            // object's store keeps the ordered queue of topic operations.
            Field field = FirebaseMessaging.class.getDeclaredField("topicsSubscriberTask");
            field.setAccessible(true);
            Task<?> subscriber = (Task<?>) field.get(FirebaseMessaging.getInstance());
            // Polls every 5 ms for up to 15 seconds, because getResult below needs a completed
            // task.
            long end = System.currentTimeMillis() + 15000;
            while (!subscriber.isComplete() && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            List<String> ops = new ArrayList<>();
            // Walks subscriber, then getStore, then getOperations, and serializes each entry to a
            // string such as "S!lahore". Queue order is kept, so callers can slice the list by
            // index.
            for (Object op : (List<?>) call(call(subscriber.getResult(), "getStore"), "getOperations")) {
                ops.add((String) call(op, "serialize"));
            }
            return ops;
        } catch (ReflectiveOperationException | InterruptedException e) {
            // Reflection failures and interrupts become an AssertionError, so the calling test
            // fails without declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * Invokes a no-argument method by name, ignoring access rules. getDeclaredMethod looks only at
     * the exact runtime class, so the method must be declared there and not in a superclass.
     */
    private static Object call(Object target, String method) throws ReflectiveOperationException {
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }

    /** The topic operations queued after the first `before` ones, once `count` have come. */
    private static List<String> topicOperationsAfter(List<String> before, int count) {
        // Example: with 3 operations in the snapshot and count 2, this waits until at least 5 are
        // queued and returns entries 3 onward. If more than count arrive, the slice is longer and
        // an equality assert on it fails.
        waitUntil(count + " topic operations", () -> topicOperations().size() >= before.size() + count);
        List<String> now = topicOperations();
        // The snapshot's indexes only line up while earlier entries stay queued, which holds while
        // they are not sent.
        return now.subList(before.size(), now.size());
    }

    /** Stands in for the gallery: answers the MediaStore DATA column with a file the app can read. */
    public static class Gallery extends ContentProvider {
        /**
         * Content URIs under this authority reach this provider once the test registers it with
         * Robolectric.setupContentProvider.
         */
        static final String AUTHORITY = "test.gallery";
        /**
         * Static so the test can set it before it delivers a pick result. A null value makes the
         * single row's DATA cell null.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and all query arguments, so every image URI resolves to the same one-row
         * cursor holding path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are no-ops: the app only reads the DATA column.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A signed-in main screen whose session check has come back. */
    private SliderMainActivity signedInMain(String email) {
        // Stores the session for the given member before the activity is built, so its create step
        // finds it.
        signedIn(email);
        SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class).setup().get();
        // av_points is written by the session check's reply, so once it appears the member's data
        // is in preferences.
        waitUntil("session check", () -> prefs().contains("av_points"));
        return main;
    }

    private MyInformationActivity openProfile() {
        SliderMainActivity main = signedInMain(DEMO);
        // The menu item starts the profile screen, and follow launches that intent as a live
        // activity.
        shadowOf(main).clickMenuItem(R.id.action_my_information);
        MyInformationActivity info = follow(main, MyInformationActivity.class);
        // Waits for both the first name and the city label, since the two are filled from the
        // loaded profile. Karachi is the seeded city of DEMO.
        waitUntil("profile", () -> text(info, R.id.fname).length() > 0 && text(info, R.id.spinnerApplyFilterCity).equals("Karachi"));
        return info;
    }

    private static LicenseActivity panel(String content, String heading) {
        // LicenseActivity chooses its panel from the "Content" extra, for example "membership_key"
        // or "change_password".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LicenseActivity.class)
                .putExtra("Content", content).putExtra("Heading", heading);
        return Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
    }

    /** The newest showing dialog in which the view is visible. */
    private static Dialog shownWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans newest first. Dismissed dialogs stay in the shown list, so isShowing filters them
        // out. The visibility check skips a layout that holds the id but hides it, as the update
        // dialog does with whichever of its two sections is GONE.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            View v = d.isShowing() ? d.findViewById(id) : null;
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the newest AlertMessgeBox. */
    private static String alert() {
        // AlertMessgeBox and DialogMessgeBox both use txtmessage, so this returns the message of
        // whichever of them is newest and still showing, or null if none is.
        Dialog d = shownWith(R.id.txtmessage);
        return d == null ? null : text(d, R.id.txtmessage);
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Returns null when no error is set on the field.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static void pickCity(FragmentActivity a, String name) {
        // Idles the main looper so the bottom sheet's fragment transaction commits and its view
        // exists before the lookup by class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        CitySelectionBottomSheet sheet = (CitySelectionBottomSheet) a.getSupportFragmentManager()
                .findFragmentByTag(CitySelectionBottomSheet.class.getName());
        RecyclerView rv = sheet.getView().findViewById(R.id.rvCities);
        // The city rows may still be loading, so this waits until the named row is bound.
        waitUntil("city " + name, () -> row(rv, R.id.txtCityRow, name) != null);
        row(rv, R.id.txtCityRow, name).performClick();
        // Runs the selection callbacks that the click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The laid-out item of the list whose text view (textId) shows the text. */
    private static View row(RecyclerView rv, int textId, String text) {
        // Measures the list to 1080 px wide and at most 1920 px tall, then lays it out, so the
        // adapter binds its children. Only rows that fit in that height exist as children and can
        // be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static int backgroundColor(View v) {
        // Throws ClassCastException if the background is not a ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private boolean canSignIn(String email, String password) throws Exception {
        // Posts the email and password as a form to the backend's login endpoint, whose base comes
        // from the backend.url system property. The result is true only for HTTP 200.
        Request request = new Request.Builder().url(System.getProperty("backend.url") + "/api/login/app")
                .post(new FormBody.Builder().add("email", email).add("password", password).build()).build();
        // try-with-resources closes the response and its body.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code() == 200;
        }
    }

    // A valid token stores the member's points, names, tier and banner. (A refused one:
    // HomeAndListsTest.rejectedSessionKeepsTheHomeLocked.)
    @Test
    public void sessionCheckStoresMember() {
        signedIn("gold@vouch365.example");
        // Stores tier "1" first, so the later assert of "3" proves the check overwrote it.
        prefs().edit().putString("memberkeyid", "1").commit(); // the tier an earlier sign-in stored
        SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class).setup().get();
        waitUntil("session check", () -> prefs().contains("av_points"));
        BackendServer.Member gold = backend.memberByEmail("gold@vouch365.example");
        assertEquals(String.valueOf(gold.a_vpoints), prefs().getString("av_points", null));
        assertEquals(gold.fname, prefs().getString("user_fname", null));
        assertEquals(gold.lname, prefs().getString("user_lname", null));
        // The gold member's reply carries tier id 3 named GOLD. banner_tag receives the same name.
        assertEquals("3", prefs().getString("memberkeyid", null));
        assertEquals("GOLD", prefs().getString("memberkeyname", null));
        assertEquals("GOLD", prefs().getString("banner_tag", null));
        // A valid session starts no other screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    // A differing server version prompts (forced or optional) and the buttons store
    // nexttimeUpdate; an equal version shows nothing. (The check runs once a choice stored false.)
    @Test
    public void updatePromptFollowsServerVersion() {
        signedIn(DEMO);
        // The version check only runs while nexttimeUpdate is false.
        prefs().edit().putBoolean("nexttimeUpdate", false).commit();
        // true marks the update as forced, which shows the lyvApp section and hides lyaApp.
        backend.setAppVersion("3.0.40", true);
        SliderMainActivity forcedScreen = Robolectric.buildActivity(SliderMainActivity.class).setup().get();
        waitUntil("forced prompt", () -> shownWith(R.id.lyvApp) != null);
        Dialog forced = shownWith(R.id.lyvApp);
        assertEquals(View.GONE, forced.findViewById(R.id.lyaApp).getVisibility());
        // Yes opens the store page for the app's package.
        forced.findViewById(R.id.txt_ryes).performClick();
        assertEquals("market://details?id=com.fenradex.vouch365",
                shadowOf(forcedScreen).getNextStartedActivity().getData().toString());
        // No on a forced prompt stores false, so the prompt returns on the next start, and
        // finishes the screen.
        forced.findViewById(R.id.txt_vno).performClick();
        assertFalse(prefs().getBoolean("nexttimeUpdate", true));
        assertTrue(forcedScreen.isFinishing());
        assertFalse(forced.isShowing());

        // false marks the update as optional, which shows the lyaApp section instead.
        backend.setAppVersion("3.0.40", false);
        SliderMainActivity optionalScreen = Robolectric.buildActivity(SliderMainActivity.class).setup().get();
        waitUntil("optional prompt", () -> shownWith(R.id.lyaApp) != null);
        Dialog optional = shownWith(R.id.lyaApp);
        assertEquals(View.GONE, optional.findViewById(R.id.lyvApp).getVisibility());
        // "Next time" stores true and closes only the dialog, so the screen stays open.
        optional.findViewById(R.id.txt_nextTime).performClick();
        assertTrue(prefs().getBoolean("nexttimeUpdate", false));
        assertFalse(optional.isShowing());
        assertFalse(optionalScreen.isFinishing());

        prefs().edit().putBoolean("nexttimeUpdate", false).commit();
        // This version is treated as equal to the app's own, so no prompt should appear.
        backend.setAppVersion("3.0.38", false);
        Robolectric.buildActivity(SliderMainActivity.class).setup();
        // The check stores true when the versions match, so the flag turning true shows the check
        // has finished.
        waitUntil("version check", () -> prefs().getBoolean("nexttimeUpdate", false));
        // Lets any posted dialog work run before asserting that nothing is shown.
        settle();
        assertNull(shownWith(R.id.lyaApp));
        assertNull(shownWith(R.id.lyvApp));
    }

    // Logout in the menu clears the stored member and returns to the launcher.
    @Test
    public void logoutFromMenuClearsMemberAndReturnsToLauncher() {
        SliderMainActivity main = signedInMain(DEMO);
        // Sets the stored city to lahore, so the unsubscribe must name it and not the city from
        // the profile load.
        prefs().edit().putString("profile_city_name", "lahore").commit();
        List<String> topics = topicOperations();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertFalse(prefs().contains("user_session"));
        assertFalse(prefs().contains("memberkeyid"));
        assertEquals("Logout Successful!", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).peekNextStartedActivity();
        // FLAG_ACTIVITY_CLEAR_TASK drops the signed-in screens from the back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        follow(main, PreSkipActivity.class);
        // The member's city topic is dropped, not the fallback one.
        assertEquals(List.of("U!lahore"), topicOperationsAfter(topics, 1));
    }

    // The profile shows the member; edits (names, picker date, gender, phone, subscriptions,
    // city) are saved to the stand-in.
    @Test
    public void profileShowsMemberAndSavesEdits() {
        MyInformationActivity info = openProfile();
        assertEquals("Demo", text(info, R.id.fname));
        assertEquals("User", text(info, R.id.lname));
        assertEquals(DEMO, text(info, R.id.email));
        assertEquals("1990-01-15", text(info, R.id.dateOfbirth));
        assertTrue(((CompoundButton) info.findViewById(R.id.radioMale)).isChecked());

        type(info, R.id.fname, "Dana");
        type(info, R.id.lname, "Lee");
        info.findViewById(R.id.dateOfbirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePicker months are zero-based: 4 means May, hence "1992-05-07".
        picker.updateDate(1992, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1992-05-07", text(info, R.id.dateOfbirth));
        info.findViewById(R.id.radioFemale).performClick();
        type(info, R.id.phoneNumber, "03111234567");
        // Each click flips one subscription box. The saved flags are asserted after the save.
        info.findViewById(R.id.newsLetter).performClick();
        info.findViewById(R.id.party).performClick();
        info.findViewById(R.id.spinnerApplyFilterCity).performClick();
        pickCity(info, "Lahore");
        assertEquals("Lahore", text(info, R.id.spinnerApplyFilterCity));

        // Waits for the loaded city to be stored, so the topic work from loading is already in the
        // snapshot taken next.
        waitUntil("stored city", () -> "karachi".equals(prefs().getString("profile_city_name", null)));
        List<String> topics = topicOperations();
        info.findViewById(R.id.register).performClick();
        BackendServer.Member demo = backend.memberByEmail(DEMO);
        waitUntil("saved", () -> info.isFinishing());
        assertEquals("Dana", demo.fname);
        assertEquals("Lee", demo.lname);
        assertEquals("1992-05-07", demo.dob);
        assertEquals("female", demo.gender);
        assertEquals("03111234567", demo.phone);
        assertEquals(1, demo.sub_ent);
        assertEquals(1, demo.sub_3rd);
        assertEquals(0, demo.sub_social);
        // Lahore has city id 2. The saved id is also written to preferences.
        assertEquals(2, demo.city_id);
        assertEquals("2", prefs().getString("profile_city_id", null));
        // flName joins the first and last names with one space.
        assertEquals("Dana Lee", prefs().getString("flName", null));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        // The push topic moves from the old city to the saved one.
        assertEquals(List.of("U!karachi", "S!lahore"), topicOperationsAfter(topics, 2));
    }

    // A save that picks no city keeps the member's own city.
    @Test
    public void profileSaveKeepsTheMembersCity() {
        signedIn(FRIEND);
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        // Waits for FRIEND's own city id to be stored from the load before saving.
        waitUntil("profile", () -> text(info, R.id.fname).length() > 0 && "2".equals(prefs().getString("profile_city_id", null)));
        type(info, R.id.phoneNumber, "03001112223");
        info.findViewById(R.id.register).performClick();
        waitUntil("saved", () -> info.isFinishing());
        assertEquals("03001112223", backend.memberByEmail(FRIEND).phone);
        assertEquals(2, backend.memberByEmail(FRIEND).city_id);
        assertEquals("2", prefs().getString("profile_city_id", null));
    }

    // A profile that cannot be loaded takes the loader away; the reason is shown.
    @Test
    public void profileLoadFailureTakesTheLoaderAway() {
        // An expired session token makes the backend refuse the profile request with
        // "Unauthenticated.".
        prefs().edit().putString("user_session", "expired").commit();
        MyInformationActivity refused = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        waitUntil("refusal", () -> alert() != null);
        assertEquals("Unauthenticated.", alert());
        waitUntil("loader gone", () -> refused.findViewById(R.id.lytLoader).getVisibility() == View.GONE);

        // With the backend stopped the request fails, and the screen shows its connection message
        // in a platform AlertDialog.
        backend.stop();
        MyInformationActivity offline = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        waitUntil("loader gone", () -> offline.findViewById(R.id.lytLoader).getVisibility() == View.GONE);
        assertEquals("Internet Connection is disable",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    // The profile save's error paths: an empty required field shows its error at once and sends nothing;
    // a field the server refuses shows the server's message.
    @Test
    public void profileFieldErrors() {
        signedIn(DEMO);
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyInformationActivity.class)).setup().get();
        waitUntil("profile", () -> text(info, R.id.lname).length() > 0
                && "karachi".equals(prefs().getString("profile_city_name", null)));
        List<String> topics = topicOperations();

        type(info, R.id.fname, "Dana");
        // An empty last name is caught on the tap itself, so the error is already set right after
        // the click.
        type(info, R.id.lname, "");
        info.findViewById(R.id.register).performClick();
        // Checked on the main thread, before any worker starts.
        assertEquals("Last Name is required!", error(info, R.id.lname));
        // Settles pending work, then checks the backend still holds the old first name.
        settle();
        assertEquals("Demo", backend.memberByEmail(DEMO).fname);

        type(info, R.id.lname, "Lee");
        // A single space gets past the local check but is refused by the server, whose message is
        // shown.
        type(info, R.id.phoneNumber, " ");
        info.findViewById(R.id.register).performClick();
        waitUntil("server error", () -> alert() != null);
        assertEquals("The phone field is required.", alert());
        assertFalse(info.isFinishing());
        assertEquals("Demo", backend.memberByEmail(DEMO).fname);
        // Nothing saved: the city topic dropped on the tap is taken up again.
        assertEquals(List.of("U!karachi", "S!karachi"), topicOperationsAfter(topics, 2));
    }

    // Without storage permission it is asked; with it a picked image is uploaded as avatar
    // and the refreshed profile stores the new picture path.
    @Test
    public void pictureUploadAsksPermissionThenSendsAvatar() throws Exception {
        signedIn(DEMO);
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        waitUntil("profile", () -> text(info, R.id.fname).length() > 0);

        info.findViewById(R.id.imgUploadPic).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        // 1010 is the request code the screen uses for the storage permission.
        assertEquals(1010, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Robolectric records the permission request as a started activity. Once that entry is
        // consumed, the empty queue shows the picker was not started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(info).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(info).getNextStartedActivityForResult());

        // With the permission granted, the same tap opens the image picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        info.findViewById(R.id.imgUploadPic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Writes a few bytes, so the gallery path points at a readable, non-empty file.
        File photo = new File(info.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        Gallery.path = photo.getAbsolutePath();
        // Registering the provider makes the content URI in the result resolve to Gallery, which
        // returns the file path.
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        // Delivers the picked URI as the result of the picker request.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + Gallery.AUTHORITY + "/images/1")));
        // The backend stores the upload under the original file name.
        waitUntil("upload", () -> "uploads/me.jpg".equals(backend.memberByEmail(DEMO).avatar));
        // After the upload the app reloads the profile and stores the new avatar path.
        waitUntil("refreshed profile", () -> "uploads/me.jpg".equals(prefs().getString("avatar", null)));
        assertEquals("Profile picture updated successfully", ShadowToast.getTextOfLatestToast());

        // An image the gallery gives no file path for is not sent, and the user is told.
        Gallery.path = null;
        info.findViewById(R.id.imgUploadPic).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + Gallery.AUTHORITY + "/images/2")));
        // With no file path there is no upload, so the alert is already shown without waiting.
        assertEquals("Error uploading picture", alert());

        // A reply with a false status takes the loader away.
        Gallery.path = photo.getAbsolutePath();
        // answerAll makes the backend give this reply to every request and returns a counter of
        // the requests answered.
        AtomicInteger uploads = answerAll(200, "{\"status\":false,\"message\":\"Not saved\"}");
        info.findViewById(R.id.imgUploadPic).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + Gallery.AUTHORITY + "/images/3")));
        waitUntil("reply", () -> uploads.get() > 0);
        settle();
        // The loader must be gone once the false-status reply has been handled.
        assertFalse(latestDialog() instanceof ProgressDialog && latestDialog().isShowing());
    }

    // The feedback panel (menu) stores the text and shows the success message; empty text
    // is refused.
    @Test
    public void feedbackPanelStoresFeedback() throws Exception {
        SliderMainActivity main = signedInMain(DEMO);
        shadowOf(main).clickMenuItem(R.id.action_feedback);
        LicenseActivity panel = follow(main, LicenseActivity.class);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.lyappFeed).getVisibility());

        // An empty comment is refused locally with an alert, and nothing reaches the backend.
        panel.findViewById(R.id.btn_Submit).performClick();
        assertEquals("Enter App Feedback!", alert());
        settle();
        assertTrue(backend.feedbacks().isEmpty());

        type(panel, R.id.txt_comment, "Great deals");
        panel.findViewById(R.id.btn_Submit).performClick();
        waitUntil("feedback", () -> "Thank you for your feedback".equals(alert()));
        assertEquals(1, backend.feedbacks().size());
        assertEquals(DEMO, backend.feedbacks().get(0).get("member"));
        assertEquals("Great deals", backend.feedbacks().get(0).get("feedback"));
        // A successful submit clears the comment box.
        assertEquals("", text(panel, R.id.txt_comment));

        // A refusal with an empty body keeps the text for another try.
        AtomicInteger asked = answerAll(500, "");
        type(panel, R.id.txt_comment, "More deals");
        panel.findViewById(R.id.btn_Submit).performClick();
        waitUntil("reply", () -> asked.get() > 0);
        settle();
        assertEquals("More deals", text(panel, R.id.txt_comment));
    }

    // The membership key panel shows the stand-in's refusal in red; an empty key is refused
    // locally.
    @Test
    public void membershipKeyIsRefused() throws Exception {
        signedIn(DEMO);
        LicenseActivity panel = panel("membership_key", "");
        assertEquals(View.VISIBLE, panel.findViewById(R.id.lyMembershipKey).getVisibility());
        TextView message = panel.findViewById(R.id.txtVipKeyMesage);

        panel.findViewById(R.id.submit_membership).performClick();
        assertEquals("Please Enter Membership Number", message.getText().toString());
        // The local refusal uses the same red as the server refusal.
        assertEquals(Color.parseColor("#d50000"), message.getCurrentTextColor());

        type(panel, R.id.editTextVipKey, "VIP-0001");
        panel.findViewById(R.id.submit_membership).performClick();
        waitUntil("refusal", () -> "Invalid membership key.".equals(message.getText().toString()));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(Color.parseColor("#d50000"), message.getCurrentTextColor());
        assertFalse(latestDialog() instanceof ProgressDialog && latestDialog().isShowing());
        // The refused key leaves the member's membership id at 1.
        assertEquals(1, backend.memberByEmail(DEMO).membership_id);

        // A refusal given as a reply with a false status takes the loader away too.
        AtomicInteger asked = answerAll(200, "{\"status\":false,\"message\":\"Key not active\"}");
        panel.findViewById(R.id.submit_membership).performClick();
        waitUntil("reply", () -> asked.get() > 0);
        settle();
        assertFalse(latestDialog() instanceof ProgressDialog && latestDialog().isShowing());
    }

    // A wrong old password shows the server's error; the right one changes it, after which
    // only the new password signs in.
    @Test
    public void changePasswordFromMenu() throws Exception {
        SliderMainActivity main = signedInMain(DEMO);
        shadowOf(main).clickMenuItem(R.id.action_change_password);
        LicenseActivity panel = follow(main, LicenseActivity.class);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.lychangePassword).getVisibility());

        type(panel, R.id.txtcPassword, "wrong-one");
        type(panel, R.id.txtnPassword, "newsecret1");
        type(panel, R.id.txtncPassword, "newsecret1");
        panel.findViewById(R.id.submit_changepassowrd).performClick();
        waitUntil("server error", () -> alert() != null);
        assertEquals("The old password is incorrect.", alert());
        // The stored password is unchanged after the refusal.
        assertEquals("secret123", backend.memberByEmail(DEMO).password);

        type(panel, R.id.txtcPassword, "secret123");
        panel.findViewById(R.id.submit_changepassowrd).performClick();
        waitUntil("changed", () -> "Password changed successfully".equals(alert()));
        // Success clears the current-password field.
        assertEquals("", text(panel, R.id.txtcPassword));
        assertTrue(canSignIn(DEMO, "newsecret1"));
        assertFalse(canSignIn(DEMO, "secret123"));
    }

    // The password change's field rules: empty fields and a mismatch show their errors in order and send nothing.
    @Test
    public void changePasswordFieldErrors() {
        signedIn(DEMO);
        LicenseActivity panel = panel("change_password", "");
        View submit = panel.findViewById(R.id.submit_changepassowrd);
        // Each tap stops at the first failing field, so the errors appear in this order: current,
        // new, confirm, then mismatch.
        submit.performClick();
        assertEquals("Enter Current Password!", error(panel, R.id.txtcPassword));
        type(panel, R.id.txtcPassword, "secret123");
        submit.performClick();
        assertEquals("Enter New Password!", error(panel, R.id.txtnPassword));
        type(panel, R.id.txtnPassword, "newsecret1");
        submit.performClick();
        assertEquals("Enter Confirm Password!", error(panel, R.id.txtncPassword));
        type(panel, R.id.txtncPassword, "newsecret2");
        submit.performClick();
        assertEquals("Password is not matching!", error(panel, R.id.txtncPassword));
        settle();
        assertEquals("secret123", backend.memberByEmail(DEMO).password);

        // A refusal without field errors (an expired session) shows its message.
        prefs().edit().putString("user_session", "expired").commit();
        type(panel, R.id.txtncPassword, "newsecret1");
        submit.performClick();
        waitUntil("refusal", () -> alert() != null);
        assertEquals("Unauthenticated.", alert());
        assertEquals("secret123", backend.memberByEmail(DEMO).password);
    }

    // LicenseActivity's text panel (any other Content is shown as text under its Heading): HomeAndListsTest's
    // Rules of Use tile in exploreTilesShowTheRulesAndTheWhatsAppLink.

    // The shared message dialogs, each shown once from a live BaseActivity screen (WhatsAppMessageBox:
    // the Connect with us tile in HomeAndListsTest.exploreTilesShowTheRulesAndTheWhatsAppLink).
    @Test
    public void sharedMessageDialogs() {
        SliderMainActivity main = signedInMain(DEMO);

        // true gives the card a gold_grey background, and false gives it errorRed.
        main.AlertMessgeBox("All good", true);
        Dialog good = shownWith(R.id.txtmessage);
        assertEquals("All good", text(good, R.id.txtmessage));
        assertEquals(main.getColor(R.color.gold_grey), backgroundColor(good.findViewById(R.id.crd2)));
        // The yes button dismisses the dialog.
        good.findViewById(R.id.abtnYes).performClick();
        assertFalse(good.isShowing());
        main.AlertMessgeBox("Went wrong", false);
        assertEquals(main.getColor(R.color.errorRed), backgroundColor(shownWith(R.id.txtmessage).findViewById(R.id.crd2)));

        // The third argument decides whether the title view is shown or GONE.
        main.DialogMessgeBox("Title", "Body", true);
        assertEquals("Title", text(latestDialog(), R.id.txt_titlemsg));
        assertEquals("Body", text(latestDialog(), R.id.txtmessage));
        main.DialogMessgeBox("Title", "Plain", false);
        assertEquals(View.GONE, latestDialog().findViewById(R.id.txt_titlemsg).getVisibility());
        assertEquals("Plain", text(latestDialog(), R.id.txtmessage));

        main.AlertSVBOX("Saved", "You saved 200");
        assertEquals("Saved", text(latestDialog(), R.id.txtTitle));
        assertEquals("You saved 200", text(latestDialog(), R.id.dtxtmsg));

        // This dialog reuses the key-entry layout with the key field hidden and the button
        // labelled Ok.
        main.AlertMSMessgeBox("Key sent");
        assertEquals("Key sent", text(latestDialog(), R.id.enterVipKey));
        assertEquals(View.GONE, latestDialog().findViewById(R.id.vipKey).getVisibility());
        assertEquals("Ok", text(latestDialog(), R.id.submit));

        BaseActivity.showPopup(main, "Popped");
        assertEquals("Popped", text(latestDialog(), R.id.message));

        // InBrandsView keeps its dialog in mDialog, and btnClose dismisses it.
        main.InBrandsView();
        assertSame(main.mDialog, latestDialog());
        main.mDialog.findViewById(R.id.btnClose).performClick();
        assertFalse(main.mDialog.isShowing());

        main.showSettingsAlert();
        androidx.appcompat.app.AlertDialog gps = (androidx.appcompat.app.AlertDialog) latestDialog();
        assertEquals("GPS is not enabled. Do you want to go to settings menu?",
                ((TextView) gps.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the location source settings.
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The landing popup opens its vendor also before the session check has stored a membership.
        prefs().edit().remove("memberkeyid").putString(AppConstants.key_pop_landing, "1").commit();
        main.InAppFullView("landing", "vendor", "http://127.0.0.1:9/popup.png", "7", "Deals", "Food", "3", "5");
        // Tapping the logo opens the vendor screen with the last argument as sp_ID and sets
        // banner_tag to RETAIL.
        main.mDialog.findViewById(R.id.mdlogo).performClick();
        Intent vendor = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceProviderActivity.class.getName(), vendor.getComponent().getClassName());
        assertEquals("5", vendor.getStringExtra("sp_ID"));
        assertEquals("RETAIL", prefs().getString("banner_tag", null));
    }

    // The shared calls: plans dialog with its pickers, request dot, FCM token, banner tag,
    // city name, fragment loading.
    @Test
    public void sharedCalls() {
        SliderMainActivity main = signedInMain(DEMO);

        main.makeAPlansView();
        Dialog plans = main.mDialog;
        plans.findViewById(R.id.txtpickDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date picker is a DialogFragment tagged "date picker". Idling first lets its
        // transaction commit.
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("date picker")).getDialog();
        // Zero-based month 2 is March, hence "2026-03-04".
        date.updateDate(2026, 2, 4);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-03-04", text(plans, R.id.txtpickDate));
        plans.findViewById(R.id.txtpickTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("time picker")).getDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("18:30", text(plans, R.id.txtpickTime));
        // The request button closes the plans dialog, stores outview "1" and starts SocialActivity
        // with action "requests" through the application.
        plans.findViewById(R.id.btnRequest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent social = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SocialActivity.class.getName(), social.getComponent().getClassName());
        assertEquals("requests", social.getAction());
        assertEquals("1", prefs().getString("outview", null));
        assertFalse(plans.isShowing());

        main.RequestLoad();
        // RequestLoad stores alertDot "1" once its reply arrives.
        waitUntil("request dot", () -> "1".equals(prefs().getString("alertDot", null)));

        prefs().edit().putString("fcmtoken", "fcm-token-42").commit();
        // Sends the stored token to the backend, which records it on the member.
        main.setFCMTokken();
        waitUntil("token stored", () -> "fcm-token-42".equals(backend.memberByEmail(DEMO).fcm_token));

        // A tag is stored as banner_tag and also resets key_ipop to "0". The value "remove"
        // deletes banner_tag instead.
        main.ClearTag_Cate("SOCIAL");
        assertEquals("SOCIAL", prefs().getString("banner_tag", null));
        assertEquals("0", prefs().getString(AppConstants.key_ipop, null));
        main.ClearTag_Cate("remove");
        assertFalse(prefs().contains("banner_tag"));

        // Only karachi gives a "in " label here, while lahore falls back to "Unknown City".
        assertEquals("in Karachi", main.getCityName("karachi"));
        assertEquals("Unknown City", main.getCityName("lahore"));

        // A null fragment is refused with false.
        assertFalse(main.loadFragment(null, "none"));
        // Adds a container with the framepage id, so the fragment transaction has a view to place
        // the page in.
        FrameLayout host = new FrameLayout(main);
        host.setId(R.id.framepage);
        main.addContentView(host, new FrameLayout.LayoutParams(1, 1));
        Fragment page = new Fragment();
        assertTrue(main.loadFragment(page, "page"));
        // Commits the transaction, after which the page sits in the container and the back stack
        // entry carries the tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(page, main.getSupportFragmentManager().findFragmentById(R.id.framepage));
        assertEquals("page", main.getSupportFragmentManager().getBackStackEntryAt(0).getName());
    }
}
