/*
 * Carries two nullable URL strings across processes as a Parcelable. The secondary constructor and
 * writeToParcel must use the same field order, and the nested creator rebuilds instances through
 * that constructor.
 */
package com.transsion.webviewlibrary.cache

import android.os.Parcel
import android.os.Parcelable

class PreloadData(val originalUrl: String?, val paramsUrl: String?) : Parcelable {
    /**
     * Reads originalUrl and then paramsUrl, in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originalUrl)
        parcel.writeString(paramsUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "PreloadData(originalUrl=$originalUrl, paramsUrl=$paramsUrl)"
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which is where the Parcelable framework looks it
         * up.
         */
        @JvmField
        val CREATOR = PreloadDataCreator()
    }

    class PreloadDataCreator : Parcelable.Creator<PreloadData> {
        override fun createFromParcel(parcel: Parcel): PreloadData {
            return PreloadData(parcel)
        }

        override fun newArray(size: Int): Array<PreloadData?> {
            return arrayOfNulls(size)
        }
    }
}
