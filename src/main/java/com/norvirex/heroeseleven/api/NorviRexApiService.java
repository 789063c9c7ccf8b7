/*
 * Declares the read-only GET endpoints of the player-insight backend. Each method returns an
 * unstarted Call, and a null header or boxed query value is dropped from the request. The three
 * stats calls take the same player id and the same seven string filters.
 */
package com.norvirex.heroeseleven.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * The player-insight backend (NorviRex.norviRexApiClient), same conventions as ApiService.
 * The callers pass no access token (null headers are left out).
 */
public interface NorviRexApiService {

    @GET("api/getPlayerFilter")
    Call<JsonObject> getPlayerFilter(@Header("udid") String udid, @Header("access_token") String token, @Query("player_id") Integer playerId);

    /**
     * The seven filters are strings sent exactly as given. Paging here uses last_match_id,
     * date_time_utc and limit instead of the page and datetime pair used in ApiService.
     */
    @GET("api/getBattingInsightsAllCurrentForm")
    Call<JsonObject> getBattingInsightsAllCurrentForm(@Header("udid") String udid, @Header("access_token") String token,
                                                      @Query("player_id") Integer playerId, @Query("team_id") String teamId,
                                                      @Query("tournament_id") String tournamentId, @Query("ball_type") String ballType,
                                                      @Query("match_inning") String matchInning, @Query("overs") String overs,
                                                      @Query("year") String year, @Query("last_match_id") Long lastMatchId,
                                                      @Query("date_time_utc") Long dateTimeUtc, @Query("limit") Integer limit);

    /**
     * Takes the same parameters as the batting call; only the path differs.
     */
    @GET("api/getBowlingInsightsAllCurrentForm")
    Call<JsonObject> getBowlingInsightsAllCurrentForm(@Header("udid") String udid, @Header("access_token") String token,
                                                      @Query("player_id") Integer playerId, @Query("team_id") String teamId,
                                                      @Query("tournament_id") String tournamentId, @Query("ball_type") String ballType,
                                                      @Query("match_inning") String matchInning, @Query("overs") String overs,
                                                      @Query("year") String year, @Query("last_match_id") Long lastMatchId,
                                                      @Query("date_time_utc") Long dateTimeUtc, @Query("limit") Integer limit);

    /**
     * Takes the same filters as the two insight calls but none of last_match_id, date_time_utc or
     * limit, so this call has no paging.
     */
    @GET("api/getPlayerStats")
    Call<JsonObject> getPlayerStats(@Header("udid") String udid, @Header("access_token") String token,
                                    @Query("player_id") Integer playerId, @Query("team_id") String teamId,
                                    @Query("tournament_id") String tournamentId, @Query("ball_type") String ballType,
                                    @Query("match_inning") String matchInning, @Query("overs") String overs,
                                    @Query("year") String year);
}
