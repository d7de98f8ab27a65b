/*
 * Pairs a content Uri with a file path so a photo can be passed through a Parcel, and compares
 * photos by Uri alone.
 */
package com.cymezo.gallery.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class Photo(val uri: Uri, val path: String) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel wrote them, Uri first and then path; changing
     * one order without the other breaks reading.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeString(path)
    }

    override fun describeContents(): Int = 0

    /**
     * Two photos with the same Uri but different paths are equal, and hashCode uses only the Uri
     * to match.
     */
    override fun equals(other: Any?): Boolean = other is Photo && other.uri == uri

    override fun hashCode(): Int = uri.hashCode()

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(parcel: Parcel): Photo = Photo(parcel)

        override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
    }
}
