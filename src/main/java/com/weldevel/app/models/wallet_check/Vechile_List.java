/*
 * Holds one vehicle entry from a JSON response (id, name, total price, hourly price, an image and
 * a list of available locations), mapped by Gson, and copies itself through an Android Parcel. The
 * constructor and writeToParcel handle id, name, amount, price_perhour, imagelist and
 * availableLocationsItem in one shared order. The nested image and location items are parceled
 * through their own parcel code, resolved with Image's class loader and
 * AvailableLocationsItem.CREATOR.
 */
package com.weldevel.app.models.wallet_check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.weldevel.app.models.AvailableLocationsItem;
import com.weldevel.app.models.Image;

import java.util.ArrayList;

public class Vechile_List implements Parcelable {


    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * Filled from the "totalPrice" JSON key and kept as a String, not a number.
     */
    @SerializedName("totalPrice")
    private String amount;
    @SerializedName("image")
    private Image imagelist;

    @SerializedName("price_per_hour")
    private String price_perhour;

    public ArrayList<AvailableLocationsItem> getAvailableLocationsItem() {
        return availableLocationsItem;
    }

    public void setAvailableLocationsItem(ArrayList<AvailableLocationsItem> availableLocationsItem) {
        this.availableLocationsItem = availableLocationsItem;
    }

    /**
     * Filled from the "available_locations" JSON array. It is declared after its accessors, but it
     * is parceled last in both directions.
     */
    @SerializedName("available_locations")
    private ArrayList<AvailableLocationsItem> availableLocationsItem;

    /**
     * Reads in the same order writeToParcel writes; moving one read without the matching write
     * would misread every later field.
     */
    protected Vechile_List(Parcel in) {
        id = in.readInt();
        name = in.readString();
        amount = in.readString();
        price_perhour = in.readString();
        // Uses Image's class loader to resolve the class name stored by writeParcelable; a null
        // image comes back as null.
        imagelist = in.readParcelable(Image.class.getClassLoader());
        // Rebuilds the location list element by element with AvailableLocationsItem.CREATOR,
        // matching writeTypedList in writeToParcel.
        availableLocationsItem = in.createTypedArrayList(AvailableLocationsItem.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds instances, including
     * arrays through newArray.
     */
    public static final Creator<Vechile_List> CREATOR = new Creator<Vechile_List>() {
        @Override
        public Vechile_List createFromParcel(Parcel in) {
            return new Vechile_List(in);
        }

        @Override
        public Vechile_List[] newArray(int size) {
            return new Vechile_List[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public String getPrice_perhour() {
        return price_perhour;
    }

    public void setPrice_perhour(String price_perhour) {
        this.price_perhour = price_perhour;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Image getImagelist() {
        return imagelist;
    }

    public void setImagelist(Image imagelist) {
        this.imagelist = imagelist;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (id, name, amount, price_perhour, image, locations) must match the
        // reads in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(amount);
        dest.writeString(price_perhour);
        dest.writeParcelable(imagelist, flags);
        dest.writeTypedList(availableLocationsItem);
    }
}
