/*
 * Immutable record of an account's id, name, account name and owner name, whose Gson
 * SerializedName keys map each field to a JSON key of the same name.
 */
package calendar.model;

import com.google.gson.annotations.SerializedName;

public final class AccountInfo {

    @SerializedName("id")
    public final String id;

    @SerializedName("name")
    public final String name;

    @SerializedName("accountName")
    public final String accountName;

    @SerializedName("ownerName")
    public final String ownerName;

    public AccountInfo(String id, String name, String accountName, String ownerName) {
        this.id = id;
        this.name = name;
        this.accountName = accountName;
        this.ownerName = ownerName;
    }

    @Override
    public String toString() {
        // Joins the four fields with hyphens in declaration order, so id "a" with the rest null
        // prints as a-null-null-null.
        return this.id + "-" + this.name + "-" + this.accountName + "-" + this.ownerName;
    }
}
