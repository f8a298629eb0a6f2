/*
 * Shows a pull-to-refresh list of service providers for one offer and category. The base URL,
 * category, offer id and name arrive through the argument bundle built by newInstance. After the
 * view exists, onViewCreated picks goldRefresh or refresh from the stored banner_tag and makes the
 * same choice on every swipe. Both loaders build a query URL from the arguments and stored
 * preferences and enqueue an authorized request. On success they sort the results by distance from
 * the current GPS position when one is known, hand them to the shared adapter and wire taps to
 * open ServiceProviderActivity; error bodies appear in the lyr_reds panel instead of the list.
 */
package com.fenradex.vouch365.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenradex.vouch365.Adapters.HistorySentListAdapter;
import com.fenradex.vouch365.Adapters.ServiceProviderListAdapter;
import com.fenradex.vouch365.BaseActivity;
import com.fenradex.vouch365.Common.GPSTracker;
import com.fenradex.vouch365.Common.WebServiceFactory;
import com.fenradex.vouch365.Model.CompanyData;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.R;
import com.fenradex.vouch365.ServiceProviderActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenericOfferListFragment extends BaseFragmentExtension {

    /**
     * Bundle keys used by newInstance to store the arguments and by onCreate to read them back, so
     * each pair must use the same key.
     */
    private static final String URL = "url";
    private static final String CATEGORY = "cat";
    private static final String TABBARNAME="tabbarname";
    private static final String OFFER_ID="tabID";
    private static final String PNAME ="pname" ;
    private LinearLayout lyr_reds;
    public static final int listIndex = 4;
    private TextView txttop,txtsub;
    private  String tabname, offer_id;
    private ImageView ic_chimg;
    private EntrError entrError;
    private String mpName;
    private RelativeLayout lytr1, lytr2;
    /**
     * Created in onViewCreated and null before then; the two loaders fill it and getAllCompanyData
     * and setSearchQuery read or filter it.
     */
    private ServiceProviderListAdapter mServiceProviderListAdapter;
    private HistorySentListAdapter mhistorySentListAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ListView mListView;
    protected TextView txtMsg;
    private ArrayList<Object> objectArrayList = new ArrayList<>();
    private String mUrl;
    private String mCategory;
    private String sceneIndex = "0";
    private String tabBarName;
    /**
     * Created in onViewCreated and read in both response callbacks to compute each provider's
     * distance from the device.
     */
    private GPSTracker mGPS;

    /**
     * Returns the adapter's current items, or null when called before onViewCreated has created
     * the adapter, so callers must handle null.
     */
    public List<CompanyData.Data> getAllCompanyData(){
        if(mServiceProviderListAdapter != null){
            return mServiceProviderListAdapter.getAllItems();
        }

        return null;
    }

    /**
     * Passes the query to the adapter's Filter, which runs the filtering; before the adapter
     * exists the call is silently ignored.
     */
    public void setSearchQuery(CharSequence query){

        if(mServiceProviderListAdapter != null){
            mServiceProviderListAdapter.getFilter().filter(query);
        }
    }


    /**
     * Stores all five values in the argument bundle rather than only in fields, so a fragment
     * recreated by the system can read them again in onCreate.
     */
    public static GenericOfferListFragment newInstance(String tabBarName, String url, String cat,String pname,String offerID) {
        GenericOfferListFragment mGenericOfferListFragment = new GenericOfferListFragment();
        Bundle args = new Bundle();
        args.putString(TABBARNAME,tabBarName);
        args.putString(URL, url);
        args.putString(CATEGORY, cat);
        args.putString(PNAME,pname);
        args.putString(OFFER_ID,offerID);
        mGenericOfferListFragment.setArguments(args);
        ((BaseFragmentExtension) mGenericOfferListFragment).mUrl = url;
        return mGenericOfferListFragment;
    }

    /**
     * Keeps the given name in tabBarName; the bundle's tab bar name under TABBARNAME is not read
     * back in onCreate.
     */
    public void passtabBarName(String tabBarName){
        this.tabBarName =tabBarName;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all five fields stay null; a null mCategory makes both loaders skip
        // building the query URL.
        if (getArguments() != null) {
            mUrl = getArguments().getString(URL);
            mCategory = getArguments().getString(CATEGORY);
            mpName = getArguments().getString(PNAME);
            offer_id = getArguments().getString(OFFER_ID);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views looked up here are used later, so the layout must contain every id below
        // or the loaders fail when they touch a null view.
        View v = inflater.inflate(R.layout.layout_pull_refresh_list, container, false);

        lytr1 = v.findViewById(R.id.lytr1);
        lytr2 = v.findViewById(R.id.lytr2);
        lyr_reds = v.findViewById(R.id.lyr_reds);
        ic_chimg = v.findViewById(R.id.ic_chimg);
        txttop = v.findViewById(R.id.txttop);
        txtsub = v.findViewById(R.id.txtsub);
        mListView = (ListView) v.findViewById(R.id.listView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresher);
        txtMsg = (TextView) v.findViewById(R.id.txtrefreshMsg);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Needs baseActivity, so it is created here rather than in onCreate.
        mGPS = new GPSTracker(baseActivity);

        // Starts empty; each successful response replaces its contents through dataSetChanged.
        mServiceProviderListAdapter = new ServiceProviderListAdapter(getContext(), new ArrayList<>(), mCategory,"");
        mListView.setAdapter(mServiceProviderListAdapter);


        // A stored banner_tag of GOLD selects the gold loader; any other value, or no value
        // (defaulting to an empty string), selects the normal one.
        if (((BaseActivity)getActivity()).pref.getString("banner_tag","").equals("GOLD")){
            goldRefresh();
        }else {
            refresh();
        }


        // Reads banner_tag again on every pull, so a tag changed while this screen is open takes
        // effect on the next swipe.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (((BaseActivity)getActivity()).pref.getString("banner_tag","").equals("GOLD")){
                    goldRefresh();
                }else {
                    refresh();
                }

            }
        });

        // Shows the first container and hides the second each time the view is created; neither
        // loader changes them.
        lytr1.setVisibility(View.VISIBLE);
        lytr2.setVisibility(View.GONE);


    }




    /**
     * Loads providers with membership_id fixed at 3 and draws the list on a black background; the
     * rest of the flow matches refresh.
     */
    public void goldRefresh() {
        mListView.setBackgroundResource(R.color.black);
        mSwipeRefreshLayout.setRefreshing(true);

        // Creates the shared web service on the activity only if no earlier screen has done so, so
        // that every fragment reuses one instance.
        if (baseActivity.mWebService == null) {
            baseActivity.mWebService = WebServiceFactory.getInstance();
        }

        String requestUrl = "";

        if (mCategory != null) {

            if (((BaseActivity) baseActivity).pref.getString("memberkeyid", "").equals("3")) {
                // The city falls back from city_id to profile_city_id to "1"; for example, with
                // only profile_city_id "7" stored, the URL ends in city_id=7&membership_id=3.
                requestUrl = mUrl + "?offer_id=" + offer_id + "&category_id=" + mCategory + "&city_id=" + baseActivity.pref.getString("city_id", baseActivity.pref.getString("profile_city_id", "1")) + "&membership_id=3";
            } else {
                requestUrl = mUrl + "?offer_id=" + offer_id + "&category_id=" + mCategory + "&city_id=" + baseActivity.pref.getString("city_id", baseActivity.pref.getString("profile_city_id", "1")) + "&membership_id=3";
            }

        }
        // Sends the stored user_session as a Bearer token; with no stored session the header is
        // just "Bearer ".
        baseActivity.mWebService.getCompanyData(requestUrl, "Bearer " + ((BaseActivity) getActivity()).pref.getString("user_session", "")).enqueue(new Callback<CompanyData>() {
            @Override
            public void onResponse(Call<CompanyData> call, Response<CompanyData> response) {

                // Stops the spinner first, so it ends whether the body parses or not.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // Retrofit leaves the body null for non-success HTTP codes, which leads to the
                // error-body branch below.
                if (response.body() != null) {


                    final CompanyData dataAll = response.body();

                    boolean status = response.body().isStatus();


                    // A body with status false changes nothing on screen apart from stopping the
                    // spinner.
                    if (status) {


                        List<CompanyData.Data> companyData = dataAll.getData();

                        if (companyData != null) {
                            txtMsg.setVisibility(View.GONE);
                            lyr_reds.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            if (mGPS.canGetLocation()) {
                                // A reading of exactly 0.0 is treated as no fix, so the list keeps
                                // the server's order in that case.
                                if (mGPS != null && !String.valueOf(mGPS.getLatitude()).equals("0.0") && !String.valueOf(mGPS.getLongitude()).equals("0.0")) {
                                    for (int i = 0; i < companyData.size(); i++) {

                                        CompanyData.Data mData = companyData.get(i);
                                        // Divides the helper's result by 1000, so a returned 2500
                                        // is stored as a distance of 2.5.
                                        float dDistnace = (mGPS.getDistanceBetweenTwoPoints(mGPS.getLatitude(), mGPS.getLongitude(), mData.getLatitude(), mData.getLongitude()) / 1000.00f);
                                        companyData.get(i).setDistance(dDistnace);
                                        dataAll.getData().get(i).setDistance(dDistnace);
                                    }

                                    // Sorts in place, nearest first; Float.compare gives a
                                    // consistent order even for NaN distances, which sort last.
                                    Collections.sort(companyData, new Comparator<CompanyData.Data>() {
                                        @Override
                                        public int compare(CompanyData.Data c1, CompanyData.Data c2) {
                                            return Float.compare(c1.getDistance(), c2.getDistance());
                                        }
                                    });
                                }
                            }


                            // Hands over the list only after sorting, so the adapter shows
                            // providers in distance order.
                            mServiceProviderListAdapter.dataSetChanged(companyData);

                            // opens the tapped service provider
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


                                    // Every branch assigns offer_id, so the extra sent below is
                                    // the offer id for any tab title.
                                    if (getTitle().equals("LOCK OFFERS")){
                                        tabname=offer_id;
                                    }else if (getTitle().equals("FREE OFFERS")){
                                        tabname=offer_id;
                                    }else {
                                        tabname=offer_id;
                                    }

                                    // The id is read from the adapter at the tapped position, then
                                    // also saved under key_spID after the new activity is started.
                                    Intent intent = new Intent(getContext(), ServiceProviderActivity.class);
                                    intent.putExtra("sp_ID", String.valueOf(((CompanyData.Data) mServiceProviderListAdapter.getItem(position)).getId()));
                                    intent.putExtra("tabname",String.valueOf(tabname));
                                    getActivity().startActivity(intent);
                                    baseActivity.pref.edit().putString("key_spID",String.valueOf(((CompanyData.Data) mServiceProviderListAdapter.getItem(position)).getId())).apply();

                                }
                            });
                        }


                    }


                } else {
                    Gson gson = new Gson();
                    try {
                        // Parses the error body as JSON into EntrError; reading the body can throw
                        // IOException, which is only printed.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);

                        // Only a parsed status of false switches to the message panel, showing the
                        // sad-face icon and the server's message.
                        if (entrError.isStatus() == false) {
                            mListView.setVisibility(View.GONE);
                            lyr_reds.setVisibility(View.VISIBLE);
                            ic_chimg.setImageResource(R.drawable.ic_face);
                            txttop.setText(entrError.getMessage());
                            txtsub.setText("");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Call<CompanyData> call, Throwable t) {
                // On a network failure the spinner stops and the list keeps whatever it showed
                // before.
                t.printStackTrace();

                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Loads providers with a membership id taken from the stored memberkeyid, then handles the
     * response the same way as goldRefresh.
     */
    public void refresh() {

        mSwipeRefreshLayout.setRefreshing(true);

        if (baseActivity.mWebService == null) {
            baseActivity.mWebService = WebServiceFactory.getInstance();
        }

        String requestUrl = "";

        if (mCategory != null) {

            // Parses the stored member key as a number so its range can be tested.
            int cmemID = Integer.parseInt(((BaseActivity) baseActivity).pref.getString("memberkeyid", ""));


            // Members 2 and 3 both request membership_id=2; for example memberkeyid "3" gives 2,
            // while "1" or "4" falls to the else branch.
            if (cmemID > 1 && cmemID < 4) {

                requestUrl = mUrl + "?offer_id=" + offer_id + "&category_id=" + mCategory + "&city_id=" + baseActivity.pref.getString("city_id", baseActivity.pref.getString("profile_city_id", "1")) + "&membership_id=2";
            } else {

                // Sends the stored memberkeyid text unchanged, so "1" produces membership_id=1;
                // the city uses the same fallback chain as goldRefresh.
                requestUrl = mUrl + "?offer_id=" + offer_id + "&category_id=" + mCategory + "&city_id=" + ((BaseActivity) baseActivity).pref.getString("city_id", ((BaseActivity) baseActivity).pref.getString("profile_city_id", "1")) + "&membership_id=" + ((BaseActivity) baseActivity).pref.getString("memberkeyid", "");

            }
        }

        // Uses the same Bearer header as goldRefresh.
        baseActivity.mWebService.getCompanyData(requestUrl, "Bearer " + ((BaseActivity) getActivity()).pref.getString("user_session", "")).enqueue(new Callback<CompanyData>() {
            @Override
            public void onResponse(Call<CompanyData> call, Response<CompanyData> response) {

                // Ends the pull animation before any parsing, as in goldRefresh.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // A null body means a non-success HTTP code, handled by the error branch.
                if (response.body() != null) {

                    final CompanyData dataAll = response.body();

                    boolean status = response.body().isStatus();

                    if (status) {


                        List<CompanyData.Data> companyData = dataAll.getData();

                        // A null data list leaves the current list and message views as they are.
                        if (companyData != null) {
                            txtMsg.setVisibility(View.GONE);
                            lyr_reds.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            if (mGPS.canGetLocation()) {
                                // Skips distance sorting when either coordinate reads exactly 0.0.
                                if (mGPS != null && !String.valueOf(mGPS.getLatitude()).equals("0.0") && !String.valueOf(mGPS.getLongitude()).equals("0.0")) {
                                    for (int i = 0; i < companyData.size(); i++) {

                                        CompanyData.Data mData = companyData.get(i);
                                        // Stored in thousandths of the helper's unit; for example
                                        // 800 becomes 0.8.
                                        float dDistnace = (mGPS.getDistanceBetweenTwoPoints(mGPS.getLatitude(), mGPS.getLongitude(), mData.getLatitude(), mData.getLongitude()) / 1000.00f);
                                        companyData.get(i).setDistance(dDistnace);
                                        dataAll.getData().get(i).setDistance(dDistnace);
                                    }

                                    // Nearest providers come first, in ascending order of the
                                    // distances just set.
                                    Collections.sort(companyData, new Comparator<CompanyData.Data>() {
                                        @Override
                                        public int compare(CompanyData.Data c1, CompanyData.Data c2) {
                                            return Float.compare(c1.getDistance(), c2.getDistance());
                                        }
                                    });
                                }
                            }


                            // Replaces the adapter's items with this response's list.
                            mServiceProviderListAdapter.dataSetChanged(companyData);

                            // opens the tapped service provider
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                                    if (getTitle().equals("LOCK OFFERS")){
                                        tabname=offer_id;
                                    }else if (getTitle().equals("FREE OFFERS")){
                                        tabname=offer_id;
                                    }else {
                                        tabname=offer_id;
                                    }

                                    Intent intent = new Intent(getContext(), ServiceProviderActivity.class);
                                    // Takes the item from the adapter at the tapped position, the
                                    // same source the saved key_spID uses below.
                                    CompanyData.Data spd = (CompanyData.Data) mServiceProviderListAdapter.getItem(position);

                                    intent.putExtra("sp_ID", String.valueOf(spd.getId()));
                                    intent.putExtra("tabname",String.valueOf(tabname));
                                    getActivity().startActivity(intent);

                                    baseActivity.pref.edit().putString("key_spID",String.valueOf(((CompanyData.Data) mServiceProviderListAdapter.getItem(position)).getId())).apply();
                                }
                            });
                        }


                    }


                } else {
                    Gson gson = new Gson();
                    try {
                        // Reads the error body as JSON; an IOException here is printed and leaves
                        // the screen unchanged.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);

                        // Swaps the list for the message panel with the server's text.
                        if (entrError.isStatus() == false) {
                            mListView.setVisibility(View.GONE);
                            lyr_reds.setVisibility(View.VISIBLE);
                            ic_chimg.setImageResource(R.drawable.ic_face);
                            txttop.setText(entrError.getMessage());
                            txtsub.setText("");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Call<CompanyData> call, Throwable t) {
                // Only stops the spinner; the list keeps its previous contents.
                t.printStackTrace();

                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

}
