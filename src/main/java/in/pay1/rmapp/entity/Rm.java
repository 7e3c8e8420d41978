package in.pay1.rmapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Child relationship manager from the "child_rm" reply. Two RMs are equal when name and uid are.
 */
public class Rm {

    @SerializedName("name")
    public String name;

    @SerializedName("uid")
    public String uid;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Rm that = (Rm) o;
        return (name == null ? that.name == null : name.equals(that.name))
                && (uid == null ? that.uid == null : uid.equals(that.uid));
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
