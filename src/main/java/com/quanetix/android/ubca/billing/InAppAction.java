/*
 * Holds one in-app action built from the server's JSON and carries it through Parcels, so lists of
 * actions fit in a Bundle. A purchase action keeps its title, product id and Google price, and
 * updateLabel turns the title into display text. Any other action keeps only a message and a url.
 */
package com.quanetix.android.ubca.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models one in-app action returned by the service: either a purchase, tagged with
 * the product id and the price obtained from Google, or a message with a url.
 */
public class InAppAction implements Parcelable {

    /**
     * Parcelable readers look up this static CREATOR to rebuild instances.
     */
    public static final Creator CREATOR = new InAppActionCreator();

    private  InAppActionType type = InAppActionType.none;
    private  String title = null;
    private  String productId = null;
    private  String price = null;
    private  String label = null;
    private  String message = null;
    private  String url = null;


    public InAppAction(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. The type travels as its
        // enum ordinal, so reordering InAppActionType values breaks reading of parcels written
        // before the change.
        type = InAppActionType.values()[in.readInt()];
        title = in.readString();
        productId = in.readString();
        price = in.readString();
        label = in.readString();
        message = in.readString();
        url = in.readString();
    }


    public InAppAction(JSONObject json, String productId, String price) throws JSONException {
        String type = json.getString("type");
        // Only the type string iap yields a purchase. Anything else becomes a message, leaving
        // title, productId, price and label null.
        if (type.equals("iap")) {
            this.type = InAppActionType.purchase;
            title = json.getString("title");
            this.productId = productId;
            this.price = price;
            label = title;
        }
        else {
            this.type = InAppActionType.message;
            message = json.getString("message");
            url = json.getString("url");
        }
    }


    public int describeContents() {
        return hashCode();
    }


    /**
     * Update the label of the action to something good for display to
     * the user, based on the raw "title" string.
     */
    public final void updateLabel(UBActivity activity) {
        // The match ignores case: for example, title Buy Now with price $3.00 gives the buy_for
        // text, a space and $3.00. Message actions have no title, so their label stays null.
        if (title != null && title.toLowerCase().contains("buy")) {
            // it's the buy action, show it with the price
            label = activity.getString(R.string.buy_for) + " " + price;
        }
        else {
            // some other action, just use the title as-is
            label = title;
        }
    }


    public final String getLabel() {
        return label;
    }


    public final InAppActionType getType() {
        return type;
    }


    public final String getProductId() {
        return productId;
    }


    @Override
    public String toString() {
        String s;
        switch (type) {
            case purchase:
                s = title + "|" + productId + "|" + price + "|" + label;
                break;
            case message:
                s = message + "|" + url;
                break;
            default:
                s = super.toString();
                break;
        }
        return s;
    }


    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type.ordinal());
        out.writeString(title);
        out.writeString(productId);
        out.writeString(price);
        out.writeString(label);
        out.writeString(message);
        out.writeString(url);
    }

}
