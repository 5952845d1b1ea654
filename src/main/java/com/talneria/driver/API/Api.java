/*
 * Declares the Retrofit calls for provider settings, the service list and notifications; each
 * method returns an unstarted Call whose body Gson maps to the named model. The notification calls
 * take the Authorization value from the caller and add a fixed X-Requested-With header.
 */
package com.talneria.driver.API;

import com.talneria.driver.Models.ConstDataResponse;
import com.talneria.driver.Models.Servicelistresponse;
import com.talneria.driver.model.notif_model.NotifModel;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface Api {

    @GET("api/provider/settings")
    Call<ConstDataResponse> getconstdata();

    @GET("api/provider/services")
    Call<Servicelistresponse> getallservices();

    @Headers("X-Requested-With: XMLHttpRequest")
    @GET("api/provider/notifications")
    Call<NotifModel> getAllNotif(@Header("Authorization") String auth);

    /**
     * An empty id deletes every notification.
     */
    @Headers("X-Requested-With: XMLHttpRequest")
    @DELETE("api/provider/notifications")
    Call<NotifModel> delNotif(@Header("Authorization") String auth, @Query("id") String id);
}
