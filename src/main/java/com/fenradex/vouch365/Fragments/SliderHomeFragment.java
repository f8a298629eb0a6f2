/*
 * Builds and runs the home screen: a pull-to-zoom layout whose header holds a pager of top slides
 * and a search bar, and whose content holds category icons, feature buttons, a purchase banner,
 * two horizontal carousels and a grid of explore links. onCreateView wires the views and starts
 * the slider request, and onViewCreated loads categories and offers, styles the screen by the
 * membership tier read from the preference store, and attaches the click handlers. When the slider
 * response arrives it fills the header pager and carousels and schedules a 2-second poll. Once the
 * images report loaded, the poll fades out the loader, gives navigation back to the host activity,
 * may show a popup and starts auto-scrolling. Handlers, runnables, cursors and item counts are
 * shared across these callbacks, and onDestroyView cancels what is still pending.
 */
package com.fenradex.vouch365.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.fenradex.vouch365.Adapters.PTZHeaderAdapter;
import com.fenradex.vouch365.Adapters.SnapAdapter;
import com.fenradex.vouch365.Adapters.SnapCategoryIconAdapter;
import com.fenradex.vouch365.Adapters.SnapExplorAdapter;
import com.fenradex.vouch365.BaseActivity;
import com.fenradex.vouch365.BaseUrlActivity;
import com.fenradex.vouch365.Common.AppConstants;
import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Common.FontCache;
import com.fenradex.vouch365.Common.GravitySnapHelper;
import com.fenradex.vouch365.Common.RecyclerSpacingItemDecoration;
import com.fenradex.vouch365.Common.TabLayoutUtils;
import com.fenradex.vouch365.Common.WebServiceFactory;
import com.fenradex.vouch365.FavoritiesActivity;
import com.fenradex.vouch365.Interfaces.WebService;
import com.fenradex.vouch365.LicenseActivity;
import com.fenradex.vouch365.Model.EntrCategorysData;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrSlider;
import com.fenradex.vouch365.Model.EntrUserData;
import com.fenradex.vouch365.R;
import com.fenradex.vouch365.RedemptionHistoryActivity;
import com.fenradex.vouch365.SearchEnginActivity;
import com.fenradex.vouch365.SliderMainActivity;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Uses baseActivity, with its pref store, and connectionDetector from BaseFragment. Most callbacks
 * cast the host to SliderMainActivity to reach its tab layout, city spinner, dial button and view
 * pager.
 */
public class SliderHomeFragment extends BaseFragment {
    private Timer mtimer;
    /**
     * Carousel filled from the "bottom" slider section. Its cursor and count drive the
     * auto-scroll.
     */
    public RecyclerView vp1;
    private RecyclerView vpExplor;
    public PullToZoomScrollViewEx viewPullToZoom;
    /**
     * Pager filled from the "top" slider section. It sits inside the zoomable header, and its
     * adapter's loaded flag gates the loader fade-out.
     */
    public ViewPager vpHeader;
    private LinearLayoutManager linearLayoutManagerVP1;
    private LinearLayoutManager linearLayoutManagerVP2;
    private LinearLayoutManager linearLayoutManagerVP3;
    public RecyclerView categoryIcon;
    private ScrollingPagerIndicator indicator;
    private CustomTextView txtbottomTitle;
    public EditText editSearchQuery;
    private TextView txt_trending;
    /**
     * Loader image. On Lollipop and later its background holds the tier's frame animation; on
     * older versions it holds a static vector image.
     */
    private AppCompatImageView imgLoader;
    private RelativeLayout lytLoader;
    /**
     * Starts as the loader image's drawable and is replaced by the background animation when
     * loadSliderDetails runs on Lollipop or later. It is null-checked before stop() in the
     * fade-out callback.
     */
    private AnimationDrawable animationDrawable;
    private ImageView btnSearchIcon;
    private CardView lytSearch;
    private LinearLayout lyt_features_savings, lyt_features_redemption, lyt_features_points, lyt_features_favorites, laytPurchase_Buttons;
    private RelativeLayout relyPurchase_Active;
    private SimpleDraweeView imageBannerHeader;
    private AppCompatImageView imageBannerHeader1;
    private CustomTextView txtpurchase;
    private TextView txtexploe, txtshop, txtactivate;
    /**
     * Last slider response whose body was not null. It is handed whole to the header and snap
     * adapters.
     */
    private EntrSlider entrSliderEntites;
    private SnapCategoryIconAdapter mSnapCategoryIconAdapter;
    private String mUrl;
    private EntrError entrError;
    private EntrCategorysData entrOffersData;
    private Bitmap headerBitmap;
    private LinearLayoutManager linearLayoutManagerCategoryicon;
    private SliderMainActivity mSliderMainActivity;
    /**
     * Carousel filled from the "featured" slider section. It is hidden, with its title, for tiers
     * above 3.
     */
    private RecyclerView vp3;
    private LinearLayout lytCategoryIcons;
    private ControllerListener controllerListener;
    private ImageLoader imageLoader;
    protected WebService webService;
    private EntrCategorysData entrCategorysData;
    private EntrUserData entrUserData;
    private LinearLayout lytHeaderButtons;
    private ImageView btnHeaderCall, btnHeaderMail;
    private ImageView ptzHeaderZoomView;
    private Animation fadeOut;
    /**
     * Runs the loader poll. It is created in onViewCreated and replaced by a new Handler for each
     * slider section that schedules a poll.
     */
    private Handler timer;
    /**
     * Current loader poll. It is removed before each replacement and in onDestroyView, so one
     * stale poll does not keep fading the loader.
     */
    private Runnable taskRunnable;
    /**
     * Slide counts per section position. Each one is overwritten by every response section with
     * that position, so the last such section wins.
     */
    private int ptTopSlides = 0, ptSlidesBottom = 0, ptSlidesFeatured = 0;
    /**
     * vp1SliderHandler also carries the combined tick that advances both carousels, started after
     * the loader fades. A drag on vp1 removes that tick, because it is stored in
     * vp1SliderTaskRunnable.
     */
    private Handler vp1SliderHandler, vp3SliderHandler;
    private Runnable vp1SliderTaskRunnable, vp3SliderTaskRunnable;
    /**
     * Item counts taken from the snap adapters. Auto-scroll runs only when a count is above 1.
     */
    private int vp1Count, vp3Count;
    /**
     * Next position each carousel will jump to. It rises by one per tick and wraps to 0 once it
     * reaches the count.
     */
    private int vp1Cursor = 0, vp3Cursor = 0;

    /**
     * Keeps a typed reference to the host. The cast throws ClassCastException if the fragment is
     * attached to any other activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mSliderMainActivity = (SliderMainActivity) getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The three pull-to-zoom parts are inflated with a null parent, because the pull-to-zoom
        // view attaches them itself further down.
        View view = inflater.inflate(R.layout.fragment_sliderhome, container, false);
        imageLoader = ImageLoader.getInstance(); // Get singleton instance
        // Universal Image Loader is initialised with default settings each time the view is
        // created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));

        viewPullToZoom = view.findViewById(R.id.viewPullToZoom);
        //CREATE INFLATED HEADER
        View headerView = inflater.inflate(R.layout.ptz_header, null, false);
        //CREATE INFLATED ZOOM
        View zoomView = inflater.inflate(R.layout.ptz_zoom_view, null, false);
        ptzHeaderZoomView = zoomView.findViewById(R.id.imageZoom);

        //CREATE INFLATED CONTENT
        final View contentView = inflater.inflate(R.layout.ptz_normal_content, null, false);
        lytCategoryIcons = contentView.findViewById(R.id.lytCategoryIcons);
        //INIT NORMAL LAYOUT
        imgLoader = view.findViewById(R.id.imgLoader);
        lytLoader = view.findViewById(R.id.lytLoader);
        // The loader must be set up before loadSliderDetails runs at the end of this method,
        // because that call shows it and swaps its animation.
        animationDrawable = (AnimationDrawable) imgLoader.getDrawable();

        vpHeader = headerView.findViewById(R.id.vpHeader);
        indicator = headerView.findViewById(R.id.indicator);
        lytSearch = headerView.findViewById(R.id.lytSearch);
        editSearchQuery = headerView.findViewById(R.id.editSearchQuery);
        btnSearchIcon = headerView.findViewById(R.id.btnSearchIcon);
        // Search stays unfocusable while loading. The loader fade-out callback turns on
        // focusable-in-touch-mode, which also makes the field focusable, so typing starts only
        // after the sliders load.
        editSearchQuery.setFocusable(false);

        lyt_features_savings = contentView.findViewById(R.id.lyt_features_savings);
        lyt_features_redemption = contentView.findViewById(R.id.lyt_features_redemption);
        lyt_features_points = contentView.findViewById(R.id.lyt_features_points);
        lyt_features_favorites = contentView.findViewById(R.id.lyt_features_favorites);

        relyPurchase_Active = contentView.findViewById(R.id.relyPurchase);
        imageBannerHeader = contentView.findViewById(R.id.imageBannerHeader);
        imageBannerHeader1 = contentView.findViewById(R.id.imageBannerHeader1);
        txtpurchase = contentView.findViewById(R.id.txtpurchase);
        laytPurchase_Buttons = contentView.findViewById(R.id.laytPurchase_Buttons);
        txtexploe = contentView.findViewById(R.id.txtexploe);
        txtactivate = contentView.findViewById(R.id.txtactivate);
        txtshop = contentView.findViewById(R.id.txtshop);

        lytHeaderButtons = headerView.findViewById(R.id.lytHeaderButtons);
        // The call and mail buttons start hidden, and every page change in the header pager hides
        // them again.
        lytHeaderButtons.setVisibility(View.GONE);
        btnHeaderCall = headerView.findViewById(R.id.btnHeaderCall);
        btnHeaderMail = headerView.findViewById(R.id.btnHeaderMail);
        btnHeaderCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before dialling. Cancel only dismisses, so nothing leaves the app without a
                // second tap.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Call Helpline?\n021-555-010-100");
                builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no call permission is needed.
                        Intent intent = new Intent(android.content.Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:021555010100"));
                        getContext().startActivity(intent);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        btnHeaderMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email
                // addresses.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "info@app-support.example", null));
                startActivity(Intent.createChooser(emailIntent, "Send email using..."));
            }
        });


        vp1 = contentView.findViewById(R.id.vp1);
        vpExplor = contentView.findViewById(R.id.vpExplor);
        vp3 = contentView.findViewById(R.id.vp3);
        categoryIcon = contentView.findViewById(R.id.categoryIcon);
        txt_trending = contentView.findViewById(R.id.txt_trending);
        txtbottomTitle = contentView.findViewById(R.id.txtbottomTitle);

        categoryIcon.setHasFixedSize(true);
        // The horizontal manager is set and then replaced by the 4-column grid on the next line;
        // the grid is what lays out the icons.
        linearLayoutManagerCategoryicon = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryIcon.setLayoutManager(linearLayoutManagerCategoryicon);
        categoryIcon.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Clears any fling listener so the grid scrolls freely without snapping.
        categoryIcon.setOnFlingListener(null);
        categoryIcon.addItemDecoration(new RecyclerSpacingItemDecoration(2, 0, true));

        vp1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When the user starts dragging, the pending auto-scroll tick is dropped, the
                // cursor jumps to the last visible item, and a fresh loop begins, so the next
                // automatic move comes 6.5 s after the drag. For example, with items 2 and 3
                // visible the cursor becomes 3.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // vp1SliderHandler is created in onViewCreated; a drag can only happen after
                    // the view exists, by which time it is set.
                    vp1SliderHandler.removeCallbacks(vp1SliderTaskRunnable);
                    vp1Cursor = linearLayoutManagerVP1.findLastVisibleItemPosition();
                    vp1.smoothScrollToPosition(vp1Cursor);
                    vp1SliderLoop();
                }
            }
        });
        // Same drag handling as vp1, using vp3's manager, handler and cursor.
        vp3.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    vp3SliderHandler.removeCallbacks(vp3SliderTaskRunnable);
                    vp3Cursor = linearLayoutManagerVP3.findLastVisibleItemPosition();
                    vp3.smoothScrollToPosition(vp3Cursor);
                    vp3SliderLoop();
                }
            }
        });

        // The layout managers are assigned after the scroll listeners are added. The listeners
        // read linearLayoutManagerVP1 and VP3 only when a drag happens, which is later.
        linearLayoutManagerVP1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        vp1.setLayoutManager(linearLayoutManagerVP1);
        // SnapHelper.attachToRecyclerView throws IllegalStateException if a fling listener is
        // already set, so it is cleared first.
        vp1.setOnFlingListener(null);
        // Snaps each carousel item to the start edge after a fling or drag.
        GravitySnapHelper gravitySnapHelper1 = new GravitySnapHelper(Gravity.START, false, null);
        gravitySnapHelper1.attachToRecyclerView(vp1);

        vpExplor.setHasFixedSize(true);
        // The horizontal manager is replaced right away by a 3-column grid for the six explore
        // entries.
        linearLayoutManagerVP2 = new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false);
        vpExplor.setLayoutManager(linearLayoutManagerVP2);
        vpExplor.setLayoutManager(new GridLayoutManager(baseActivity, 3));
        vpExplor.setOnFlingListener(null);
        // Spacing is added once here, since onCreateView builds a new RecyclerView each time.
        vpExplor.addItemDecoration(new RecyclerSpacingItemDecoration(10, 10, true));

        linearLayoutManagerVP3 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        vp3.setLayoutManager(linearLayoutManagerVP3);
        vp3.setOnFlingListener(null);
        GravitySnapHelper gravitySnapHelper3 = new GravitySnapHelper(Gravity.START, false, null);
        gravitySnapHelper3.attachToRecyclerView(vp3);

        vpHeader.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching header pages hides the call and mail buttons.
                lytHeaderButtons.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //CREATE PULLTOZOOM VIEW LAYOUTPARAMS
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;
        // The header height is 10/16 of the screen width, a 16:10 box. On a 1080 px wide screen it
        // is 10 × 67.5 = 675 px.
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (10.0F * (mScreenWidth / 16.0F)));
        viewPullToZoom.setHeaderLayoutParams(headerLayoutParams);

        //PULLTOZOOM VIEW SETTINGS
        viewPullToZoom.setZoomView(headerView);
        // The header inflated above is used as the zoom view, so the slide pager and search bar
        // are what stretch when the user pulls down.
        viewPullToZoom.setScrollContentView(contentView);
        //Focussing at top

        viewPullToZoom.getPullRootView().post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the scroll until after layout. Without the post, fullScroll would
                // run before the content has a height and the view could open part-way down.
                viewPullToZoom.getPullRootView().fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // webService must be assigned before loadSliderDetails enqueues its call.
        webService = WebServiceFactory.getInstance();
        // The request starts here, before onViewCreated. Retrofit delivers its result on the main
        // thread later, so timer, fadeOut and the slider handlers created in onViewCreated exist
        // when the response is handled.
        loadSliderDetails();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // fadeOut is reused by every loader poll, so its listener is replaced each time a poll
        // succeeds.
        fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        vp1SliderHandler = new Handler();
        vp3SliderHandler = new Handler();
        timer = new Handler();

        // The saved banner tag, or an empty string, is passed to the category adapter as its
        // frame.
        loadCategorys(baseActivity.pref.getString("banner_tag", ""));

        // Looks up the offer that matches the banner tag and stores its id.
        checkOffers();
        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to toggle its soft keyboard when the screen opens.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        // The Search action key lets the listener below match IME_ACTION_SEARCH.
        editSearchQuery.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's Search action (no event) or on a key's down event, such
                // as a hardware Enter. Returning true consumes it, so the Search action is not sent
                // on as an Enter key and the key's up event does not search again.
                if (event == null ? actionId == EditorInfo.IME_ACTION_SEARCH : event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Hands the typed text, or an empty string, to the search screen.
                    startActivity(new Intent(getActivity(), SearchEnginActivity.class).putExtra("SearchQuery", getSearchQuery()));
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, 0);
                    return true;
                }
                return false;
            }
        });
        //Add Explors Section
        explors();
        // memberkeyid is stored as a string and parsed for each check. Tier 1 and tier 2 show the
        // purchase banner with their own button label, tier 3 gets gold styling and no banner,
        // above 3 gets no banner, and any other value leaves the default layout. A value that is
        // not a number throws NumberFormatException here.
        if (Integer.parseInt(((BaseActivity) baseActivity).pref.getString("memberkeyid", "0")) == 1) {
            txtpurchase.setText(baseActivity.pref.getString("upgrade_text", ""));
            // Banner text and image come from the upgrade_text and upgrade_banner preferences; an
            // empty URL string is parsed as-is.
            Picasso.with(baseActivity).load(Uri.parse(baseActivity.pref.getString("upgrade_banner", ""))).into(imageBannerHeader1);

            txtexploe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the in-app web screen with a fixed start page and title.
                    startActivity(new Intent(baseActivity, BaseUrlActivity.class).putExtra("BaseUrl", "https://www.app-home.example/").putExtra("web_title", "Vouch365"));
                    baseActivity.overridePendingTransition(R.anim.slide_in_from_right, 0);
                }
            });

            txtactivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(baseActivity, LicenseActivity.class);
                    // LicenseActivity gets "membership_key" as its content key and an empty
                    // heading.
                    intent.putExtra("Content", "membership_key");
                    intent.putExtra("Heading", "");
                    startActivity(intent);
                    baseActivity.overridePendingTransition(R.anim.slide_in_from_right, 0);
                }
            });

            // Tier 1 offers "Purchase". The click stores upgrade = "0" and switches the host's
            // pager to page 3, which reads the flag to choose what to show.
            txtshop.setText("Purchase");
            txtshop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) baseActivity).pref.edit().putString("upgrade", "0").apply();
                    ((SliderMainActivity) getActivity()).viewPager.setCurrentItem(3);
                }
            });
        } else if (Integer.parseInt(((BaseActivity) baseActivity).pref.getString("memberkeyid", "0")) == 2) {
            txtpurchase.setText(baseActivity.pref.getString("upgrade_text", ""));
            Picasso.with(baseActivity).load(Uri.parse(baseActivity.pref.getString("upgrade_banner", ""))).into(imageBannerHeader1);

            txtexploe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(baseActivity, BaseUrlActivity.class).putExtra("BaseUrl", "https://www.app-home.example/").putExtra("web_title", "Vouch365"));
                    baseActivity.overridePendingTransition(R.anim.slide_in_from_right, 0);
                }
            });
            txtactivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(baseActivity, LicenseActivity.class);
                    intent.putExtra("Content", "membership_key");
                    intent.putExtra("Heading", "");
                    startActivity(intent);
                    baseActivity.overridePendingTransition(R.anim.slide_in_from_right, 0);
                }
            });
            // Tier 2 offers "Upgrade to Gold" and stores upgrade = "1" before going to the same
            // page 3.
            txtshop.setText("Upgrade to Gold");
            txtshop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) baseActivity).pref.edit().putString("upgrade", "1").apply();
                    ((SliderMainActivity) getActivity()).viewPager.setCurrentItem(3);
                }
            });

        } else if (Integer.parseInt(((BaseActivity) baseActivity).pref.getString("memberkeyid", "0")) == 3) {
            // Gold styling for the search bar and feature buttons
            lytSearch.setBackgroundResource(R.color.gold_tabbar_tranform);
            // SRC_IN tints the whole background drawable with the gold colour and keeps its shape.
            editSearchQuery.getBackground().setColorFilter(
                    ContextCompat.getColor(baseActivity, R.color.gold_tabbar_tranform), PorterDuff.Mode.SRC_IN);
            editSearchQuery.setHintTextColor(Color.parseColor("#ffffff"));
            editSearchQuery.setTextColor(Color.parseColor("#ffffff"));
            btnSearchIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            lyt_features_savings.getBackground().setColorFilter(
                    ContextCompat.getColor(baseActivity, R.color.gold_text), PorterDuff.Mode.SRC_IN);

            lyt_features_redemption.getBackground().setColorFilter(
                    ContextCompat.getColor(baseActivity, R.color.gold_text), PorterDuff.Mode.SRC_IN);

            lyt_features_points.getBackground().setColorFilter(
                    ContextCompat.getColor(baseActivity, R.color.gold_text), PorterDuff.Mode.SRC_IN);

            lyt_features_favorites.getBackground().setColorFilter(
                    ContextCompat.getColor(baseActivity, R.color.gold_text), PorterDuff.Mode.SRC_IN);

            //Hide purchase layout
            relyPurchase_Active.setVisibility(View.GONE);
            txtpurchase.setVisibility(View.GONE);
            laytPurchase_Buttons.setVisibility(View.GONE);

        } else if (Integer.parseInt(((BaseActivity) baseActivity).pref.getString("memberkeyid", "0")) > 3) {
            // Tiers above 3 keep the default colours but hide the purchase area, as tier 3 does.
            relyPurchase_Active.setVisibility(View.GONE);
            txtpurchase.setVisibility(View.GONE);
            laytPurchase_Buttons.setVisibility(View.GONE);
        }

        lyt_features_savings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog, so the shown value is read from preferences at
                // that moment.
                final Dialog mDialog = new Dialog(baseActivity, android.R.style.Theme_DeviceDefault_Dialog);
                // Not cancelable: back and outside taps do nothing, and only the close button
                // dismisses it.
                mDialog.setCancelable(false);
                mDialog.setContentView(R.layout.dialog_my_savings);
                // A transparent window background lets the layout's own rounded card show without
                // the theme's frame.
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                ImageView btnClose = (ImageView) mDialog.findViewById(R.id.btnclose);
                CustomTextView txtPkr = (CustomTextView) mDialog.findViewById(R.id.txtpkr);
                CustomTextView txtMySavings = (CustomTextView) mDialog.findViewById(R.id.txtmysavings);
                Typeface typeface = FontCache.getTypeface("myriad-pro-bold.ttf", baseActivity);
                txtPkr.setTypeface(typeface);
                txtMySavings.setTypeface(typeface);
                // Savings come from the "mySavings" preference, with "0" when unset.
                txtMySavings.setText(baseActivity.pref.getString("mySavings", "0"));
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
                baseActivity.overridePendingTransition(R.anim.slide_in_from_right, 0);
            }
        });
        lyt_features_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog mDialog = new Dialog(baseActivity, android.R.style.Theme_DeviceDefault_Dialog);
                mDialog.setCancelable(false);
                mDialog.setContentView(R.layout.dialog_vouch_points);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                ImageView btnClose = (ImageView) mDialog.findViewById(R.id.btnclose);
                CustomTextView txtAvailable = (CustomTextView) mDialog.findViewById(R.id.vpAvailable);
                CustomTextView txtUsed = (CustomTextView) mDialog.findViewById(R.id.vpUsed);
                CustomTextView txtRedemCounts = (CustomTextView) mDialog.findViewById(R.id.redempcounts);
                // Show Vouck Points Details
                txtAvailable.setText(baseActivity.pref.getString("av_points", "0"));
                // Each value falls back to "0" when its preference has never been written.
                txtUsed.setText(baseActivity.pref.getString("usd_points", "0"));
                txtRedemCounts.setText(baseActivity.pref.getString("redem_points", "0"));
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
                baseActivity.overridePendingTransition(R.anim.slide_in_from_right, 0);
            }
        });
        lyt_features_redemption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redemption history and favourites open as separate activities with the same
                // slide-in transition.
                startActivity(new Intent(baseActivity, RedemptionHistoryActivity.class));
                baseActivity.overridePendingTransition(R.anim.slide_in_from_right, 0);
            }
        });

        lyt_features_favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(baseActivity, FavoritiesActivity.class));
                baseActivity.overridePendingTransition(R.anim.slide_in_from_right, 0);
            }
        });
    }

    /**
     * Locks navigation: the dial button is hidden and the tabs and city spinner are disabled. Then
     * it shows the tier's loader and requests the home sliders for the current city and tier.
     * Navigation comes back when the loader fade-out ends or the request fails.
     */
    public void loadSliderDetails() {
        ((SliderMainActivity) baseActivity).dialCall.setVisibility(View.GONE);
        // Disables the host's tabs so the user cannot leave while the loader is up. The fade-out
        // and onFailure paths enable them again.
        TabLayoutUtils.enableTabs(((SliderMainActivity) baseActivity).tabLayout, false);
        ((SliderMainActivity) baseActivity).lytCitySpinner.setEnabled(false);
        // Clears the app cache before each load, through BaseActivity.
        BaseActivity.deleteCache(getContext());
        lytLoader.setVisibility(View.VISIBLE);
        // Tier 3 gets the gold loader animation and the other tiers the default one. The animation
        // is set as the background and then read back to start it.
        if (Integer.parseInt(((BaseActivity) baseActivity).pref.getString("memberkeyid", "0")) == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgLoader.setBackgroundResource(R.drawable.animation_drawable_gloader);
                animationDrawable = (AnimationDrawable) imgLoader.getBackground();
                animationDrawable.start();
            } else {
                imgLoader.setImageResource(R.drawable.vector_drawable_az52);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgLoader.setBackgroundResource(R.drawable.animation_drawable_loader);
                animationDrawable = (AnimationDrawable) imgLoader.getBackground();
                animationDrawable.start();
            } else {
                imgLoader.setImageResource(R.drawable.vector_drawable_az);
            }
        }
        // The city falls back from city_id to profile_city_id to "1", and the tier defaults to "1"
        // here rather than "0". For example, with no city_id, profile_city_id "5" and memberkeyid
        // "2", the query is ?city_id=5&slider_type=home&membership_id=2.
        mUrl = "https://api.app-backend.example/api/sliders" + "?city_id=" + baseActivity.pref.getString("city_id", baseActivity.pref.getString("profile_city_id", "1")) + "&slider_type=home"
                + "&membership_id=" + Integer.parseInt(((BaseActivity) baseActivity).pref.getString("memberkeyid", "1"));
        // The saved session token is sent as a Bearer authorization header; when none is saved,
        // only "Bearer " is sent.
        Call<EntrSlider> call = webService.getAllSliderDetails(mUrl, "Bearer " + baseActivity.pref.getString("user_session", ""));
        call.enqueue(new Callback<EntrSlider>() {
            @Override
            public void onResponse(final Call<EntrSlider> call, final Response<EntrSlider> response) {
                // The response can arrive after the fragment is detached; returning early avoids
                // touching views or a null context.
                if (!isAdded())
                    return;
                if (response.body() != null) {
                    entrSliderEntites = response.body();
                    if (entrSliderEntites.isStatus()) {
                        // Tiers above 3 get no featured carousel, so it and its title are hidden
                        // before the sections are read.
                        if (Integer.parseInt(((BaseActivity) baseActivity).pref.getString("memberkeyid", "0")) > 3) {
                            vp3.setVisibility(View.GONE);
                            txtbottomTitle.setVisibility(View.GONE);
                        }

                        // Each section carries a position of "top", "featured" or "bottom". Every
                        // section except an empty "bottom" one enters the else branch, fills its
                        // view and schedules a loader poll.
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            if (entrSliderEntites.getData().get(i).getPosition().equals("top") && entrSliderEntites.getData().get(i).getSlides().size() == 0) {
                                ptTopSlides = entrSliderEntites.getData().get(i).getSlides().size();
                                Log.d("Loading Retail Top", String.valueOf(ptTopSlides));
                            }
                            if (entrSliderEntites.getData().get(i).getPosition().equals("featured") && entrSliderEntites.getData().get(i).getSlides().size() == 0) {
                                ptSlidesFeatured = entrSliderEntites.getData().get(i).getSlides().size();
                                Log.d("Loading Retail Featured", String.valueOf(ptSlidesFeatured));
                            }
                            // An empty "bottom" section only records its count of 0 and schedules
                            // nothing, so vp1 keeps no adapter and the poll treats it as loaded.
                            if (entrSliderEntites.getData().get(i).getPosition().equals("bottom") && entrSliderEntites.getData().get(i).getSlides().size() == 0) {
                                ptSlidesBottom = entrSliderEntites.getData().get(i).getSlides().size();
                                Log.d("Loading Retail Bottom", String.valueOf(ptSlidesBottom));
                            } else {
                                if (entrSliderEntites.getData().get(i).getPosition().equals("top") && entrSliderEntites.getData().get(i).getSlides().size() > 0) {
                                    ptTopSlides = entrSliderEntites.getData().get(i).getSlides().size();
                                    Log.d("Loading Retail Top", String.valueOf(ptTopSlides));
                                }
                                if (entrSliderEntites.getData().get(i).getPosition().equals("featured") && entrSliderEntites.getData().get(i).getSlides().size() > 0) {
                                    ptSlidesFeatured = entrSliderEntites.getData().get(i).getSlides().size();
                                    Log.d("Loading Retail Featured", String.valueOf(ptSlidesFeatured));
                                }

                                if (entrSliderEntites.getData().get(i).getPosition().equals("bottom") && entrSliderEntites.getData().get(i).getSlides().size() > 0) {
                                    ptSlidesBottom = entrSliderEntites.getData().get(i).getSlides().size();
                                    Log.d("Loading Retail Bottom", String.valueOf(ptSlidesBottom));
                                }
                                // The body runs once per slide, and each pass builds the adapter
                                // for the whole section again. Only the section's position decides
                                // which view is filled.
                                for (int j = 0; j < entrSliderEntites.getData().get(i).getSlides().size(); j++) {
                                    if (entrSliderEntites.getData().get(i).getPosition().equals("top") && entrSliderEntites.getData().get(i).getSlides().size() > 0) {
                                        // The header adapter receives the whole response, the
                                        // section's position, type and slide count, the pager and
                                        // the session token.
                                        final PTZHeaderAdapter adapter = new PTZHeaderAdapter(getContext(), entrSliderEntites,
                                                String.valueOf(entrSliderEntites.getData().get(i).getPosition()), String.valueOf(entrSliderEntites.getData().get(i).getSliderType()),
                                                entrSliderEntites.getData().get(i).getSlides().size(), vpHeader, ((BaseActivity) getContext()).pref.getString("user_session", ""));
                                        vpHeader.setAdapter(adapter);
                                        // The dot indicator must be attached after the adapter is
                                        // set so it can read the page count.
                                        indicator.attachToPager(vpHeader);
                                    }

                                    if (entrSliderEntites.getData().get(i).getPosition().equals("featured") && entrSliderEntites.getData().get(i).getSlides().size() > 0) {
                                        vp3.setAdapter(new SnapAdapter(getContext(), entrSliderEntites, entrSliderEntites.getData().get(i).getSlides(),
                                                entrSliderEntites.getData().get(i).getSlides().size(), String.valueOf(entrSliderEntites.getData().get(i).getPosition()),
                                                String.valueOf(entrSliderEntites.getData().get(i).getSliderType()), Gravity.START, ((BaseActivity) getContext()).pref.getString("banner_tag", ""), ""));
                                        // A second adapter with the same arguments is built only
                                        // to read getItemCount(), which sets how far vp3's
                                        // auto-scroll runs.
                                        vp3Count = new SnapAdapter(getContext(), entrSliderEntites, entrSliderEntites.getData().get(i).getSlides(),
                                                entrSliderEntites.getData().get(i).getSlides().size(), String.valueOf(entrSliderEntites.getData().get(i).getPosition()),
                                                String.valueOf(entrSliderEntites.getData().get(i).getSliderType()), Gravity.START, ((BaseActivity) getContext()).pref.getString("banner_tag", ""), "").getItemCount();

                                        // The featured section's name becomes the title above vp3.
                                        txtbottomTitle.setText(entrSliderEntites.getData().get(i).getName());
                                    }

                                    if (entrSliderEntites.getData().get(i).getPosition().equals("bottom") && entrSliderEntites.getData().get(i).getSlides().size() > 0) {
                                        vp1.setAdapter(new SnapAdapter(getContext(), entrSliderEntites, entrSliderEntites.getData().get(i).getSlides(),
                                                entrSliderEntites.getData().get(i).getSlides().size(), String.valueOf(entrSliderEntites.getData().get(i).getPosition()),
                                                String.valueOf(entrSliderEntites.getData().get(i).getSliderType()), Gravity.START, ((BaseActivity) getContext()).pref.getString("banner_tag", ""), ""));
                                        // vp1Count comes from the item count of an identically
                                        // built adapter, as vp3Count does.
                                        vp1Count = new SnapAdapter(getContext(), entrSliderEntites, entrSliderEntites.getData().get(i).getSlides(),
                                                entrSliderEntites.getData().get(i).getSlides().size(), String.valueOf(entrSliderEntites.getData().get(i).getPosition()),
                                                String.valueOf(entrSliderEntites.getData().get(i).getSliderType()), Gravity.START, ((BaseActivity) getContext()).pref.getString("banner_tag", ""), "").getItemCount();
                                        // The bottom section's name becomes the heading above vp1.
                                        txt_trending.setText(entrSliderEntites.getData().get(i).getName());
                                    }
                                }
                                // Each section that reaches here stops the poll posted before it
                                // and gets a fresh Handler in place of the one from onViewCreated.
                                // The poll is first posted 2 s later.
                                timer.removeCallbacks(taskRunnable);
                                timer = new Handler();
                                taskRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Polls every 2 s until the header pager and the bottom
                                        // carousel both report loaded, then fades the loader out
                                        // over 500 ms. A pager or carousel without slides has no
                                        // adapter and counts as loaded.
                                        if ((vpHeader.getAdapter() == null || ((PTZHeaderAdapter) vpHeader.getAdapter()).isHeaderLoaded()) && (vp1.getAdapter() == null || ((SnapAdapter) vp1.getAdapter()).isSliderLoaded())) {
                                            // Set on each success, because fadeOut is shared
                                            // across polls.
                                            fadeOut.setDuration(500);

                                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {

                                                    // animationDrawable is null-checked because this can
                                                    // run when no animation was started.
                                                    if (animationDrawable != null)
                                                        animationDrawable.stop();
                                                    lytLoader.setVisibility(View.GONE);
                                                    ((SliderMainActivity) baseActivity).dialCall.setVisibility(View.VISIBLE);
                                                    TabLayoutUtils.enableTabs(((SliderMainActivity) baseActivity).tabLayout, true);
                                                    ((SliderMainActivity) baseActivity).lytCitySpinner.setEnabled(true);
                                                    // Enables typing in the search field only now that
                                                    // loading has finished.
                                                    editSearchQuery.setFocusableInTouchMode(true);
                                                    // Popup logic: if skip_tag_fusion is not yet "1",
                                                    // this load only sets it, so the first eligible load
                                                    // after that flag is cleared never shows the popup.
                                                    // Later loads show it only when nexttimeUpdate is
                                                    // true and the pop key equals "4", passing the
                                                    // lowercased banner tag.
                                                    if (baseActivity.pref.getString("skip_tag_fusion", "0").equals("1")) {
                                                        if (baseActivity.pref.getBoolean("nexttimeUpdate", true)) {
                                                            if (baseActivity.pref.getString(AppConstants.key_pop_fusion, "0").equals("4")) {
                                                                baseActivity.InPopShow(String.valueOf(baseActivity.pref.getString("banner_tag", "")).toLowerCase());
                                                                Log.d("aaaaa", "ok");
                                                            }
                                                            Log.d("aaaaa", " no ok");

                                                        } else
                                                            Log.d("aaaaa", "out");
                                                    } else baseActivity.pref.edit().putString("skip_tag_fusion", "1").apply();
                                                    // Auto-scroll starts only when both carousels have
                                                    // more than one item. For example, vp1Count 5 and
                                                    // vp3Count 1 starts nothing here.
                                                    if (vp1Count > 1 && vp3Count > 1) {
                                                        // Removes any earlier chain so repeated fade-outs do
                                                        // not leave two chains ticking together.
                                                        vp1SliderHandler.removeCallbacks(vp1SliderTaskRunnable);
                                                        vp1SliderTaskRunnable = new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                // The handler runs on the main thread, where
                                                                // runOnUiThread executes at once, so the cursor has
                                                                // already moved before the wrap check below. With
                                                                // vp1Count 3, ticks scroll to 0, 1, 2 and then 0
                                                                // again.
                                                                if (vp1Cursor < vp1Count) {
                                                                    if (getActivity() == null)
                                                                        return;
                                                                    else if (getActivity() != null) {
                                                                        getActivity().runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                vp1.scrollToPosition(vp1Cursor);
                                                                                vp1Cursor++;
                                                                            }
                                                                        });
                                                                    }

                                                                }

                                                                if (vp1Cursor >= vp1Count) {
                                                                    vp1Cursor = 0;
                                                                }

                                                                if (vp3Cursor < vp3Count) {
                                                                    if (getActivity() == null)
                                                                        return;
                                                                    else if (getActivity() != null) {
                                                                        getActivity().runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                vp3.scrollToPosition(vp3Cursor);
                                                                                vp3Cursor++;
                                                                            }
                                                                        });


                                                                    }

                                                                }

                                                                if (vp3Cursor >= vp3Count) {
                                                                    vp3Cursor = 0;
                                                                }
                                                                // After the first tick, the chain reposts itself
                                                                // every 10 s until it is removed.
                                                                vp1SliderHandler.postDelayed(vp1SliderTaskRunnable, 10000);
                                                            }
                                                        };

                                                        // The first combined tick comes 6.5 s after the
                                                        // loader disappears.
                                                        vp1SliderHandler.postDelayed(vp1SliderTaskRunnable, 6500);
                                                    } else if (vp1Count <= 1 || vp3Count <= 1) {
                                                        // With one carousel at 1 item or fewer, any earlier
                                                        // combined chain is removed and neither carousel
                                                        // auto-scrolls from here.
                                                        vp1SliderHandler.removeCallbacks(vp1SliderTaskRunnable);
                                                    }
                                                    // Scrolls back to the top after the loader goes, in
                                                    // case layout changes while loading moved the scroll
                                                    // position.
                                                    viewPullToZoom.getPullRootView().fullScroll(ScrollView.FOCUS_UP);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {
                                                }
                                            });
                                            // The listener above does all the follow-up work when
                                            // this 500 ms fade ends.
                                            lytLoader.startAnimation(fadeOut);

                                        } else {
                                            // Not yet loaded: the same runnable is posted again in
                                            // 2 s on the current timer.
                                            timer.postDelayed(this, 2000);
                                        }
                                    }
                                };
                                // The first check runs 2 s after the section is handled.
                                timer.postDelayed(taskRunnable, 2000);
                            }
                        }
                    }
                } else {
                    // A null body means an error status; the error JSON is parsed with Gson into
                    // EntrError.
                    Gson gson = new Gson();
                    try {
                        // Any poll from an earlier load is removed before the error is shown.
                        timer.removeCallbacks(taskRunnable);
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            // The server's message is shown only when the parsed error reports
                            // status false.
                            Toast.makeText(getActivity(), "" + entrError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrSlider> call, Throwable t) {
                // A failure takes the loader down and gives back the tabs and the city spinner, so
                // a city pick can load again.
                t.printStackTrace();
                // printStackTrace runs even after detach; the view work below needs the fragment
                // attached.
                if (!isAdded())
                    return;
                lytLoader.setVisibility(View.GONE);
                ((SliderMainActivity) baseActivity).dialCall.setVisibility(View.VISIBLE);
                TabLayoutUtils.enableTabs(((SliderMainActivity) baseActivity).tabLayout, true);
                ((SliderMainActivity) baseActivity).lytCitySpinner.setEnabled(true);
                // Failure of any kind is reported to the user as a connection problem.
                connectionDetector.showAlertDialog(baseActivity, "Internet Connection", "Internet Connection is disable", false);
            }
        });
    }

    /**
     * Converts density-independent pixels with the screen's display metrics and truncates. For
     * example, 16 dp at density 2.0 gives 32 px, and 10.5 dp at density 1.5 gives 15.75, which
     * becomes 15.
     */
    public static int dipToPixels(Context context, float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }


    /**
     * Requests the category list with the session token and, on a true status, fills the 4-column
     * icon grid. frame and the saved WhatsApp link are passed through to the adapter.
     */
    public void loadCategorys(final String frame) {
        Call<EntrCategorysData> call = webService.getCategorys("https://api.app-backend.example/api/categories", "Bearer " + baseActivity.pref.getString("user_session", ""));
        call.enqueue(new Callback<EntrCategorysData>() {
            @Override
            public void onResponse(final Call<EntrCategorysData> call, final Response<EntrCategorysData> response) {
                // Same detach guard as the slider response, since this callback uses getContext
                // and the grid.
                if (!isAdded())
                    return;
                if (response.body() != null) {
                    entrCategorysData = response.body();
                    if (entrCategorysData.isStatus()) {
                        mSnapCategoryIconAdapter = new SnapCategoryIconAdapter(getContext(), entrCategorysData.getData(), frame, baseActivity.pref.getString("whatsapp_link", ""));
                        categoryIcon.setAdapter(mSnapCategoryIconAdapter);
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        // The error body is parsed with Gson; a failure to read it is only logged.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            Toast.makeText(getContext(), "" + entrError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrCategorysData> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Requests the offer list and saves, under "fusionID", the id of the offer whose name equals
     * the lowercased banner tag.
     */
    public void checkOffers() {
        Call<EntrCategorysData> call = webService.getOffers("https://api.app-backend.example/api/offers", "Bearer " + baseActivity.pref.getString("user_session", ""));
        call.enqueue(new Callback<EntrCategorysData>() {
            @Override
            public void onResponse(final Call<EntrCategorysData> call, final Response<EntrCategorysData> response) {
                if (response.body() != null) {
                    entrOffersData = response.body();
                    if (entrOffersData.isStatus()) {
                        for (int i = 0; i < entrOffersData.getData().size(); i++) {
                            // The banner tag defaults to "fusion" here but to "" elsewhere in this
                            // class. The comparison is case-sensitive on the offer name, and when
                            // several offers match, the last one's id is kept.
                            if (entrOffersData.getData().get(i).getName().equals(baseActivity.pref.getString("banner_tag", "fusion").toLowerCase())) {
                                baseActivity.pref.edit().putString("fusionID", String.valueOf(entrOffersData.getData().get(i).getId())).apply();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrCategorysData> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * Inflates one icon-and-name cell, loads the image URL into the drawee view and appends the
     * cell to the icon row. Each call adds a new cell and none are removed.
     */
    private void categoryIcon(String URLS, String names_string) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View customView = layoutInflater.inflate(R.layout.layout_ptz_categorys, null, false);
        SimpleDraweeView simpleDraweeView = customView.findViewById(R.id.ic_Url);
        CustomTextView categoriesName = (CustomTextView) customView.findViewById(R.id.ic_name);
        simpleDraweeView.setImageURI(Uri.parse(URLS));
        categoriesName.setText(names_string);
        lytCategoryIcons.addView(customView);
    }

    @Override
    public void onDestroyView() {
        // Stops the fade and removes the pending poll and carousel ticks before the view goes, so
        // none of them touch destroyed views afterwards.
        fadeOut.cancel();
        // timer is null-checked because it is first created in onViewCreated.
        if (timer != null)
            timer.removeCallbacks(taskRunnable);

        vp1SliderHandler.removeCallbacks(vp1SliderTaskRunnable);
        vp3SliderHandler.removeCallbacks(vp3SliderTaskRunnable);

        super.onDestroyView();
    }

    /**
     * Starts an auto-scroll loop for vp1 alone: the first tick after 6.5 s, then every 10 s.
     * Callers must first remove the previous vp1SliderTaskRunnable, as the drag listener does, or
     * two chains will tick. With 1 item or fewer nothing is posted.
     */
    public void vp1SliderLoop() {
        if (vp1Count > 1) {
            vp1SliderTaskRunnable = new Runnable() {
                @Override
                public void run() {


                    // Scrolls to the cursor and advances it. For example, after a drag leaves the
                    // cursor at 3 with vp1Count 4, the next tick shows item 3 and the cursor wraps
                    // to 0.
                    if (vp1Cursor < vp1Count) {
                        if (getActivity() == null)
                            return;
                        else if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vp1.scrollToPosition(vp1Cursor);
                                    vp1Cursor++;
                                }
                            });
                        }

                    }

                    if (vp1Cursor >= vp1Count) {
                        vp1Cursor = 0;
                    }

                    // Reposts itself, so the loop keeps running until its runnable is removed.
                    vp1SliderHandler.postDelayed(vp1SliderTaskRunnable, 10000);
                }
            };
            vp1SliderHandler.postDelayed(vp1SliderTaskRunnable, 6500);
        } else
            vp1SliderHandler.removeCallbacks(vp1SliderTaskRunnable);
    }


    /**
     * Same loop as vp1SliderLoop, for the featured carousel with its own handler, cursor and
     * count.
     */
    public void vp3SliderLoop() {
        if (vp3Count > 1) {
            vp3SliderTaskRunnable = new Runnable() {
                @Override
                public void run() {

                    if (vp3Cursor < vp3Count) {
                        if (getActivity() == null)
                            return;
                        else if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vp3.scrollToPosition(vp3Cursor);
                                    vp3Cursor++;
                                }
                            });
                        }


                    }

                    if (vp3Cursor >= vp3Count) {
                        vp3Cursor = 0;
                    }

                    vp3SliderHandler.postDelayed(vp3SliderTaskRunnable, 10000);
                }
            };
            // Like vp1, the first tick waits 6.5 s after a drag.
            vp3SliderHandler.postDelayed(vp3SliderTaskRunnable, 6500);
        } else vp3SliderHandler.removeCallbacks(vp3SliderTaskRunnable);
    }

    /**
     * Returns the typed text, or an empty string when the field is missing or empty, so callers
     * never get null.
     */
    public String getSearchQuery() {
        String searchQuery = "";
        if (editSearchQuery != null && editSearchQuery.getText().length() > 0) {
            searchQuery = editSearchQuery.getText().toString();
        }
        return searchQuery;
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    private void explors() {
        // The two arrays are parallel: the icon at each index belongs to the name at the same
        // index, so entries must be added or removed in both, in the same order.
        int[] iconId = {R.drawable.ic_explor_corporate, R.drawable.ic_explor_social_vouch,
                R.drawable.ic_explor_partnership, R.drawable.ic_explor_connect,
                R.drawable.ic_explor_family, R.drawable.ic_explor_rulesofuse};
        String[] names = {"Vouch Corporate", "Vouch Social", "Partnership", "Connect with us",
                "Family Account", "Rules of Use"};
        // The six fixed entries fill the 3-column grid as two rows of three.
        SnapExplorAdapter ad = new SnapExplorAdapter(baseActivity, iconId, names);
        vpExplor.setAdapter(ad);
    }
}
