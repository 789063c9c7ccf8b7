/*
 * Declares the Retrofit endpoints of the main backend. Retrofit builds the implementation, and
 * each method only returns an unstarted Call. Callers such as VerificationActivity pass that Call
 * to ApiCallManager.enqueue under a tag, so a newer request with the same tag cancels the older
 * one. A null header or a null boxed query argument is left out of the request. A null @Body makes
 * Retrofit throw when the request is built. The interface keeps no state, so the device id and
 * token must be passed on every call.
 */
package com.norvirex.heroeseleven.api;

import com.google.gson.JsonObject;
import com.norvirex.heroeseleven.api.request.ResendOtpRequest;
import com.norvirex.heroeseleven.api.request.SigninPinRequest;
import com.norvirex.heroeseleven.api.request.SigninRequest;
import com.norvirex.heroeseleven.api.request.UpdatePushToken;
import com.norvirex.heroeseleven.model.UpdatePaymentRequestKt;
import com.truecaller.android.sdk.TrueProfile;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The main backend (NorviRex.apiClient). Every call answers the JSON envelope read by
 * CallbackAdapter/BaseResponse. Paths are "api/&lt;method&gt;", the device id and the access token
 * travel as headers, other values as snake_case query parameters.
 */
public interface ApiService {

    // ---- app start, account

    @GET("api/getAppDefaultConfigData")
    Call<JsonObject> getAppDefaultConfigData(@Header("udid") String udid, @Header("access_token") String token);

    /**
     * Only the device id header is sent; there is no access_token parameter.
     */
    @GET("api/metadataCountry")
    Call<JsonObject> metadataCountry(@Header("udid") String udid);

    /**
     * Device type, version name and app name travel as query parameters; a null token simply drops
     * the access_token header.
     */
    @GET("api/checkAppVersion")
    Call<JsonObject> checkAppVersion(@Header("udid") String udid, @Header("access_token") String token,
                                     @Query("device_type") String deviceType, @Query("version_name") String versionName,
                                     @Query("app_name") String appName);

    /**
     * Starts the mobile sign-in; VerificationActivity then sends the SMS code through verifyOtp
     * with the same mobile and country_code values.
     */
    @POST("api/signin")
    Call<JsonObject> signin(@Header("udid") String udid, @Body SigninRequest body);

    /**
     * The Truecaller SDK profile object itself is the body, so its fields, as serialized by the
     * configured converter, are what the server receives.
     */
    @POST("api/signinTruecaller")
    Call<JsonObject> signinTruecaller(@Header("udid") String udid, @Body TrueProfile body);

    /**
     * The body is a raw JsonObject: VerificationActivity fills mobile, country_code and otp, then
     * reads the user JSON from the envelope's data and the token from its access_token.
     */
    @POST("api/verifyOtp")
    Call<JsonObject> verifyOtp(@Header("udid") String udid, @Body JsonObject body);

    /**
     * VerificationActivity builds this body from the phone number and country code it was given;
     * the reply's message text is searched for the new code.
     */
    @POST("api/resendOtp")
    Call<JsonObject> resendOtp(@Header("udid") String udid, @Body ResendOtpRequest body);

    @POST("api/signinWithPin")
    Call<JsonObject> signinWithPin(@Header("udid") String udid, @Body SigninPinRequest body);

    /**
     * A POST with no body; the two headers are all that is sent.
     */
    @POST("api/signOut")
    Call<JsonObject> signOut(@Header("udid") String udid, @Header("access_token") String token);

    @POST("api/updatePushToken")
    Call<JsonObject> updatePushToken(@Header("udid") String udid, @Header("access_token") String token, @Body UpdatePushToken body);

    /**
     * The device id goes out twice, once as the udid header and once as the udid2 query parameter;
     * the two arguments are independent and need not be equal.
     */
    @POST("api/updateAppVersion")
    Call<JsonObject> updateAppVersion(@Header("udid") String udid, @Header("access_token") String token,
                                      @Query("udid2") String udid2, @Query("version_name") String versionName);

    /**
     * A paged list for one country; page, datetime and limit are boxed, so any of them passed as
     * null is omitted. No access token is sent.
     */
    @GET("api/getCities")
    Call<JsonObject> getCities(@Header("udid") String udid, @Query("country_id") Integer countryId,
                               @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    /**
     * Takes the same parameters as getCities and differs only in path.
     */
    @GET("api/getStates")
    Call<JsonObject> getStates(@Header("udid") String udid, @Query("country_id") Integer countryId,
                               @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    @POST("api/updateUserProfile")
    Call<JsonObject> updateUserProfile(@Header("udid") String udid, @Header("access_token") String token, @Body JsonObject body);

    /**
     * Multipart upload: category, thumbnail and file are pre-built parts, each carrying its own
     * name and content type, and Retrofit skips a null part. type, user_id and
     * user_verification_id still travel in the query string, not in the multipart body.
     */
    @Multipart
    @POST("api/uploadMedia")
    Call<JsonObject> uploadMedia(@Header("udid") String udid, @Header("access_token") String token,
                                 @Query("type") String type, @Query("user_id") Integer userId,
                                 @Query("user_verification_id") Integer userVerificationId,
                                 @Part MultipartBody.Part category, @Part MultipartBody.Part thumbnail,
                                 @Part MultipartBody.Part file);

    @GET("api/getUserProfile")
    Call<JsonObject> getUserProfile(@Header("udid") String udid, @Header("access_token") String token);

    // ---- matches

    @GET("api/getMyMatches")
    Call<JsonObject> getMyMatches(@Header("udid") String udid, @Header("access_token") String token);

    /**
     * Each filter is a single string, so a list of tournament or location ids must be encoded into
     * one value before the call. type is passed through as an integer.
     */
    @GET("api/getMatches")
    Call<JsonObject> getMatches(@Header("udid") String udid, @Header("access_token") String token,
                                @Query("tournament_ids") String tournamentIds, @Query("location_ids") String locationIds,
                                @Query("page") Long page, @Query("datetime") Long datetime, @Query("type") Integer type);

    @GET("api/getUpcomingMatchFilter")
    Call<JsonObject> getUpcomingMatchFilter(@Header("udid") String udid, @Header("access_token") String token);

    /**
     * The upcoming, live and past lists take the same page, datetime and limit triple and differ
     * only in path.
     */
    @GET("api/getMyUpcomingMatches")
    Call<JsonObject> getMyUpcomingMatches(@Header("udid") String udid, @Header("access_token") String token,
                                          @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    @GET("api/getMyLiveMatches")
    Call<JsonObject> getMyLiveMatches(@Header("udid") String udid, @Header("access_token") String token,
                                      @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    @GET("api/getMyPastMatches")
    Call<JsonObject> getMyPastMatches(@Header("udid") String udid, @Header("access_token") String token,
                                      @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    @GET("api/getMatchInfo")
    Call<JsonObject> getMatchInfo(@Header("udid") String udid, @Header("access_token") String token, @Query("match_id") Integer matchId);

    /**
     * The player stats for one match are paged with the same page, datetime and limit triple as
     * the match lists.
     */
    @GET("api/getMatchPlayerStats")
    Call<JsonObject> getMatchPlayerStats(@Header("udid") String udid, @Header("access_token") String token, @Query("match_id") Integer matchId,
                                         @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    /**
     * A player is addressed together with a team and a tournament; all three ids are boxed, so a
     * null one is dropped from the query.
     */
    @GET("api/getPlayerMiniProfile")
    Call<JsonObject> getPlayerMiniProfile(@Header("udid") String udid, @Header("access_token") String token,
                                          @Query("player_id") Integer playerId, @Query("team_id") Integer teamId,
                                          @Query("tournament_id") Integer tournamentId);

    // ---- contests

    @GET("api/getMatchContestList")
    Call<JsonObject> getMatchContestList(@Header("udid") String udid, @Header("access_token") String token, @Query("match_id") Integer matchId,
                                         @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    /**
     * Sends the same match_id and paging parameters as getMatchContestList; only the path differs.
     */
    @GET("api/getMyContestList")
    Call<JsonObject> getMyContestList(@Header("udid") String udid, @Header("access_token") String token, @Query("match_id") Integer matchId,
                                      @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    /**
     * From here on, one contest is addressed by match_contest_id rather than match_id: here, in
     * the leaderboard, prize pool and balance check calls, and in the second getMyTeamList.
     */
    @GET("api/getMatchContestDetails")
    Call<JsonObject> getMatchContestDetails(@Header("udid") String udid, @Header("access_token") String token,
                                            @Query("match_contest_id") Integer matchContestId);

    @GET("api/getMatchContestLeaderBoard")
    Call<JsonObject> getMatchContestLeaderBoard(@Header("udid") String udid, @Header("access_token") String token,
                                                @Query("match_contest_id") Integer matchContestId,
                                                @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    @GET("api/getRevisePrizePool")
    Call<JsonObject> getRevisePrizePool(@Header("udid") String udid, @Header("access_token") String token,
                                        @Query("match_contest_id") Integer matchContestId);

    /**
     * entry is a String, so the value is sent in whatever text form the caller gives, with no
     * number formatting by Retrofit.
     */
    @GET("api/checkBalanceBeforeJoinContest")
    Call<JsonObject> checkBalanceBeforeJoinContest(@Header("udid") String udid, @Header("access_token") String token,
                                                   @Query("match_contest_id") Integer matchContestId, @Query("entry") String entry,
                                                   @Query("team_count") Integer teamCount);

    /**
     * The JsonObject body's keys are set entirely by the caller; nothing in this interface shapes
     * or checks them.
     */
    @POST("api/addTeamInMatchContest")
    Call<JsonObject> addTeamInMatchContest(@Header("udid") String udid, @Header("access_token") String token, @Body JsonObject body);

    /**
     * contest_size and entry_fee are strings too and are sent exactly as given.
     */
    @GET("api/getMatchContestConfig")
    Call<JsonObject> getMatchContestConfig(@Header("udid") String udid, @Header("access_token") String token,
                                           @Query("contest_size") String contestSize, @Query("entry_fee") String entryFee);

    @POST("api/addMatchContest")
    Call<JsonObject> addMatchContest(@Header("udid") String udid, @Header("access_token") String token, @Body JsonObject body);

    // ---- teams

    @GET("api/getTeamPlayerList")
    Call<JsonObject> getTeamPlayerList(@Header("udid") String udid, @Header("access_token") String token,
                                       @Query("tournament_id") Integer tournamentId, @Query("match_id") Integer matchId,
                                       @Query("team_a_id") Integer teamAId, @Query("team_b_id") Integer teamBId);

    /**
     * getTeamDetails and getTeamPreview take the same user_team_id and differ only in path.
     */
    @GET("api/getTeamDetails")
    Call<JsonObject> getTeamDetails(@Header("udid") String udid, @Header("access_token") String token, @Query("user_team_id") Integer userTeamId);

    @GET("api/getTeamPreview")
    Call<JsonObject> getTeamPreview(@Header("udid") String udid, @Header("access_token") String token, @Query("user_team_id") Integer userTeamId);

    /**
     * addTeam and updateTeam share a free-form JsonObject body; the caller decides which ids it
     * carries.
     */
    @POST("api/addTeam")
    Call<JsonObject> addTeam(@Header("udid") String udid, @Header("access_token") String token, @Body JsonObject body);

    @POST("api/updateTeam")
    Call<JsonObject> updateTeam(@Header("udid") String udid, @Header("access_token") String token, @Body JsonObject body);

    /**
     * Two overloads share the api/getMyTeamList path; this one sends match_id and paging only.
     */
    @GET("api/getMyTeamList")
    Call<JsonObject> getMyTeamList(@Header("udid") String udid, @Header("access_token") String token, @Query("match_id") Integer matchId,
                                   @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    /**
     * This overload adds match_contest_id; passing null for it produces the same request as the
     * overload above.
     */
    @GET("api/getMyTeamList")
    Call<JsonObject> getMyTeamList(@Header("udid") String udid, @Header("access_token") String token, @Query("match_id") Integer matchId,
                                   @Query("match_contest_id") Integer matchContestId,
                                   @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    // ---- wallet, payments

    @GET("api/getWalletInfo")
    Call<JsonObject> getWalletInfo(@Header("udid") String udid, @Header("access_token") String token);

    /**
     * Paged with page, datetime and limit like the match lists, and takes no match filter.
     */
    @GET("api/getTransactionHistory")
    Call<JsonObject> getTransactionHistory(@Header("udid") String udid, @Header("access_token") String token,
                                           @Query("page") Long page, @Query("datetime") Long datetime, @Query("limit") Integer limit);

    @POST("api/addCricInsightsPayment")
    Call<JsonObject> addCricInsightsPayment(@Header("udid") String udid, @Header("access_token") String token, @Body JsonObject body);

    /**
     * This is the only payment call with a typed body, the Kotlin UpdatePaymentRequestKt class,
     * serialized by the configured converter; the subscription variant below takes a raw
     * JsonObject.
     */
    @POST("api/updatePaymentStatus")
    Call<JsonObject> updatePaymentStatus(@Header("udid") String udid, @Header("access_token") String token, @Body UpdatePaymentRequestKt body);

    @POST("api/updateSubscriptionPaymentStatus")
    Call<JsonObject> updateSubscriptionPaymentStatus(@Header("udid") String udid, @Header("access_token") String token, @Body JsonObject body);

    @GET("api/getWithdrawalScreenData")
    Call<JsonObject> getWithdrawalScreenData(@Header("udid") String udid, @Header("access_token") String token);

    /**
     * The body is a caller-built JsonObject; Retrofit sends the path unchanged, so its spelling
     * must match the server's route as it stands.
     */
    @POST("api/withDrawMoney")
    Call<JsonObject> withDrawMoney(@Header("udid") String udid, @Header("access_token") String token, @Body JsonObject body);

    // ---- account verification

    @GET("api/getVerificationUserDetails")
    Call<JsonObject> getVerificationUserDetails(@Header("udid") String udid, @Header("access_token") String token);

    /**
     * Each verification step posts its own caller-built JsonObject; the three endpoints share no
     * typed request class.
     */
    @POST("api/verifyEmailAddress")
    Call<JsonObject> verifyEmailAddress(@Header("udid") String udid, @Header("access_token") String token, @Body JsonObject body);

    @POST("api/verifyPANDetails")
    Call<JsonObject> verifyPANDetails(@Header("udid") String udid, @Header("access_token") String token, @Body JsonObject body);

    @POST("api/verifyBankDetails")
    Call<JsonObject> verifyBankDetails(@Header("udid") String udid, @Header("access_token") String token, @Body JsonObject body);

    /**
     * A lookup by the ifsc query string alone; Retrofit URL-encodes the value.
     */
    @GET("api/getBankDetailsByIfscCode")
    Call<JsonObject> getBankDetailsByIfscCode(@Header("udid") String udid, @Header("access_token") String token, @Query("ifsc") String ifsc);
}
