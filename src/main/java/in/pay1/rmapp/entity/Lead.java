/*
 * Gson model of one lead, Serializable so it can be passed whole in an Intent extra or a Bundle.
 */
package in.pay1.rmapp.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Lead implements Serializable {

    @SerializedName("id")
    public String leadId;

    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String phone;

    @SerializedName("state")
    public String state;

    @SerializedName("city")
    public String city;

    @SerializedName("pin_code")
    public String pin_code;

    @SerializedName("shop_name")
    public String shop_name;

    @SerializedName("current_business")
    public String current_business;

    @SerializedName("converted_date")
    public String converted_date;

    @SerializedName("converted_dist_id")
    public String converted_dist_id;

    @SerializedName("dist_id")
    public String dist_id;

    @SerializedName("followup_date")
    public String followup_date;

    @SerializedName("followup_remark")
    public String followup_remark;

    /**
     * JSON "status" fills statusId and "lead_values" fills status, so the Java names and the JSON
     * keys are crossed; go by the annotation, not the field name.
     */
    @SerializedName("status")
    public String statusId;

    /**
     * The only numeric field; every other value, dates included, is kept as a raw string.
     */
    @SerializedName("lead_type")
    public int lead_type;

    @SerializedName("lead_values")
    public String status;

    @SerializedName("creation_date")
    public String creation_date;
}
