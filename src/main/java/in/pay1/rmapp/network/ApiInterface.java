/*
 * Retrofit contract: one form-encoded POST carrying the whole request in field "req" and returning
 * raw JSON.
 */
package in.pay1.rmapp.network;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("/relationship_manager/apis")
    Call<JsonElement> hitApi(@Field("req") String params);
}
