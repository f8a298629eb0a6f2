/*
 * Declares each backend call as a Retrofit method that returns a Call for the caller to enqueue or
 * execute; the model class in each return type is what the response body is converted into. Most
 * calls take an Authorization header string that callers build themselves. getLoginData and
 * getUserRegister take none, and getResetPassword names its header parameter rawSession. Request
 * data goes out in three forms: @Body maps, one form-encoded email field and one multipart avatar
 * part.
 */
package com.fenradex.vouch365.Interfaces;

import com.fenradex.vouch365.Model.CompanyData;
import com.fenradex.vouch365.Model.CompanyDetails;
import com.fenradex.vouch365.Model.EntrCategorysData;
import com.fenradex.vouch365.Model.EntrCitiesData;
import com.fenradex.vouch365.Model.EntrEasypayData;
import com.fenradex.vouch365.Model.EntrEasypayPutTransaction;
import com.fenradex.vouch365.Model.EntrEasypayTransaction;
import com.fenradex.vouch365.Model.EntrProduct;
import com.fenradex.vouch365.Model.EntrRequestData;
import com.fenradex.vouch365.Model.EntrReviewData;
import com.fenradex.vouch365.Model.EntrSessionData;
import com.fenradex.vouch365.Model.EntrSlider;
import com.fenradex.vouch365.Model.EntrSwapData;
import com.fenradex.vouch365.Model.EntrUserData;
import com.fenradex.vouch365.Model.EntrVoucherID;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Url;

// Every call passes the full URL; request maps are sent as JSON bodies.
public interface WebService {

    /**
     * getSession, getAppVersion, getInAppCampDataList, getLoginData, getUserRegister and getRedeem
     * all parse into EntrSessionData, so that one model must fit all of their bodies.
     */
    @GET
    Call<EntrSessionData> getSession(@Url String url, @Header("Authorization") String auth);

    /**
     * A PUT with a JSON map body; the reply parses as EntrUserData.
     */
    @PUT
    Call<EntrUserData> getUpdateDetails(@Url String url, @Header("Authorization") String auth, @Body HashMap<String, Object> body);

    @GET
    Call<EntrSessionData> getAppVersion(@Url String url, @Header("Authorization") String auth);

    @GET
    Call<EntrSessionData> getInAppCampDataList(@Url String url, @Header("Authorization") String auth);

    /**
     * Pending requests are returned as EntrRequestData, a list of type and sender pairs.
     */
    @GET
    Call<EntrRequestData> getPendingRequest(@Url String url, @Header("Authorization") String auth);

    // Raw Map: callers pass both HashMap<String,String> (BaseActivity) and HashMap<String,Object> (LoginActivity).
    @POST
    Call<EntrUserData> getFCMTokkem(@Url String url, @Header("Authorization") String auth, @Body Map body);

    /**
     * Same shape as getFeedBack and getMemberShip: a String-to-String map body and an EntrUserData
     * reply.
     */
    @POST
    Call<EntrUserData> ChangePassword(@Url String url, @Header("Authorization") String auth, @Body Map<String, String> body);

    @Multipart
    @POST
    Call<EntrUserData> uploadProfilePicture(@Url String url, @Header("Authorization") String auth, @Part MultipartBody.Part avatar);

    /**
     * No Authorization header, unlike most calls, and the map values may be any object.
     */
    @POST
    Call<EntrSessionData> getLoginData(@Url String url, @Body HashMap<String, Object> body);

    /**
     * Form-encoded, so the body is email=<value> rather than JSON, and the session string goes
     * into the header exactly as passed.
     */
    @FormUrlEncoded
    @POST
    Call<EntrUserData> getResetPassword(@Url String url, @Header("Authorization") String rawSession, @Field("email") String email);

    @POST
    Call<EntrUserData> getFeedBack(@Url String url, @Header("Authorization") String auth, @Body Map<String, String> body);

    @POST
    Call<EntrUserData> getMemberShip(@Url String url, @Header("Authorization") String auth, @Body Map<String, String> body);

    @GET
    Call<EntrCitiesData> getCities(@Url String url, @Header("Authorization") String auth);

    /**
     * Also sent without a header; its map allows String values only.
     */
    @POST
    Call<EntrSessionData> getUserRegister(@Url String url, @Body HashMap<String, String> body);

    @GET
    Call<EntrSlider> getAllSliderDetails(@Url String url, @Header("Authorization") String auth);

    @GET
    Call<EntrCategorysData> getCategorys(@Url String url, @Header("Authorization") String auth);

    @GET
    Call<EntrCategorysData> getOffers(@Url String url, @Header("Authorization") String auth);

    /**
     * The reply parses as EntrProduct: status, message and a product list.
     */
    @GET
    Call<EntrProduct> getProductFiltere(@Url String url, @Header("Authorization") String auth);

    /**
     * POST creates an Easypay transaction whose operation id sits deep in EntrEasypayTransaction;
     * the PUT below returns only a status flag.
     */
    @POST
    Call<EntrEasypayTransaction> EpayTransData(@Url String url, @Header("Authorization") String auth, @Body HashMap<String, Object> body);

    @PUT
    Call<EntrEasypayPutTransaction> EpayPutTransData(@Url String url, @Header("Authorization") String auth, @Body HashMap<String, Object> body);

    @POST
    Call<EntrUserData> ReimburseVoucher(@Url String url, @Header("Authorization") String auth, @Body HashMap<String, String> body);

    @GET
    Call<EntrVoucherID> getVoucherID(@Url String url, @Header("Authorization") String auth);

    /**
     * The reply is the Parcelable CompanyDetails, which can be passed on as a fragment argument.
     */
    @GET
    Call<CompanyDetails> getCompanyDetails(@Url String url, @Header("Authorization") String auth);

    /**
     * Favourites, reviews and redeem send Object-valued maps, so their values can be numbers as
     * well as strings.
     */
    @POST
    Call<EntrUserData> Add_OR_Remove_Favourite(@Url String url, @Header("Authorization") String auth, @Body HashMap<String, Object> body);

    @POST
    Call<EntrUserData> getReviews(@Url String url, @Header("Authorization") String auth, @Body HashMap<String, Object> body);

    @POST
    Call<EntrSessionData> getRedeem(@Url String url, @Header("Authorization") String auth, @Body HashMap<String, Object> body);

    /**
     * Swap and ping send String-only maps and read replies as EntrUserData.
     */
    @POST
    Call<EntrUserData> SendSwap(@Url String url, @Header("Authorization") String auth, @Body HashMap<String, String> body);

    @POST
    Call<EntrUserData> SendPing(@Url String url, @Header("Authorization") String auth, @Body HashMap<String, String> body);

    // Vendor lists: all vendors, the member's favourites, the vendors where the member redeemed.
    @GET
    Call<CompanyData> getCompanyData(@Url String url, @Header("Authorization") String auth);

    /**
     * Reads one payment status as EntrEasypayData, a model with no status flag.
     */
    @GET
    Call<EntrEasypayData> geteasypay(@Url String url, @Header("Authorization") String auth);

    /**
     * Reviews and swap vouchers each have their own list model.
     */
    @GET
    Call<EntrReviewData> getVendorReviews(@Url String url, @Header("Authorization") String auth);

    @GET
    Call<EntrSwapData> getSwapVouchers(@Url String url, @Header("Authorization") String auth);
}
