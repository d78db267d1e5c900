/*
 * Carries a payment's ten nullable string fields between Android components as a Parcelable.
 * Fields are set through either constructor or the property setters. writeToParcel writes all ten
 * in one fixed order, and CREATOR.createFromParcel rebuilds an object through the Parcel
 * constructor, which reads them back in that same order. toString prints every field, showing
 * unset ones as null.
 */
package com.elrotec.android.zzangcomic.payment

import android.os.Parcel
import android.os.Parcelable

class GooglePaymentData : Parcelable {

    var productid: String? = null
    var memid: String? = null
    var payid: String? = null

    var price: String? = null
    var tradeid: String? = null
    var returnurl: String? = null

    var cidx: String? = null
    var vidx: String? = null
    var gidx: String? = null
    var nidx: String? = null

    /**
     * Leaves every field null, and the Parcel constructor delegates here before filling them.
     */
    constructor()
    constructor(
        productid: String,
        memid: String,
        payid: String,
        price: String,
        tradeid: String,
        returnurl: String,
        cidx: String,
        vidx: String,
        gidx: String,
        nidx: String
    ) {
        this.productid = productid
        this.memid = memid
        this.payid = payid
        this.price = price
        this.tradeid = tradeid
        this.returnurl = returnurl
        this.cidx = cidx
        this.vidx = vidx
        this.gidx = gidx
        this.nidx = nidx
    }

    /**
     * The read order must match writeToParcel exactly, because swapping two reads would, for
     * example, put the tradeid string into price.
     */
    constructor(parcel: Parcel) : this() {
        productid = parcel.readString()
        memid = parcel.readString()
        payid = parcel.readString()
        price = parcel.readString()
        tradeid = parcel.readString()
        returnurl = parcel.readString()
        cidx = parcel.readString()
        vidx = parcel.readString()
        gidx = parcel.readString()
        nidx = parcel.readString()
    }

    override fun toString(): String {
        return "GooglePaymentData{" +
                "productid='" + productid + '\'' +
                ", memid='" + memid + '\'' +
                ", payid='" + payid + '\'' +
                ", price='" + price + '\'' +
                ", tradeid='" + tradeid + '\'' +
                ", returnurl='" + returnurl + '\'' +
                ", cidx='" + cidx + '\'' +
                ", vidx='" + vidx + '\'' +
                ", gidx='" + gidx + '\'' +
                ", nidx='" + nidx + '\'' +
                '}'
    }

    /**
     * The flags argument is unused, and a null field is written as null so it reads back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productid)
        parcel.writeString(memid)
        parcel.writeString(payid)
        parcel.writeString(price)
        parcel.writeString(tradeid)
        parcel.writeString(returnurl)
        parcel.writeString(cidx)
        parcel.writeString(vidx)
        parcel.writeString(gidx)
        parcel.writeString(nidx)
    }

    override fun describeContents(): Int {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up that static field to unparcel this
     * class.
     */
    companion object CREATOR : Parcelable.Creator<GooglePaymentData> {
        override fun createFromParcel(parcel: Parcel): GooglePaymentData {
            return GooglePaymentData(parcel)
        }

        override fun newArray(size: Int): Array<GooglePaymentData?> {
            return arrayOfNulls(size)
        }
    }
}
