/*
 * Declares a Retrofit call that fetches one page of FmRadio_Model items from recent.php.
 */
package com.ixderex.keralaradiomusics.utils;

import com.ixderex.keralaradiomusics.FmRadio_Model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FavouriteVideoApi {
    /**
     * The page argument is sent as startrow, so getMovies(20) requests recent.php?startrow=20.
     */
    @GET("recent.php")
    Call<List<FmRadio_Model>> getMovies(@Query("startrow") int page);
}
