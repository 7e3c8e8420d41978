package in.pay1.rmapp.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Distributor from the "distributor_list" reply, also kept in the local database and passed
 * between screens as a Serializable. Two distributors are equal when all their fields are.
 */
public class Distributor implements Serializable {

    @SerializedName("id")
    public String distId;

    @SerializedName("company")
    public String company;

    @SerializedName("name")
    public String name;

    @SerializedName("mobile")
    public String mobile;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Distributor that = (Distributor) o;
        return equal(distId, that.distId) && equal(company, that.company)
                && equal(name, that.name) && equal(mobile, that.mobile);
    }

    @Override
    public int hashCode() {
        return distId == null ? 0 : distId.hashCode();
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
