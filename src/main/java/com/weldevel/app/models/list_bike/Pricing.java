/*
 * Holds the pricing terms for a bike listing, parsed by Gson from the pricing object nested in
 * Pickup and carried inside a Pickup parcel. writeToParcel and the Parcel constructor must agree
 * on field order: category, city, delivery charge, id, then the two rates.
 */
package com.weldevel.app.models.list_bike;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pricing implements Parcelable {

    @SerializedName("category")
    @Expose
    String category;
    @SerializedName("city")
    @Expose
    String city;
    @SerializedName("delivery_charge_fixed")
    @Expose
    float delivery_charge_fixed;
    @SerializedName("id")
    @Expose
    int id;
    /**
     * Gson fills this field from the price_per_minute key, so the value is what the server sends
     * under that key, whatever the field name says.
     */
    @SerializedName("price_per_minute")
    @Expose
    float price_per_hour;
    @SerializedName("price_per_km")
    @Expose
    float price_per_km;

    public Pricing() {
    }

    /**
     * Sets only the rate; category and city stay null and the other numbers stay 0.
     */
    public Pricing(float price_per_hour) {
        this.price_per_hour = price_per_hour;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getDelivery_charge_fixed() {
        return delivery_charge_fixed;
    }

    public void setDelivery_charge_fixed(float delivery_charge_fixed) {
        this.delivery_charge_fixed = delivery_charge_fixed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getPrice_per_hour() {
        return price_per_hour;
    }

    public void setPrice_per_hour(float price_per_hour) {
        this.price_per_hour = price_per_hour;
    }

    public float getPrice_per_km() {
        return price_per_km;
    }

    public void setPrice_per_km(float price_per_km) {
        this.price_per_km = price_per_km;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both Strings may be null; writeString and readString carry null directly, so no flag
        // byte is needed.
        dest.writeString(this.category);
        dest.writeString(this.city);
        dest.writeFloat(this.delivery_charge_fixed);
        dest.writeInt(this.id);
        dest.writeFloat(this.price_per_hour);
        dest.writeFloat(this.price_per_km);
    }

    /**
     * Must read the same six values in the same order and types as writeToParcel wrote them.
     */
    protected Pricing(Parcel in) {
        this.category = in.readString();
        this.city = in.readString();
        this.delivery_charge_fixed = in.readFloat();
        this.id = in.readInt();
        this.price_per_hour = in.readFloat();
        this.price_per_km = in.readFloat();
    }

    /**
     * Pickup's readParcelable uses this CREATOR to rebuild the nested pricing.
     */
    public static final Creator<Pricing> CREATOR = new Creator<Pricing>() {
        @Override
        public Pricing createFromParcel(Parcel source) {
            return new Pricing(source);
        }

        @Override
        public Pricing[] newArray(int size) {
            return new Pricing[size];
        }
    };
}
