/*
 * Shows one vendor's vouchers in a pull-to-zoom list under a header with logo, locality and call,
 * share, ping, reimburse and swap controls, and turns taps on vouchers into the matching action.
 * Vendor details arrive as a CompanyDetails parcel in the fragment arguments and are replaced by
 * later network refreshes; updateData and loadSPOffers rebuild the OfferListAdapter from whatever
 * details are current, while CheckPoints asks for the member session and shows only the actions
 * the member's points cover. The header buttons set one of three mode flags, and onItemClick reads
 * those flags to open a reimburse, ping or swap dialog or, with no mode set, a redeem or purchase
 * path. Network results come back through Retrofit callbacks that show dialogs and reload the
 * vendor, and a local "cartShopping" broadcast after checkout triggers refreshSPOffers.
 */
package com.fenradex.vouch365.Fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.fenradex.vouch365.Adapters.OfferListAdapter;
import com.fenradex.vouch365.BaseActivity;
import com.fenradex.vouch365.CartActivity;
import com.fenradex.vouch365.Common.BrandDialog;
import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Common.WebServiceFactory;
import com.fenradex.vouch365.Common.WebServiceFactoryEP;
import com.fenradex.vouch365.DialogFragments.BranchSelectionDialog;
import com.fenradex.vouch365.Interfaces.PassListener;
import com.fenradex.vouch365.Interfaces.WebService;
import com.fenradex.vouch365.Model.CompanyDetails;
import com.fenradex.vouch365.Model.EntrCitiesData;
import com.fenradex.vouch365.Model.EntrEasypayData;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrSessionData;
import com.fenradex.vouch365.Model.EntrUserData;
import com.fenradex.vouch365.Model.EntrVoucherID;
import com.fenradex.vouch365.R;
import com.fenradex.vouch365.ServiceProviderActivity;
import com.fenradex.vouch365.SwapActivity;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for taps on list rows through onItemClick and for taps on the six category buttons of
 * the swap dialog through onClick, since onItemClick registers this fragment as the click listener
 * for those buttons.
 */
public class SPOffersFragment extends BaseFragmentExtension implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back;
     * the details parcel uses the literal key "companyDataDetails" in both places instead of a
     * constant.
     */
    private static final String URL = "url";
    private static final String SP_ID = "spID";
    private static final String TAB_NAME = "tabName";
    /**
     * These public static views are overwritten on every plain row tap and every swap dialog, so
     * they refer to the most recently tapped row or the most recent swap dialog and are shared by
     * every instance of this fragment.
     */
    public static LinearLayout laywatchAD;
    public static SimpleDraweeView spcimage;
    public static CustomTextView spcname, spcDatestamp;
    public static TextView validate;
    public static ImageView stSwapArrow;
    public static RelativeLayout spcontainer;
    public static CustomTextView txtvswap;
    /**
     * Passed as the parent when the header layout is inflated; with a null parent and attachToRoot
     * false the header is returned detached, ready to be handed to the pull-to-zoom list as its
     * zoom view.
     */
    private final ViewGroup rootParent = null;
    public WebService eWebService;
    public BranchSelectionDialog.BranchSelectionListener mBranchSelectionListener;
    /**
     * Set on each row tap in onItemClick and read later by dialog button callbacks, so a callback
     * always acts on the voucher tapped last, even if the dialog that holds it was opened earlier.
     */
    public static CompanyDetails.Data.Vouchers.VoucherData selectedVoucher;
    private ArrayList<EntrCitiesData.Data> citiesDataArrayList = new ArrayList<>();
    private EntrCitiesData entrCitiesData;
    private CoordinatorLayout coordinatorLayout;
    private PullToZoomListViewEx listPullToZoom;
    private ListView lstSPOffers;
    private SimpleDraweeView imgSPLogo, imgSPHeader;
    private boolean isPremium;
    private ImageView btnHeaderCall, btnHeaderPing, btnHeaderReImb, btnHeaderShare, iconArrowRight, iconMapPin, headerZoom;
    private ImageView vouchIcon;

    private TextView txtSPLocation, txtOfferListTitle, txt_info, txtSwap;
    private RelativeLayout lytSPLocation, mrelativeLayout, lytSwap;

    private String mUrl;
    private String tabName;
    private OfferListAdapter offerListAdapter;

    private String spID;

    private double pingsAvailable, vouchReImbAvailable;
    private Handler timer;
    private Runnable taskRunnable;
    private Toast toastobject;

    private BrandDialog brandDialog;
    private EntrSessionData entrSessionData;
    private EntrError entrError;

    /**
     * Selection modes set by the ping, reimburse and swap header controls. Each handler sets
     * exactly one to true and the others to false, and every Cancel action clears all three;
     * onItemClick tests them in the order reimburse, ping, swap.
     */
    private boolean isVouchReImb = false;
    private boolean isVouchPing = false;
    private boolean isSwap = false;
    private LinearLayout mainContainer;
    private ImageButton btnFood, btnSaloon, btnLeisure, btnHealthCare, btnServices, btnTravel;
    private CustomTextView cityName;
    private LinearLayout lytCityName;
    private Snackbar mSnackbar;

    private ImageLoader imageLoader;
    private EntrUserData entrUserData;

    private EntrVoucherID entrVoucherID;

    private EntrEasypayData entrEasypayData;

    private CompanyDetails mCompanyDataDetails;

    private String frEmail;

    /**
     * Reacts to the "cartShopping" local broadcast. Exactly one of three extras decides the
     * message: "vtype-reimburse", "vtype-MA" or "vtype-CC", checked in that order. Each recognised
     * case shows a confirmation, adding the order id (and, for the last case, a message extra)
     * when present, and then reloads the vendor through refreshSPOffers using the spID this
     * fragment already holds. An intent with none of the expected values is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String rVoucher = intent.getStringExtra("vtype-reimburse");
                String rEasy = intent.getStringExtra("vtype-MA");
                String rForee = intent.getStringExtra("vtype-CC");
                if ("ReimburseVoucher".equals(rVoucher)) {
                    baseActivity.AlertMessgeBox("Reimburse Voucher add successfully", false);
                    refreshSPOffers(spID);
                } else if ("EasyPay".equals(rEasy)) {
                    String orderId = intent.getStringExtra("vtype-MA-OrderId");
                    baseActivity.AlertMessgeBox("Order ID :" + orderId + "\n Voucher add successfully", false);
                    refreshSPOffers(spID);
                } else if ("ForeePay".equals(rForee)) {
                    String frOrderId = intent.getStringExtra("vtype-CC-OrderId");
                    String foreeMsg = intent.getStringExtra("vtype-CC-messge");
                    baseActivity.AlertMessgeBox("Order ID :" + frOrderId + "\n Message :" + foreeMsg + "\n Voucher add successfully", false);
                    refreshSPOffers(spID);
                }
            }
        }
    };

    /**
     * Packs url, spID, tabName and the vendor details into the argument bundle, so the fragment
     * can be recreated by the framework and still find its data in onCreate.
     */
    public static SPOffersFragment newInstance(String url,CompanyDetails detail, String spID, String tabName) {
        SPOffersFragment spOffersFragment = new SPOffersFragment();

        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(SP_ID, spID);
        args.putString(TAB_NAME, tabName);
        args.putParcelable("companyDataDetails",detail);
        spOffersFragment.setArguments(args);
        ((BaseFragmentExtension) spOffersFragment).mUrl = url;

        return spOffersFragment;
    }

    /**
     * Restores the four values that newInstance stored. Without arguments all of them stay null,
     * and later steps such as onViewCreated and onItemClick read mCompanyDataDetails and spID
     * without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUrl = getArguments().getString(URL);
            spID = getArguments().getString(SP_ID);
            tabName = getArguments().getString(TAB_NAME);
            mCompanyDataDetails = getArguments().getParcelable("companyDataDetails");
        }
    }

    /**
     * Inflates the fragment layout, then inflates the vendor header separately and installs it as
     * the zoom view of the pull-to-zoom list, with no additional header view. The header's widgets
     * are looked up here because later methods and click handlers all work on these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_sp_offers_main, container, false);

        listPullToZoom = (PullToZoomListViewEx) myView.findViewById(R.id.listPullToZoom);

        View contentView = inflater.inflate(R.layout.layout_sp_offers_header, rootParent, false);

        imgSPHeader = (SimpleDraweeView) contentView.findViewById(R.id.imgSPHeader);
        mrelativeLayout = (RelativeLayout) contentView.findViewById(R.id.mrelativeLayout);
        imgSPLogo = (SimpleDraweeView) contentView.findViewById(R.id.imgSPLogo);
        btnHeaderCall = (ImageView) contentView.findViewById(R.id.btnHeaderCall);
        btnHeaderPing = (ImageView) contentView.findViewById(R.id.btnHeaderPing);
        btnHeaderReImb = (ImageView) contentView.findViewById(R.id.btnHeaderReImb);
        btnHeaderShare = (ImageView) contentView.findViewById(R.id.btnHeaderShare);
        iconArrowRight = (ImageView) contentView.findViewById(R.id.arrow);
        iconMapPin = (ImageView) contentView.findViewById(R.id.iconMapPin);
        lytSPLocation = (RelativeLayout) contentView.findViewById(R.id.lytSPLocation);
        txtSPLocation = (TextView) contentView.findViewById(R.id.txtSPLocation);
        txtOfferListTitle = (TextView) contentView.findViewById(R.id.txtOfferListTitle);
        txt_info = (TextView) contentView.findViewById(R.id.txt_info);
        lytSwap = (RelativeLayout) contentView.findViewById(R.id.lytSwap);
        txtSwap = (TextView) contentView.findViewById(R.id.txtSwap);
        listPullToZoom.setHeaderView(null);
        listPullToZoom.setZoomView(contentView);


        // A "GOLD" banner_tag switches the header to the GOLD styling: black backgrounds, icons
        // tinted with gold_text, and the same literal text colour that every other GOLD branch in
        // this class uses. Any other tag keeps the layout's own colours.
        if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
            mrelativeLayout.setBackgroundResource(R.color.black);
            lytSPLocation.setBackgroundResource(R.color.black);
            iconMapPin.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
            iconArrowRight.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
            btnHeaderCall.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
            btnHeaderPing.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
            btnHeaderReImb.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
            btnHeaderShare.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
            lytSwap.setBackgroundResource(R.color.gold_tabbar_tranform);
            txtSwap.setTextColor(Color.parseColor("#C59508"));
            txtSwap.setBackgroundResource(R.color.gold_tabbar_tranform);
            txtSPLocation.setTextColor(Color.parseColor("#C59508"));
            txt_info.setTextColor(Color.parseColor("#C59508"));
            txtOfferListTitle.setTextColor(Color.parseColor("#C59508"));
            listPullToZoom.setBackgroundResource(R.color.black);
        }
        return myView;
    }

    /**
     * Fetches the member session and uses it to set the visibility of the ping, reimburse and swap
     * controls. The request runs asynchronously, so the controls keep their current state until
     * the response arrives; a network failure only prints the stack trace and leaves them as they
     * are.
     */
    public void CheckPoints() {
        Call<EntrSessionData> callback = baseActivity.mWebService.getSession("https://api.offers.example/api/user",
                "Bearer " + (baseActivity.pref.getString("user_session", "")));
        callback.enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                Gson gson;
                if (response.body() != null) {
                    entrSessionData = response.body();

                    if (entrSessionData.isStatus()) {
                        // The available points and the three prices come from the session; each
                        // value passes through String.valueOf before parseDouble, which accepts
                        // whatever type the model holds as long as its text is numeric.
                        double a_vpoints = Double.parseDouble(String.valueOf(entrSessionData.getData().getA_vpoints()));
                        double mPingPrice = Double.parseDouble(String.valueOf(entrSessionData.getData().getAppConstants().getPing_price()));
                        double reimbPoints = Double.parseDouble(String.valueOf(entrSessionData.getData().getA_vpoints()));
                        double reimbPrice = Double.parseDouble(String.valueOf(entrSessionData.getData().getAppConstants().getReimb_price()));
                        double swap_Points = Double.parseDouble(String.valueOf(entrSessionData.getData().getA_vpoints()));
                        double swapPrice = Double.parseDouble(String.valueOf(entrSessionData.getData().getAppConstants().getSwap_price()));
                        // A "FUSION" banner_tag hides all three actions whatever the points are.
                        // Otherwise each action is shown only when the points reach its price,
                        // with equality counting; for example 50 points with a ping price of 20, a
                        // reimburse price of 100 and a swap price of 40 shows ping and swap and
                        // hides reimburse.
                        if(baseActivity.pref.getString("banner_tag", "").equals("FUSION")){
                            btnHeaderPing.setVisibility(View.GONE);
                            btnHeaderReImb.setVisibility(View.GONE);
                            lytSwap.setVisibility(View.GONE);
                            txtSwap.setVisibility(View.GONE);
                        }else {
                            if (a_vpoints >= mPingPrice) {
                                btnHeaderPing.setVisibility(View.VISIBLE);
                            } else {
                                btnHeaderPing.setVisibility(View.GONE);
                            }
                            if (reimbPoints >= reimbPrice) {
                                // Reimburse also needs a memberkeyid of at least 3 (the preference
                                // defaults to "1", which fails this test). A non-numeric stored
                                // value makes parseInt throw.
                                if (Integer.parseInt(((BaseActivity) baseActivity).pref.getString("memberkeyid", "1")) >= 3) {
                                    btnHeaderReImb.setVisibility(View.VISIBLE);
                                } else {
                                    btnHeaderReImb.setVisibility(View.GONE);
                                }
                            } else {
                                btnHeaderReImb.setVisibility(View.GONE);
                            }

                            if (swap_Points >= swapPrice) {
                                lytSwap.setVisibility(View.VISIBLE);
                                txtSwap.setVisibility(View.VISIBLE);
                            } else {
                                lytSwap.setVisibility(View.GONE);
                                txtSwap.setVisibility(View.GONE);
                            }
                        }

                    }

                } else {
                    // An error body whose status is false hides all three actions. If reading or
                    // parsing the error body fails, the exception is printed and visibility is
                    // left unchanged.
                    gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError != null && !entrError.isStatus()) {
                            btnHeaderPing.setVisibility(View.GONE);
                            btnHeaderReImb.setVisibility(View.GONE);
                            lytSwap.setVisibility(View.GONE);
                            txtSwap.setVisibility(View.GONE);
                        }
                    } catch (IOException | JsonSyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Connects the header controls to their handlers, sets the list title and the branch picker,
     * sizes the zoom header from the screen width, and finally calls updateData to fill the header
     * and build the list.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy. A rebuilt view drops the
        // earlier registration first, so each broadcast is handled once.
        LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(mMessageReceiver, new IntentFilter("cartShopping"));

        // Hides the FUSION-restricted controls immediately, so they never show while the
        // asynchronous CheckPoints call from loadSPOffers is still running.
        if(baseActivity.pref.getString("banner_tag", "").equals("FUSION")){
            btnHeaderPing.setVisibility(View.GONE);
            btnHeaderReImb.setVisibility(View.GONE);
            lytSwap.setVisibility(View.GONE);
            txtSwap.setVisibility(View.GONE);
        }

        lstSPOffers = (ListView) view.findViewById(R.id.lstSPOffers);


        // Before offering to call, this leaves adapter multi-select mode and clears every
        // selection mode, dismissing the mode snackbar when it is showing. mSnackbar is created
        // only by the ping, reimburse and swap handlers, so those dismiss calls rely on one of
        // them having run first.
        btnHeaderCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (offerListAdapter.isMultiSelect) {
                    offerListAdapter.toggleMultiSelect();
                    if (mSnackbar.isShown()) {
                        mSnackbar.dismiss();
                    }
                }
                if (isVouchReImb) {
                    isVouchReImb = false;
                    if (mSnackbar.isShown()) {
                        mSnackbar.dismiss();
                    }
                }
                if (isVouchReImb || isVouchPing || isSwap) {
                    isVouchPing = false;
                    isVouchReImb = false;
                    isSwap = false;

                    if (mSnackbar.isShown()) {
                        mSnackbar.dismiss();
                    }
                }
                // The swap dialog layout is reused here as a two-button prompt: Cancel dismisses
                // it, and Call dismisses it and opens the dialer. It is not cancelable, so one of
                // the two buttons must be used to close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialog_view = inflater.inflate(R.layout.dialog_swap, null);
                LinearLayout lyrSwapMsg = (LinearLayout) dialog_view.findViewById(R.id.lyrswapMsg);
                CustomTextView txtswapdesc = (CustomTextView) dialog_view.findViewById(R.id.txtswapdesc);
                CustomTextView btnswapno = (CustomTextView) dialog_view.findViewById(R.id.btnswapno);
                CustomTextView btnswapyes = (CustomTextView) dialog_view.findViewById(R.id.btnswapyes);
                CustomTextView title = (CustomTextView) dialog_view.findViewById(R.id.txtswap_title);
                LinearLayout mainContainer = (LinearLayout) dialog_view.findViewById(R.id.mainContainer);
                lyrSwapMsg.setVisibility(View.VISIBLE);
                btnswapno.setVisibility(View.VISIBLE);
                btnswapno.setText("Cancel");
                btnswapyes.setText("Call");
                builder.setView(dialog_view);
                final AlertDialog alertbox = builder.create();
                if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
                    lyrSwapMsg.setBackgroundResource(R.color.gold_tabbar_tranform);
                    mainContainer.setBackgroundResource(R.color.gold_tabbar_tranform);
                    title.setTextColor(Color.parseColor("#C59508"));
                    txtswapdesc.setTextColor(Color.parseColor("#C59508"));
                    btnswapyes.setTextColor(Color.parseColor("#C59508"));
                    btnswapno.setTextColor(Color.parseColor("#C59508"));
                } else {
                    lyrSwapMsg.setBackgroundResource(R.color.white);
                }
                if (lyrSwapMsg.getVisibility() == View.VISIBLE) {
                    title.setText("Contact Number");
                    // getPhone may hold several numbers separated by commas, and only the first
                    // one is shown and dialled; for example "A,B" gives "A", and a value without a
                    // comma is used whole.
                    txtswapdesc.setText("Call " + mCompanyDataDetails.getData().getName() + "?\n" + mCompanyDataDetails.getData().getPhone().split(",")[0]);
                    btnswapyes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertbox.dismiss();
                            // ACTION_DIAL opens the dialer with the number filled in and waits for
                            // the user, so no call-phone permission is required.
                            Intent dial = new Intent();
                            dial.setAction(Intent.ACTION_DIAL);
                            dial.setData(Uri.parse("tel:" + mCompanyDataDetails.getData().getPhone().split(",")[0]));
                            getContext().startActivity(dial);
                        }
                    });
                    btnswapno.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertbox.dismiss();
                        }
                    });

                    alertbox.show();
                }
            }
        });

        // Shares a plain-text invitation through ACTION_SEND after clearing any selection mode.
        // The link in the text is built from the vendor's city name and its name with spaces
        // replaced by underscores, so "Blue Cafe" becomes "Blue_Cafe".
        btnHeaderShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVouchReImb || isVouchPing || isSwap) {
                    isVouchPing = false;
                    isVouchReImb = false;
                    isSwap = false;

                    if (mSnackbar.isShown()) {
                        mSnackbar.dismiss();
                    }
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Fancy going to " + mCompanyDataDetails.getData().getName() + " today? https://www.offers.example/outlets/" + mCompanyDataDetails.getData().getCity().getName() + "/" + mCompanyDataDetails.getData().getName().replace(" ", "_"));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        // Enters ping mode: an indefinite snackbar stays on screen until its Cancel action, or
        // another header control, dismisses it, and while it is there the next row tap opens the
        // ping dialog in onItemClick.
        btnHeaderPing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //PING
                mSnackbar = Snackbar
                        .make(mrelativeLayout, "Select vouchers to ping. ", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isVouchReImb = false;
                                isVouchPing = false;
                                isSwap = false;
                                mSnackbar.dismiss();
                            }
                        });

                View snackbarView = mSnackbar.getView();

                // Gives the snackbar view full width with zero margins, using RelativeLayout
                // params because mrelativeLayout is the view it is made against.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);

                snackbarView.setLayoutParams(params);
                mSnackbar.show();
                // Only the ping flag is left set, so onItemClick cannot fall into the reimburse or
                // swap branch, which it checks first.
                isVouchReImb = false;
                isSwap = false;
                isVouchPing = true;
                // Leaves multi-select mode and redraws the rows, so the list shows the normal
                // single-tap state while a selection mode is active.
                if (offerListAdapter.isMultiSelect) {
                    offerListAdapter.isMultiSelect = false;
                    offerListAdapter.notifyDataSetChanged();
                }
            }
        });

        // Enters reimburse mode in the same way as ping mode; the next row tap goes to the
        // reimburse confirmation in onItemClick.
        btnHeaderReImb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Re-Imbursement
                mSnackbar = Snackbar
                        .make(mrelativeLayout, "Select a voucher to reimburse.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isVouchReImb = false;
                                isVouchPing = false;
                                isSwap = false;
                                mSnackbar.dismiss();
                            }
                        });

                View snackbarView = mSnackbar.getView();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);

                snackbarView.setLayoutParams(params);
                mSnackbar.show();
                isVouchReImb = true;
                isVouchPing = false;
                isSwap = false;
                if (offerListAdapter.isMultiSelect) {
                    offerListAdapter.isMultiSelect = false;
                    offerListAdapter.notifyDataSetChanged();
                }
            }
        });


        // Enters swap mode. The ping and reimburse flags are cleared before the snackbar is built
        // as well as after it is shown, so the final state always has swap alone set.
        txtSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Swap Voucher
                isVouchPing = false;
                isVouchReImb = false;

                mSnackbar = Snackbar
                        .make(mrelativeLayout, "Select a voucher to Swap.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isVouchReImb = false;
                                isVouchPing = false;
                                isSwap = false;
                                mSnackbar.dismiss();
                            }
                        });

                View snackbarView = mSnackbar.getView();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);

                snackbarView.setLayoutParams(params);
                mSnackbar.show();
                isSwap = true;
                isVouchReImb = false;
                isVouchPing = false;
                if (offerListAdapter.isMultiSelect) {
                    offerListAdapter.isMultiSelect = false;
                    offerListAdapter.notifyDataSetChanged();
                }
            }
        });

        // Title text is the city preference (falling back to profile_city_name, then "karachi"),
        // the banner tag and the newYear preference, joined by single spaces; for city "Lahore",
        // tag "GOLD" and an empty newYear this gives "Lahore GOLD " with a trailing space.
        txtOfferListTitle.setText(baseActivity.pref.getString("city", (baseActivity.pref.getString("profile_city_name", "karachi")))
                + " " + ((ServiceProviderActivity) getActivity()).pref.getString("banner_tag", "")
                + " " + baseActivity.pref.getString("newYear", ""));

        // Vendors with more than one location get the arrow and a branch picker on the location
        // row; a selected branch is forwarded to the host activity's listener taken in onAttach.
        // With one location, or none, the arrow is hidden and the row has no click handler.
        if (mCompanyDataDetails.getData().getLocations().size() > 1) {
            iconArrowRight.setVisibility(View.VISIBLE);
            lytSPLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BranchSelectionDialog localBranchSelectionDialog = BranchSelectionDialog.newInstance(mCompanyDataDetails.getData().getName(), mCompanyDataDetails.getData().getLocations());
                    localBranchSelectionDialog.mBranchSelectionListener = new BranchSelectionDialog.BranchSelectionListener() {
                        @Override
                        public void onBranchSelected(CompanyDetails.Data.Locations location) {
                            mBranchSelectionListener.onBranchSelected(location);
                        }
                    };
                    localBranchSelectionDialog.show(getActivity().getFragmentManager(), "dialog");

                }
            });

            // Besides the click handler, the branch picker is also shown once right away when the
            // view is created for a multi-location vendor, so the member chooses a branch before
            // browsing. It goes through the activity's platform fragment manager under the tag
            // "dialog".
            BranchSelectionDialog localBranchSelectionDialog = BranchSelectionDialog.newInstance(mCompanyDataDetails.getData().getName(), mCompanyDataDetails.getData().getLocations());
            localBranchSelectionDialog.mBranchSelectionListener = new BranchSelectionDialog.BranchSelectionListener() {
                @Override
                public void onBranchSelected(CompanyDetails.Data.Locations location) {
                    mBranchSelectionListener.onBranchSelected(location);

                }
            };
            localBranchSelectionDialog.show(getActivity().getFragmentManager(), "dialog");

        } else {
            iconArrowRight.setVisibility(View.GONE);
        }

        ProgressBarDrawable progressBarDrawable = new ProgressBarDrawable();
        progressBarDrawable.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        progressBarDrawable.setColor(getContext().getResources().getColor(R.color.errorRed));

        //create Logo Drawee
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getContext().getResources());

        // Logo and header images fade in over 300 ms without a progress image. The builder is
        // built a second time for the header so that each view gets its own hierarchy object
        // rather than sharing one.
        GenericDraweeHierarchy hierarchyLogoANDHeader = builder
                .setFadeDuration(300)
                .setProgressBarImage(null)
                .build();

        imgSPLogo.setHierarchy(hierarchyLogoANDHeader);

        //Create Header Drawee
        hierarchyLogoANDHeader = builder
                .setFadeDuration(300)
                .setProgressBarImage(null)
                .build();

        imgSPHeader.setHierarchy(hierarchyLogoANDHeader);

        // Reads the screen size from the activity's default display; only the width is used, for
        // the header height below.
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;
        // The zoom header is sized to a 4:3 box from the screen width: for a 1080-pixel width the
        // height is 1080 / 16 * 12 = 810 pixels.
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(mScreenWidth, (int) (mScreenWidth / 16.0F * 12.0F));
        listPullToZoom.setHeaderLayoutParams(headerParams);
        listPullToZoom.setParallax(false);
        // The premium flag comes from the host activity and is passed on to each adapter this
        // fragment builds. The cast requires the fragment to be hosted by ServiceProviderActivity.
        isPremium = ((ServiceProviderActivity) getActivity()).isPremium();
        // Passing null keeps the spID read from the arguments, so the first fill uses the details
        // that arrived with the fragment.
        updateData(null, mCompanyDataDetails);


    }

    /**
     * Keeps the given details, refreshes the logo, header and locality, then rebuilds the offer
     * list from them. A null spID leaves the current one in place.
     */
    public void updateData(String spID, CompanyDetails responceData) {
        // The spID field is changed only for a non-null argument, so refreshSPOffers can update it
        // while the first fill in onViewCreated keeps the argument value.
        if (spID != null)
            this.spID = spID;
        mCompanyDataDetails = responceData;

        // Uri.parse of the logo and header strings feeds the Drawee views, which load the images
        // asynchronously using the hierarchies set in onViewCreated.
        imgSPLogo.setImageURI(Uri.parse(responceData.getData().getLogo()));
        imgSPHeader.setImageURI(Uri.parse(responceData.getData().getHeader()));
        txtSPLocation.setText(responceData.getData().getLocality());

        loadSPOffers();
    }

    /**
     * Starts the points check and builds a fresh adapter from the current details, passing premium
     * keys, vouchers, category and the ad_compatible value. Calling it again replaces the adapter,
     * so any row state held in the old adapter, such as multi-select, is dropped.
     */
    private void loadSPOffers() {

        CheckPoints();
        List<CompanyDetails.Data.Vouchers.PremiumKeys> pKey = mCompanyDataDetails.getData().getVouchers().getPremiumKeys();
        List<CompanyDetails.Data.Vouchers.VoucherData> mVoucher = mCompanyDataDetails.getData().getVouchers().getVoucherData();
        offerListAdapter = new OfferListAdapter(getContext(),
                pKey, mVoucher, mCompanyDataDetails.getData().getCategory(), mCompanyDataDetails.getData().getAd_compatible());
        // The divider is cleared on the inner list returned by getPullRootView, which is the list
        // that actually draws the rows.
        listPullToZoom.setAdapter(offerListAdapter);
        listPullToZoom.getPullRootView().setDivider(null);
        listPullToZoom.getPullRootView().setDividerHeight(0);
        // The fragment is the row click listener; the list includes its header at position 0,
        // which onItemClick skips.
        listPullToZoom.setOnItemClickListener(this);
        // The premium flag is applied after the adapter is attached; whether the rows reflect it
        // before the next redraw depends on OfferListAdapter.
        offerListAdapter.isPremium(isPremium);

    }

    /**
     * Rebuilds the adapter exactly as loadSPOffers does, but from the details already held and
     * without calling CheckPoints, so the header controls keep their visibility. It is called
     * after a successful redeem.
     */
    public void ReloadSPOffers() {

        List<CompanyDetails.Data.Vouchers.PremiumKeys> pKey = mCompanyDataDetails.getData().getVouchers().getPremiumKeys();
        List<CompanyDetails.Data.Vouchers.VoucherData> mVoucher = mCompanyDataDetails.getData().getVouchers().getVoucherData();
        offerListAdapter = new OfferListAdapter(getContext(),
                pKey, mVoucher, mCompanyDataDetails.getData().getCategory(), mCompanyDataDetails.getData().getAd_compatible());
        listPullToZoom.setAdapter(offerListAdapter);
        listPullToZoom.getPullRootView().setDivider(null);
        listPullToZoom.getPullRootView().setDividerHeight(0);
        listPullToZoom.setOnItemClickListener(SPOffersFragment.this);
        offerListAdapter.isPremium(isPremium);

    }

    /**
     * The host activity must implement BranchSelectionListener, because the branch picker forwards
     * its choice there; any other host fails immediately with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BranchSelectionDialog.BranchSelectionListener) {
            mBranchSelectionListener = (BranchSelectionDialog.BranchSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement  BranchSelectionDialog.BranchSelectionListener");
        }
    }

    /**
     * The listener is cleared on detach; branch picker callbacks call it without a null check, so
     * they must arrive while the fragment is attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mBranchSelectionListener = null;
    }

    /**
     * Dispatches a tapped voucher according to the current mode: reimburse, ping, swap, or, with
     * no mode set, the redeem and purchase path. Every branch works on selectedVoucher, which is
     * set before the branch is chosen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            return;
        }

        // Position 0 is the list header, so adapter items start at position 1
        selectedVoucher = (CompanyDetails.Data.Vouchers.VoucherData)
                offerListAdapter.getItem(position - 1);

        // Stamps the vendor id onto the voucher before any branch runs. spID must hold a decimal
        // integer, since parseInt throws on null or non-numeric text.
        selectedVoucher.setVendorID(Integer.parseInt(spID));

        // Reimburse mode opens a non-cancelable confirmation built from the swap layout; the list
        // is not changed here, and a successful request ends in Confirm_SwapBox.
        if (isVouchReImb) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialog_view = inflater.inflate(R.layout.dialog_swap, null);
            LinearLayout lyrSwapMsg = (LinearLayout) dialog_view.findViewById(R.id.lyrswapMsg);
            CustomTextView txtswapdesc = (CustomTextView) dialog_view.findViewById(R.id.txtswapdesc);
            CustomTextView btnswapno = (CustomTextView) dialog_view.findViewById(R.id.btnswapno);
            CustomTextView btnswapyes = (CustomTextView) dialog_view.findViewById(R.id.btnswapyes);
            CustomTextView title = (CustomTextView) dialog_view.findViewById(R.id.txtswap_title);
            LinearLayout mainContainer = (LinearLayout) dialog_view.findViewById(R.id.mainContainer);
            lyrSwapMsg.setVisibility(View.VISIBLE);
            btnswapno.setVisibility(View.VISIBLE);
            btnswapno.setText("No");
            btnswapyes.setText("Yes");
            builder.setView(dialog_view);
            final AlertDialog alertbox = builder.create();
            if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
                lyrSwapMsg.setBackgroundResource(R.color.gold_tabbar_tranform);
                mainContainer.setBackgroundResource(R.color.gold_tabbar_tranform);
                title.setTextColor(Color.parseColor("#C59508"));
                txtswapdesc.setTextColor(Color.parseColor("#C59508"));
                btnswapyes.setTextColor(Color.parseColor("#C59508"));
                btnswapno.setTextColor(Color.parseColor("#C59508"));
            } else {
                lyrSwapMsg.setBackgroundResource(R.color.white);
            }
            if (lyrSwapMsg.getVisibility() == View.VISIBLE) {
                title.setText("Reimburse Voucher");
                // Only an eligible voucher that is already redeemed (eligibility 1 and redeemed 1)
                // can be reimbursed. Any other combination gets a single-button Ok dialog with the
                // No button hidden.
                if ((selectedVoucher.getEligiblity() == 1) && (selectedVoucher.getRedeemed() == 1)) {

                    txtswapdesc.setText("Are you sure you want to reimburse the voucher?");
                    btnswapyes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request is sent before the dialog is dismissed. Its result shows
                            // up later as a separate dialog from voucherReImb's callback.
                            voucherReImb(String.valueOf(selectedVoucher.getId()));

                            alertbox.dismiss();
                        }
                    });

                    btnswapno.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertbox.dismiss();
                        }
                    });

                } else {
                    btnswapno.setVisibility(View.GONE);
                    btnswapyes.setText("Ok");
                    txtswapdesc.setText("You cannot reimburse this voucher.");
                    btnswapyes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertbox.dismiss();
                        }
                    });
                }

                alertbox.show();
            }
        } else if (isVouchPing) {

            // Ping mode uses the ping layout, which holds both a send form and a message panel;
            // each branch below makes visible only the panel it needs.
            AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialog_view = inflater.inflate(R.layout.dialog_ping, null);
            builder.setCancelable(false);
            LinearLayout lyrping = (LinearLayout) dialog_view.findViewById(R.id.lyrping);
            EditText edtPingEmail = (EditText) dialog_view.findViewById(R.id.edtPingEmail);
            LinearLayout lyPing = (LinearLayout) dialog_view.findViewById(R.id.lyPing);
            CustomTextView btnpingCancel = (CustomTextView) dialog_view.findViewById(R.id.btnpingCancel);
            CustomTextView btnpingSend = (CustomTextView) dialog_view.findViewById(R.id.btnpingSend);
            CustomTextView txtpingv = (CustomTextView) dialog_view.findViewById(R.id.txtpingv);
            CustomTextView txtpDesc = (CustomTextView) dialog_view.findViewById(R.id.txtpDesc);
            ImageView pchImg = (ImageView) dialog_view.findViewById(R.id.pchImg);
            LinearLayout lyrpingMsg = (LinearLayout) dialog_view.findViewById(R.id.lyrpingMsg);
            CustomTextView txtpingMsg = (CustomTextView) dialog_view.findViewById(R.id.txtpingMsg);
            CustomTextView btnpingSendMsg = (CustomTextView) dialog_view.findViewById(R.id.btnpingSendMsg);
            CustomTextView txt_ping_msg_title = (CustomTextView) dialog_view.findViewById(R.id.txtping_msg_title);
            LinearLayout lyPingMain = (LinearLayout) dialog_view.findViewById(R.id.lyPing);
            builder.setView(dialog_view);
            final AlertDialog alertboxping = builder.create();
            // Ping is allowed only for an eligible voucher that has not been redeemed (eligibility
            // 1 and redeemed 0), the reverse of the redeemed requirement for reimburse.
            if ((selectedVoucher.getEligiblity() == 1) && (selectedVoucher.getRedeemed() == 0)) {
                lyrping.setVisibility(View.VISIBLE);
                if (lyrping.getVisibility() == View.VISIBLE) {
                    lyrping.setVisibility(View.VISIBLE);
                    if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
                        lyPing.setBackgroundResource(R.color.gold_tabbar_tranform);
                        lyrping.setBackgroundResource(R.color.gold_tabbar_tranform);
                        txtpingv.setTextColor(Color.parseColor("#C59508"));
                        txtpDesc.setTextColor(Color.parseColor("#C59508"));
                        btnpingCancel.setTextColor(Color.parseColor("#C59508"));
                        btnpingSend.setTextColor(Color.parseColor("#C59508"));
                        pchImg.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
                        edtPingEmail.setBackgroundResource(R.color.gold_grey);
                        edtPingEmail.setHintTextColor(Color.parseColor("#C59508"));
                        edtPingEmail.setTextColor(Color.parseColor("#C59508"));

                    } else {
                        lyrping.setBackgroundResource(R.color.white);
                    }
                    btnpingSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The email is checked in two steps: empty text gets the
                            // select-or-enter message, and text that fails Android's
                            // Patterns.EMAIL_ADDRESS gets the invalid message. In both cases the
                            // dialog stays open so the member can correct it.
                            if (edtPingEmail.getText().toString().length() == 0) {
                                //You have not selected a friend
                                baseActivity.AlertMessgeBox("Please make sure you have either selected a friend or entered a valid email", false);
                            } else if (!Patterns.EMAIL_ADDRESS.matcher(edtPingEmail.getText().toString()).matches()) {
                                baseActivity.AlertMessgeBox("Email is not valid!", false);
                            } else {
                                alertboxping.dismiss();
                                Log.e("Ping", "Email: " + frEmail);
                                // Only a valid address closes the dialog and sends the ping for
                                // the tapped voucher id; the outcome appears through sendPing's
                                // callback.
                                sendPing(edtPingEmail.getText().toString(),
                                        String.valueOf(selectedVoucher.getId()));
                            }

                        }
                    });

                    btnpingCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertboxping.dismiss();
                        }
                    });
                    alertboxping.show();
                }

            } else {
                // An ineligible or already redeemed voucher gets the message panel with a single
                // Ok button instead of the send form.
                lyrpingMsg.setVisibility(View.VISIBLE);
                if (lyrpingMsg.getVisibility() == View.VISIBLE) {

                    txtpingMsg.setText("You cannot Ping this voucher");
                    btnpingSendMsg.setText("Ok");
                    if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
                        lyrpingMsg.setBackgroundResource(R.color.gold_tabbar_tranform);
                        lyPingMain.setBackgroundResource(R.color.gold_tabbar_tranform);
                        txt_ping_msg_title.setTextColor(Color.parseColor("#C59508"));
                        txtpingMsg.setTextColor(Color.parseColor("#C59508"));
                        btnpingSendMsg.setTextColor(Color.parseColor("#C59508"));
                    } else {
                        lyrpingMsg.setBackgroundResource(R.color.white);
                    }
                    btnpingSendMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertboxping.dismiss();
                        }
                    });
                    alertboxping.show();
                }
            }

        } else if (isSwap) {
            //SWAP
            AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
            // Swap mode builds the swap picker dialog for an eligible, unredeemed voucher; any
            // other voucher gets a single-message dialog instead.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialog_view = inflater.inflate(R.layout.dialog_swap, null);
            builder.setCancelable(false);
            mainContainer = (LinearLayout) dialog_view.findViewById(R.id.mainContainer);
            LinearLayout mswap = (LinearLayout) dialog_view.findViewById(R.id.mswap);
            LinearLayout mlayout = (LinearLayout) dialog_view.findViewById(R.id.lyrSwap);
            LinearLayout lyrcates = (LinearLayout) dialog_view.findViewById(R.id.lyrcates);
            LinearLayout lyrbttext = (LinearLayout) dialog_view.findViewById(R.id.lyrbttext);
            RelativeLayout lystcontainer = (RelativeLayout) dialog_view.findViewById(R.id.lystcontainer);
            RelativeLayout stcontainer = (RelativeLayout) dialog_view.findViewById(R.id.stcontainer);
            // These swap views are stored in the public static fields, so code outside this method
            // can reach the most recent swap dialog's contents while it is open.
            spcontainer = (RelativeLayout) dialog_view.findViewById(R.id.spcontainer);
            txtvswap = (CustomTextView) dialog_view.findViewById(R.id.txtvswap);
            CustomTextView f1 = (CustomTextView) dialog_view.findViewById(R.id.f1);
            CustomTextView f2 = (CustomTextView) dialog_view.findViewById(R.id.f2);
            CustomTextView f3 = (CustomTextView) dialog_view.findViewById(R.id.f3);
            CustomTextView f4 = (CustomTextView) dialog_view.findViewById(R.id.f4);
            CustomTextView f5 = (CustomTextView) dialog_view.findViewById(R.id.f5);
            CustomTextView f6 = (CustomTextView) dialog_view.findViewById(R.id.f6);

            CustomTextView btndcancel = (CustomTextView) dialog_view.findViewById(R.id.btndcancel);
            CustomTextView btndsend = (CustomTextView) dialog_view.findViewById(R.id.btndsend);


            SimpleDraweeView swapSelectedimage = (SimpleDraweeView) dialog_view.findViewById(R.id.swapSelectedimage);
            CustomTextView swapSelectedname = (CustomTextView) dialog_view.findViewById(R.id.swapSelectedname);
            CustomTextView swapSelectedDatestamp = (CustomTextView) dialog_view.findViewById(R.id.swapSelectedDatestamp);

            spcimage = (SimpleDraweeView) dialog_view.findViewById(R.id.spcimage);
            spcname = (CustomTextView) dialog_view.findViewById(R.id.spcname);
            spcDatestamp = (CustomTextView) dialog_view.findViewById(R.id.spcDatestamp);

            stSwapArrow = (ImageView) dialog_view.findViewById(R.id.stSwapArrow);

            EditText edtPingEmail = (EditText) dialog_view.findViewById(R.id.edtPingEmail);

            lytCityName = (LinearLayout) dialog_view.findViewById(R.id.lytCityName);
            cityName = (CustomTextView) dialog_view.findViewById(R.id.cityName);
            btnFood = (ImageButton) dialog_view.findViewById(R.id.btnFood);
            btnSaloon = (ImageButton) dialog_view.findViewById(R.id.btnSaloon);
            btnLeisure = (ImageButton) dialog_view.findViewById(R.id.btnLeisure);
            btnHealthCare = (ImageButton) dialog_view.findViewById(R.id.btnHealthCare);
            btnServices = (ImageButton) dialog_view.findViewById(R.id.btnServices);
            btnTravel = (ImageButton) dialog_view.findViewById(R.id.btnTravel);

            builder.setView(dialog_view);
            final AlertDialog alertbox = builder.create();
            // Same eligibility test as ping: eligibility 1 and redeemed 0. The tapped voucher is
            // the one offered in the swap.
            if ((selectedVoucher.getEligiblity() == 1) && (selectedVoucher.getRedeemed() == 0)) {
                mswap.setVisibility(View.VISIBLE);
                if (mswap.getVisibility() == View.VISIBLE) {
                    mlayout.setVisibility(View.VISIBLE);

                    stcontainer.setVisibility(View.VISIBLE);

                    // The six category buttons route to this fragment's onClick, which records the
                    // chosen category and opens SwapActivity while this dialog stays open.
                    btnFood.setOnClickListener(this);
                    btnSaloon.setOnClickListener(this);
                    btnLeisure.setOnClickListener(this);
                    btnHealthCare.setOnClickListener(this);
                    btnServices.setOnClickListener(this);
                    btnTravel.setOnClickListener(this);

                    // The city defaults chain from "city" to "profile_city_name" to "karachi", and
                    // the id from "city_id" to "profile_city_id" to "1". An empty stored city
                    // falls back to the profile name for display and records the fixed pair
                    // "Karachi"/"1" as SwapCity and SwapCityID; otherwise the stored city and id
                    // are recorded.
                    String city = baseActivity.pref.getString("city", (baseActivity.pref.getString("profile_city_name", "karachi")));
                    String cityID = baseActivity.pref.getString("city_id", (baseActivity.pref.getString("profile_city_id", "1")));
                    if (city.isEmpty()) {
                        cityName.setText(baseActivity.pref.getString("profile_city_name", "karachi"));
                        // Upper-cases only the first character of the displayed city, so "lahore"
                        // becomes "Lahore". charAt(0) requires the text to be non-empty.
                        cityName.setText(String.valueOf(cityName.getText().charAt(0)).toUpperCase() + cityName.getText().subSequence(1, cityName.length()));
                        baseActivity.pref.edit().putString("SwapCity", "Karachi").apply();
                        baseActivity.pref.edit().putString("SwapCityID", "1").apply();
                    } else {
                        cityName.setText(baseActivity.pref.getString("city", (baseActivity.pref.getString("profile_city_name", "karachi"))));
                        cityName.setText(String.valueOf(cityName.getText().charAt(0)).toUpperCase() + cityName.getText().subSequence(1, cityName.length()));
                        baseActivity.pref.edit().putString("SwapCity", city).apply();
                        baseActivity.pref.edit().putString("SwapCityID", cityID).apply();
                    }


                    lytCityName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // The offered voucher is shown with the category image for the current banner
                    // style, the gold image for GOLD and the retail image otherwise, along with
                    // its name and expiry.
                    if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
                        mainContainer.setBackgroundResource(R.color.gold_tabbar_tranform);
                        swapSelectedimage.setImageURI(Uri.parse(mCompanyDataDetails.getData().getCategory().getGold()));
                        swapSelectedname.setText(selectedVoucher.getName());
                        swapSelectedDatestamp.setText("Valid Until " + selectedVoucher.getExpDate());
                        stSwapArrow.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
                    } else {
                        swapSelectedimage.setImageURI(Uri.parse(mCompanyDataDetails.getData().getCategory().getRetail()));
                        swapSelectedname.setText(selectedVoucher.getName());
                        swapSelectedDatestamp.setText("Valid Until " + selectedVoucher.getExpDate());
                    }

                    // Send needs a positive id on the tapped voucher and a non-empty Voucher_ID
                    // preference, the voucher to receive in exchange. Otherwise the dialog stays
                    // open, SwapCity and mSwap are cleared and the member is asked to choose.
                    btndsend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Voucher_ID is read here as an argument before SwapVoucher runs, and
                            // SwapVoucher removes it from preferences first, so the request still
                            // carries the value read at this point.
                            if ((selectedVoucher.getId() > 0) && (!baseActivity.pref.getString("Voucher_ID", "").isEmpty())) {
                                alertbox.dismiss();
                                SwapVoucher(String.valueOf(selectedVoucher.getId()),
                                        baseActivity.pref.getString("Voucher_ID", ""));
                            } else {
                                baseActivity.pref.edit().remove("SwapCity").apply();
                                baseActivity.pref.edit().remove("mSwap").apply();
                                baseActivity.AlertMessgeBox("Select a voucher to Swap!", false);
                            }
                        }
                    });

                    // Cancel closes the dialog and clears the mSwap flag and SwapCity; Voucher_ID
                    // is left as it was.
                    btndcancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertbox.dismiss();
                            baseActivity.pref.edit().remove("mSwap").apply();
                            baseActivity.pref.edit().remove("SwapCity").apply();

                        }
                    });

                    if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
                        mlayout.setBackgroundResource(R.color.gold_tabbar_tranform);
                        lyrbttext.setBackgroundResource(R.color.gold_tabbar_tranform);
                        lyrcates.setBackgroundResource(R.color.gold_grey);
                        lystcontainer.setBackgroundResource(R.color.gold_tabbar_tranform);
                        stcontainer.setBackgroundResource(R.color.gold_grey);
                        spcontainer.setBackgroundResource(R.color.gold_grey);
                        btnFood.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
                        btnSaloon.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
                        btnLeisure.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
                        btnHealthCare.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
                        btnServices.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
                        btnTravel.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
                        f1.setTextColor(Color.parseColor("#C59508"));
                        f2.setTextColor(Color.parseColor("#C59508"));
                        f3.setTextColor(Color.parseColor("#C59508"));
                        f4.setTextColor(Color.parseColor("#C59508"));
                        f5.setTextColor(Color.parseColor("#C59508"));
                        f6.setTextColor(Color.parseColor("#C59508"));
                        txtvswap.setTextColor(Color.parseColor("#C59508"));
                        swapSelectedname.setTextColor(Color.parseColor("#C59508"));
                        swapSelectedDatestamp.setTextColor(Color.parseColor("#C59508"));
                        spcname.setTextColor(Color.parseColor("#C59508"));
                        spcDatestamp.setTextColor(Color.parseColor("#C59508"));
                        stSwapArrow.setColorFilter(getResources().getColor(R.color.gold_text), PorterDuff.Mode.SRC_IN);
                    }

                    alertbox.show();
                }
            } else {
                // The refusal uses the ping layout's message panel, retitled for swap, in a
                // non-cancelable dialog closed by Ok.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(baseActivity);
                LayoutInflater inflater1 = LayoutInflater.from(getActivity());
                View dialog_view1 = inflater1.inflate(R.layout.dialog_ping, null);
                builder1.setCancelable(false);
                LinearLayout lyrpingMsg = (LinearLayout) dialog_view1.findViewById(R.id.lyrpingMsg);
                CustomTextView txtpingMsg = (CustomTextView) dialog_view1.findViewById(R.id.txtpingMsg);
                CustomTextView btnpingSendMsg = (CustomTextView) dialog_view1.findViewById(R.id.btnpingSendMsg);
                CustomTextView txt_ping_msg_title = (CustomTextView) dialog_view1.findViewById(R.id.txtping_msg_title);
                LinearLayout lyPing = (LinearLayout) dialog_view1.findViewById(R.id.lyPing);
                builder1.setView(dialog_view1);
                final AlertDialog alertview = builder1.create();
                lyrpingMsg.setVisibility(View.VISIBLE);
                if (lyrpingMsg.getVisibility() == View.VISIBLE) {
                    txt_ping_msg_title.setText("Swap Voucher");
                    txtpingMsg.setText("You cannot Swap this voucher");
                    btnpingSendMsg.setText("Ok");
                    if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
                        lyrpingMsg.setBackgroundResource(R.color.gold_tabbar_tranform);
                        lyPing.setBackgroundResource(R.color.gold_tabbar_tranform);
                        txt_ping_msg_title.setTextColor(Color.parseColor("#C59508"));
                        txtpingMsg.setTextColor(Color.parseColor("#C59508"));
                        btnpingSendMsg.setTextColor(Color.parseColor("#C59508"));
                    } else {
                        lyrpingMsg.setBackgroundResource(R.color.white);
                    }
                    btnpingSendMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertview.dismiss();
                        }
                    });
                    alertview.show();
                }
            }
        } else {
            // With no mode set, the tapped row's own views are looked up from the row that was
            // clicked, and their references replace the ones kept from any earlier tap.
            validate = (TextView) view.findViewById(R.id.deal_Validate);
            vouchIcon = (ImageView) view.findViewById(R.id.image);

            laywatchAD = (LinearLayout) view.findViewById(R.id.laywatchAD);

            try {

                // The expiry date is parsed as yyyy-MM-dd; dd MMM yyyy is used only to format it
                // for the BrandDialog text.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calender = Calendar.getInstance();
                int day = 0;
                int month = 0;
                int year = 0;
                // Calendar months start at 0, so one is added: a MONTH value of 2 becomes 3.
                month = calender.get(Calendar.MONTH);
                month = month + 1;
                day = calender.get(Calendar.DATE);
                year = calender.get(Calendar.YEAR);
                // Today's date is built without zero padding, for example year-3-5. Parsing still
                // works because the dash separators end each numeric field, and the result is
                // today at midnight.
                String datetoday = year + "-" + month + "-" + day;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // A malformed expiry makes parse throw ParseException, which skips the rest of
                // this branch.
                Date dateStrat = sdf.parse(selectedVoucher.getExpDate());

                Date dateTdy = sdf.parse(datetoday);

                Date datevalid = dateFormat2.parse(selectedVoucher.getExpDate());

                // A redeemed voucher shows Already Redeemed unless the vendor is ad_compatible and
                // the member qualifies for single-voucher purchase. When ad_compatible is 1 but
                // those preferences do not both match, nothing happens.
                if (selectedVoucher.getRedeemed() == 1) {

                    if (baseActivity.pref.getString("banner_tag", "").equals("GOLD"))
                        baseActivity.AlertMessgeBox("Already Redeemed", true);
                    else if (mCompanyDataDetails.getData().getAd_compatible() == 1) {
                        // The purchase path needs memberkeyid "2" and single_voucher_purchase "1",
                        // both compared as text with "0" as the default.
                        if ((((BaseActivity) baseActivity).pref.getString("memberkeyid", "0").equals("2"))
                                && (((BaseActivity) baseActivity).pref.getString("single_voucher_purchase", "0").equals("1"))) {
                            // An expiry before today, or eligibility 0, hides the row's watch-ad
                            // layout; an expiry equal to today is not before it and still counts
                            // as valid. Otherwise the cart opens only when the row's watch-ad
                            // layout is visible.
                            if (dateStrat.before(dateTdy) || selectedVoucher.getEligiblity() == 0) {
                                // Vouchers Expired
                                laywatchAD.setVisibility(View.GONE);

                            } else if (laywatchAD.getVisibility() == View.VISIBLE) {
                                // Purchase Voucher
                                Intent intent = new Intent(baseActivity, CartActivity.class);
                                intent.putExtra("vdName", mCompanyDataDetails.getData().getName());
                                intent.putExtra("vcName", selectedVoucher.getName());
                                intent.putExtra("vSpID", mCompanyDataDetails.getData().getId());
                                intent.putExtra("vcId", selectedVoucher.getId());
                                // The cart price comes from the single_voucher_price preference,
                                // falling back to the text "100" when it is not set.
                                intent.putExtra("vcPrice", String.valueOf(((BaseActivity) baseActivity).pref.getString("single_voucher_price", String.valueOf(100))));
                                intent.putExtra("vtabName", tabName);
                                intent.setAction("CartView");
                                startActivity(intent);
                            }
                        }
                    } else
                        baseActivity.AlertMessgeBox("Already Redeemed", false);
                } else if (selectedVoucher.getRedeemed() == 0) {
                    // An unredeemed voucher goes to BrandDialog with the row's icon and validate
                    // views, the vendor logo and category colour, the formatted validity text, tab
                    // name, vendor pin and ad_compatible value.
                    brandDialog = new BrandDialog(getContext(), mCompanyDataDetails.getData().getName(),
                            String.valueOf(mCompanyDataDetails.getData().getId()),
                            vouchIcon, validate, selectedVoucher, mCompanyDataDetails.getData().getLogo(),
                            mCompanyDataDetails.getData().getCategory().getCategory_color(),
                            "Validate Until " + dateFormat.format(datevalid), tabName, mCompanyDataDetails.getData().getPin(), mCompanyDataDetails.getData().getAd_compatible());
                    // A successful redeem rebuilds the list without the points check and asks the
                    // host activity to reload vendor reviews; a failed redeem changes nothing
                    // here.
                    brandDialog.dialogCloseListener = new BrandDialog.DialogCloseListener() {
                        @Override
                        public void onRedeemSuccess() {

                            ReloadSPOffers();
                            ((ServiceProviderActivity) getActivity()).VendorReviews();
                        }

                        @Override
                        public void onRedeemFail() {

                        }
                    };

                    // On a pass result the brand dialog is closed, and members with memberkeyid
                    // "1" or "2" who have single_voucher_purchase "1" go to the cart with the same
                    // extras as the redeemed path; every other member simply returns to the list.
                    brandDialog.passListener = new PassListener() {
                        @Override
                        public void onPassSuccess() {
                            brandDialog.mDialog.dismiss();
                            if ((((BaseActivity) baseActivity).pref.getString("memberkeyid", "0").equals("1"))
                                    && (((BaseActivity) baseActivity).pref.getString("single_voucher_purchase", "0").equals("1"))) {
                                Intent intent = new Intent(baseActivity, CartActivity.class);
                                intent.putExtra("vdName", mCompanyDataDetails.getData().getName());
                                intent.putExtra("vcName", selectedVoucher.getName());
                                intent.putExtra("vSpID", mCompanyDataDetails.getData().getId());
                                intent.putExtra("vcId", selectedVoucher.getId());
                                intent.putExtra("vcPrice", String.valueOf(((BaseActivity) baseActivity).pref.getString("single_voucher_price", String.valueOf(100))));
                                intent.putExtra("vtabName", tabName);
                                intent.setAction("CartView");
                                startActivity(intent);
                            } else if ((((BaseActivity) baseActivity).pref.getString("memberkeyid", "0").equals("2"))
                                    && (((BaseActivity) baseActivity).pref.getString("single_voucher_purchase", "0").equals("1"))) {
                                Intent intent = new Intent(baseActivity, CartActivity.class);
                                intent.putExtra("vdName", mCompanyDataDetails.getData().getName());
                                intent.putExtra("vcName", selectedVoucher.getName());
                                intent.putExtra("vSpID", mCompanyDataDetails.getData().getId());
                                intent.putExtra("vcId", selectedVoucher.getId());
                                intent.putExtra("vcPrice", String.valueOf(((BaseActivity) baseActivity).pref.getString("single_voucher_price", String.valueOf(100))));
                                intent.putExtra("vtabName", tabName);
                                intent.setAction("CartView");
                                startActivity(intent);
                            }
                        }
                    };
                }
            } catch (ParseException e) {
                // A date parse failure is only printed, so the tap produces no dialog.
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the offered and requested voucher ids to the swap endpoint. The Voucher_ID and mSwap
     * preferences are cleared before the request is made, so they are gone whether it succeeds or
     * fails.
     */
    public void SwapVoucher(String send_voucher_id, String recieve_voucher_id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("send_voucher_id", send_voucher_id);
        map.put("recieve_voucher_id", recieve_voucher_id);
        // The map already holds both ids, so removing Voucher_ID here does not change what is
        // sent.
        baseActivity.pref.edit().remove("Voucher_ID").apply();
        baseActivity.pref.edit().remove("mSwap").apply();
        Call<EntrUserData> callback = baseActivity.mWebService.
                SendSwap("https://api.offers.example/api/swap",
                        "Bearer " + baseActivity.pref.getString("user_session", ""), map);
        callback.enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                Gson gson;
                if (response.body() != null) {
                    entrUserData = response.body();

                    if (entrUserData.isStatus()) {
                        // A successful status shows the server message in a single Done dialog,
                        // which then reloads the vendor; a body whose status is false shows
                        // nothing.
                        Confirm_SwapBox("Swap Voucher", entrUserData.getMessage(), "Done");
                    }

                } else {
                    gson = new Gson();
                    try {
                        // A non-2xx reply is read as an EntrError; when its status is false the
                        // server message is shown, with GOLD styling when the banner is GOLD, and
                        // Voucher_ID is removed once more.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError != null && !entrError.isStatus()) {
                            if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
                                baseActivity.AlertMessgeBox(entrError.getMessage(), true);
                                baseActivity.pref.edit().remove("Voucher_ID").apply();
                            } else {
                                baseActivity.AlertMessgeBox(entrError.getMessage(), false);
                                baseActivity.pref.edit().remove("Voucher_ID").apply();
                            }
                        }
                    } catch (IOException | JsonSyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                // A transport failure shows the exception message, passing whether banner_tag is
                // GOLD as the second argument, the same flag the GOLD branches pass as true.
                baseActivity.AlertMessgeBox(t.getMessage(), baseActivity.pref.getString("banner_tag", "").equals("GOLD"));
            }
        });
    }


    /**
     * Shows a non-cancelable result dialog with one button, reusing the swap layout with No
     * hidden. The button clears Voucher_ID, asks the host activity to reload the vendor with the
     * current spID and tabName, and then dismisses.
     */
    private void Confirm_SwapBox(String title, String message, String button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialog_view = inflater.inflate(R.layout.dialog_swap, null);
        builder.setCancelable(false);
        LinearLayout lyrswapMsg = (LinearLayout) dialog_view.findViewById(R.id.lyrswapMsg);
        CustomTextView txtswapdesc = (CustomTextView) dialog_view.findViewById(R.id.txtswapdesc);
        CustomTextView btnswapno = (CustomTextView) dialog_view.findViewById(R.id.btnswapno);
        CustomTextView btnswapyes = (CustomTextView) dialog_view.findViewById(R.id.btnswapyes);
        CustomTextView txt_swap_title = (CustomTextView) dialog_view.findViewById(R.id.txtswap_title);
        LinearLayout mainContainer = (LinearLayout) dialog_view.findViewById(R.id.mainContainer);
        lyrswapMsg.setVisibility(View.VISIBLE);
        btnswapno.setVisibility(View.GONE);
        builder.setView(dialog_view);
        final AlertDialog alertview = builder.create();
        if (lyrswapMsg.getVisibility() == View.VISIBLE) {
            txt_swap_title.setText(title);
            txtswapdesc.setText(message);
            btnswapyes.setText(button);
            if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
                lyrswapMsg.setBackgroundResource(R.color.gold_tabbar_tranform);
                mainContainer.setBackgroundResource(R.color.gold_tabbar_tranform);
                txt_swap_title.setTextColor(Color.parseColor("#C59508"));
                txtswapdesc.setTextColor(Color.parseColor("#C59508"));
                btnswapyes.setTextColor(Color.parseColor("#C59508"));
            } else {
                lyrswapMsg.setBackgroundResource(R.color.white);
            }
            btnswapyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing Voucher_ID again here means the next swap starts with no requested
                    // voucher, whichever request led to this dialog.
                    baseActivity.pref.edit().remove("Voucher_ID").apply();
                    ((ServiceProviderActivity) getActivity()).getSPDetails(spID, tabName);
                    alertview.dismiss();
                }
            });
            alertview.show();
        }
    }

    /**
     * Posts the friend's email and the voucher id to the ping endpoint with the stored bearer
     * session. Success goes to Confirm_SwapBox, and error and failure handling match SwapVoucher
     * except that no preference is cleared.
     */
    public void sendPing(String email, String vid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("voucher_id", vid);
        Call<EntrUserData> callback = baseActivity.mWebService.
                SendPing("https://api.offers.example/api/request/pinged",
                        "Bearer " + baseActivity.pref.getString("user_session", ""), map);
        callback.enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                Gson gson;
                if (response.body() != null) {
                    entrUserData = response.body();
                    if (entrUserData.isStatus()) {
                        Confirm_SwapBox("Ping Voucher", entrUserData.getMessage(), "Done");
                    }
                } else {
                    gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError != null && !entrError.isStatus()) {
                            if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
                                baseActivity.AlertMessgeBox(entrError.getMessage(), true);
                            } else {
                                baseActivity.AlertMessgeBox(entrError.getMessage(), false);
                            }
                        }
                    } catch (IOException | JsonSyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                baseActivity.AlertMessgeBox(t.getMessage(), baseActivity.pref.getString("banner_tag", "").equals("GOLD"));
            }
        });
    }

    /**
     * Posts the voucher id to the reimburse endpoint. Success goes to Confirm_SwapBox; an error
     * body with status false shows its message; a transport failure is only printed, so the member
     * sees nothing in that case.
     */
    public void voucherReImb(String vid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("voucher_id", vid);
        Call<EntrUserData> callback = baseActivity.mWebService.
                ReimburseVoucher("https://api.offers.example/api/request/reimbers",
                        "Bearer " + baseActivity.pref.getString("user_session", ""), map);
        callback.enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                Gson gson;
                if (response.body() != null) {
                    entrUserData = response.body();
                    if (entrUserData.isStatus()) {
                        Confirm_SwapBox("Reimburse Voucher", entrUserData.getMessage(), "Done");
                    }
                } else {
                    gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        // The empty first branch covers a missing error body or one with status
                        // true, so only an explicit false status produces a message.
                        if (entrError == null || entrError.isStatus()) {
                        } else {
                            if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
                                baseActivity.AlertMessgeBox(entrError.getMessage(), true);

                            } else {
                                baseActivity.AlertMessgeBox(entrError.getMessage(), false);
                            }
                        }
                    } catch (IOException | JsonSyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Loads the city list into citiesDataArrayList. The list is replaced only when a body with a
     * true status arrives; any other result keeps the earlier contents.
     */
    public void ChooseCity() {
        Call<EntrCitiesData> callback = baseActivity.mWebService.
                getCities("https://api.offers.example/api/cities",
                        "Bearer " + baseActivity.pref.getString("user_session", ""));
        callback.enqueue(new Callback<EntrCitiesData>() {
            @Override
            public void onResponse(Call<EntrCitiesData> call, Response<EntrCitiesData> response) {
                if (response.body() != null) {
                    entrCitiesData = response.body();
                    if (entrCitiesData.isStatus()) {
                        // Clearing before copying keeps the list free of duplicates when this
                        // method is called more than once.
                        citiesDataArrayList.clear();
                        for (int i = 0; i < entrCitiesData.getData().size(); i++) {
                            citiesDataArrayList.add(entrCitiesData.getData().get(i));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrCitiesData> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Handles the six category buttons of the swap dialog. It sets mSwap to "swapVoucher" and, for
     * a recognised button, stores the category name with its id as written in each case, then
     * always starts SwapActivity.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(baseActivity, SwapActivity.class);
        // The mSwap flag is written before the switch, so even a view id that matches no case
        // still sets it and opens SwapActivity without changing the stored category.
        baseActivity.pref.edit().putString("mSwap", "swapVoucher").apply();
        switch (v.getId()) {
            case R.id.btnFood:

                baseActivity.pref.edit().putString("SW_CategoryName", "Food & Drinks").apply();
                baseActivity.pref.edit().putString("SW_CategoryID", "1").apply();
                break;
            case R.id.btnSaloon:

                baseActivity.pref.edit().putString("SW_CategoryName", "Fashion & Retail").apply();
                baseActivity.pref.edit().putString("SW_CategoryID", "4").apply();
                break;
            case R.id.btnLeisure:

                baseActivity.pref.edit().putString("SW_CategoryName", "Leisure").apply();
                baseActivity.pref.edit().putString("SW_CategoryID", "3").apply();
                break;
            case R.id.btnHealthCare:

                baseActivity.pref.edit().putString("SW_CategoryName", "Beauty & Fitness").apply();
                baseActivity.pref.edit().putString("SW_CategoryID", "2").apply();
                break;
            case R.id.btnServices:

                baseActivity.pref.edit().putString("SW_CategoryName", "Everyday Services").apply();
                baseActivity.pref.edit().putString("SW_CategoryID", "5").apply();
                break;

            case R.id.btnTravel:

                baseActivity.pref.edit().putString("SW_CategoryName", "Travel & Tourism").apply();
                baseActivity.pref.edit().putString("SW_CategoryID", "6").apply();
                break;
        }
        // The preferences are written with apply(), which updates the in-memory values at once, so
        // SwapActivity reads the new category when it starts.
        startActivity(intent);
    }

    /**
     * Confirms an ad view for a voucher id. On a true status it shows an Ok dialog, and Ok
     * refetches the vendor for the current tab and rebuilds the list; any other reply leaves the
     * list unchanged.
     */
    public void reNewVouchers(int vochId) {
        Call<EntrVoucherID> vochId_callback = baseActivity.mWebService.
                getVoucherID("https://api.offers.example/api/user/ad-confimation?voucher_id=" + vochId,
                        "Bearer " + baseActivity.pref.getString("user_session", ""));
        vochId_callback.enqueue(new Callback<EntrVoucherID>() {
            @Override
            public void onResponse(Call<EntrVoucherID> call, Response<EntrVoucherID> response) {
                Gson gson;
                if (response.body() != null) {
                    entrVoucherID = response.body();

                    if (entrVoucherID.isStatus()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                        builder.setTitle("Voucher Added Successfully");
                        builder.setCancelable(false);

                        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // This vendor URL includes tabName as a path segment and the
                                // memberkeyid as membership_id, unlike the URL in refreshSPOffers,
                                // which has no tab segment.
                                String url = "https://api.offers.example/api/vendor/" + spID +
                                        "/" + tabName + "?membership_id=" + (((BaseActivity) baseActivity).pref.getString("memberkeyid", ""));
                                Log.d("vspID", url.toString() + "\n" + ((BaseActivity) baseActivity).pref.getString("memberkeyid", ""));
                                Call<CompanyDetails> callback = baseActivity.mWebService.
                                        getCompanyDetails(url,
                                                "Bearer " + baseActivity.pref.getString("user_session", ""));
                                callback.enqueue(new Callback<CompanyDetails>() {
                                    @Override
                                    public void onResponse(Call<CompanyDetails> call, Response<CompanyDetails> response) {
                                        if (response.body() != null) {

                                            mCompanyDataDetails = response.body();

                                            if (mCompanyDataDetails.isStatus()) {
                                                List<CompanyDetails.Data.Vouchers.PremiumKeys> pKey = mCompanyDataDetails.getData().getVouchers().getPremiumKeys();
                                                List<CompanyDetails.Data.Vouchers.VoucherData> mVoucher = mCompanyDataDetails.getData().getVouchers().getVoucherData();
                                                offerListAdapter = new OfferListAdapter(getContext(),
                                                        pKey, mVoucher, mCompanyDataDetails.getData().getCategory(), mCompanyDataDetails.getData().getAd_compatible());
                                                listPullToZoom.setAdapter(offerListAdapter);

                                                listPullToZoom.getPullRootView().setDivider(null);
                                                listPullToZoom.getPullRootView().setDividerHeight(0);
                                                listPullToZoom.setOnItemClickListener(SPOffersFragment.this);
                                                offerListAdapter.isPremium(isPremium);
                                                // The list is rebuilt the same way as in
                                                // ReloadSPOffers, without a points check; the new
                                                // details also become mCompanyDataDetails for later
                                                // taps.
                                                offerListAdapter.notifyDataSetChanged();
                                            }
                                        }


                                    }

                                    @Override
                                    public void onFailure(Call<CompanyDetails> call, Throwable t) {
                                        t.printStackTrace();
                                    }
                                });
                                // The Ok dialog is closed right after the request is queued; the
                                // list changes later, when the vendor response arrives.
                                dialog.cancel();
                            }
                        });
                        builder.show();


                    }
                } else {
                    gson = new Gson();
                    try {
                        // An error reply is parsed into entrError, and both branches of the check
                        // that follows are empty, so the member sees nothing.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);

                        if (entrError == null || entrError.isStatus()) {
                        } else {
                        }


                    } catch (IOException | JsonSyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrVoucherID> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * Queries the payment host for an order's status using a separate web service created on first
     * use. If the factory throws, the exception is only printed and eWebService keeps its previous
     * value.
     */
    private void getEPChecking(final String ORDER_EASY) {

        try {
            // The service is created only once and then reused for every later check.
            if (eWebService == null) {

                eWebService = WebServiceFactoryEP.getInstance();
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        Call<EntrEasypayData> callback = eWebService.geteasypay("https://easypaystg.easypaisa.com.pk/easypay-service/rest/v1/order-status/YOUR_STORE_ID/"
                        + ORDER_EASY,
                null); // no Authorization header: the member's session token is for the app's own backend, not the payment host
        callback.enqueue(new Callback<EntrEasypayData>() {
            @Override
            public void onResponse(Call<EntrEasypayData> call, Response<EntrEasypayData> response) {
                if (response.body() != null) {
                    entrEasypayData = response.body();
                    // A new Handler and runnable are made for each response, and the runnable
                    // fires once, 2000 ms later; it removes its own pending callbacks for PAID or
                    // FAILED and does not post itself again.
                    timer = new Handler();
                    taskRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The status checked is the one captured from this single response,
                            // since the runnable reads entrEasypayData rather than making a new
                            // request.
                            if (entrEasypayData.getTransaction_status().equals("PAID")) {
                                timer.removeCallbacks(taskRunnable);
                            } else if (entrEasypayData.getTransaction_status().equals("FAILED")) {
                                timer.removeCallbacks(taskRunnable);
                            }
                        }
                    };
                    timer.postDelayed(taskRunnable, 2000);
                } else {
                    Toast.makeText(baseActivity, "Not data found!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EntrEasypayData> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * The receiver is unregistered only when the fragment itself is destroyed, so it keeps working
     * while the view is rebuilt.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Reloads the vendor for the given id and, on a true status, passes the fresh details to
     * updateData, which adopts this id, refreshes the header, rechecks points and rebuilds the
     * list. The parameter hides the field, so the id used is the one passed in.
     */
    public void refreshSPOffers(String spID) {

        // Creates the app's web service on demand if the activity does not have one yet.
        if (baseActivity.mWebService == null)
            baseActivity.mWebService = WebServiceFactory.getInstance();

        // The membership_id is the memberkeyid preference, sent as an empty value when the
        // preference is missing.
        String url = "https://api.offers.example/api/vendor/" + spID + "?membership_id=" + ((BaseActivity) baseActivity).pref.getString("memberkeyid", "");
        Call<CompanyDetails> callback = baseActivity.mWebService.
                getCompanyDetails(url,
                        "Bearer " + baseActivity.pref.getString("user_session", ""));
        callback.enqueue(new Callback<CompanyDetails>() {
            @Override
            public void onResponse(Call<CompanyDetails> call, Response<CompanyDetails> response) {
                if (response.body() != null) {
                    mCompanyDataDetails = response.body();
                    if (mCompanyDataDetails.isStatus()) {
                        // A body whose status is false, a null body, or a transport failure all
                        // leave the current list and header unchanged.
                        updateData(spID, mCompanyDataDetails);
                    }
                }
            }

            @Override
            public void onFailure(Call<CompanyDetails> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
