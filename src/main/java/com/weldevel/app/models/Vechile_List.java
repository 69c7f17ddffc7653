/*
 * Gson model for one vehicle entry with an id, name, total price, hourly price, an Image and a
 * list of AvailableLocationsItem, and also Parcelable for passing between Android components. The
 * JSON key "totalPrice" maps to amount, and "price_per_hour" maps to price_perhour. writeToParcel
 * and the Parcel constructor share one field order: id, name, amount, hourly price, image, then
 * locations.
 */
package com.weldevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Vechile_List implements Parcelable {
    /**
     * Primitive int, so a missing "id" leaves 0 rather than null.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * This key is camelCase, unlike the snake_case keys around it, and its value is stored in
     * amount.
     */
    @SerializedName("totalPrice")
    private String amount;


    @SerializedName("available_locations")
    private ArrayList<AvailableLocationsItem> availableLocationsItem;
    @SerializedName("price_per_hour")
    private String price_perhour;
    @SerializedName("image")
    private Image imagelist;


    public ArrayList<AvailableLocationsItem> getAvailableLocationsItem() {
        return availableLocationsItem;
    }

    public void setAvailableLocationsItem(ArrayList<AvailableLocationsItem> availableLocationsItem) {
        this.availableLocationsItem = availableLocationsItem;
    }

    protected Vechile_List(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.amount = in.readString();
        this.price_perhour = in.readString();
        // Passing Image's class loader lets the nested Parcelable class be resolved while
        // unparcelling.
        this.imagelist = in.readParcelable(Image.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList in writeToParcel, so a null list written
        // there comes back null here.
        this.availableLocationsItem = in.createTypedArrayList(AvailableLocationsItem.CREATOR);
    }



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

    /**
     * Android rebuilds instances through this static CREATOR, which delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Vechile_List> CREATOR = new Parcelable.Creator<Vechile_List>() {
        @Override
        public Vechile_List createFromParcel(Parcel source) {
            return new Vechile_List(source);
        }

        @Override
        public Vechile_List[] newArray(int size) {
            return new Vechile_List[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract the Parcel constructor reads back, so a new field must go at
        // the same position in both methods.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.amount);
        dest.writeString(this.price_perhour);
        // The flags are passed on so the nested Image is written under the same context.
        dest.writeParcelable(this.imagelist, flags);
        dest.writeTypedList(this.availableLocationsItem);
    }
}
