/*
 * Declares a Retrofit call that fetches a list of FmRadio_Model items from ixderex.php, paged by a
 * startrow query parameter.
 */
package com.ixderex.keralaradiomusics.utils;

import com.ixderex.keralaradiomusics.FmRadio_Model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FmRadioApi {

    String Password="String";
    String  country ="?username=String&password=String";
    /**
     * Retrofit appends startrow after the query string already in this path, giving
     * ...&startrow=page.
     */
    @GET("ixderex.php?username=String&password=String")
    Call<List<FmRadio_Model>> getMovies(@Query("startrow") int page);
}
