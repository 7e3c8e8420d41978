/*
 * Gson model pairing a service id with its display name.
 */
package in.pay1.rmapp.entity;

import com.google.gson.annotations.SerializedName;

public class ServiceName {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;
}
