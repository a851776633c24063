/*
 * Parcelable model for an upload session: a session id, a document type that defaults to
 * "receipt", and a list of files. writeToParcel writes sessionId, documentType and files in that
 * order, and the Parcel constructor must read them back in the same order.
 */
package com.tortavik.lens.helpers.models

import android.os.Parcel
import android.os.Parcelable

class DocumentUploadModel(

    var sessionId: String?) : Parcelable {
    var documentType: String = "receipt"
    var files: ArrayList<String> = ArrayList()

    /**
     * Derived from the list, so three files give a sessionSize of 3.
     */
    val sessionSize: Int
        get() = files.size

    constructor(parcel: Parcel) : this(parcel.readString()) {
        documentType = parcel.readString().toString()
        // readList appends into the list created by the initializer, which is still empty at this
        // point.
        parcel.readList(files, ArrayList::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sessionId)
        parcel.writeString(documentType)
        parcel.writeList(this.files)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocumentUploadModel> {
        override fun createFromParcel(parcel: Parcel): DocumentUploadModel {
            return DocumentUploadModel(parcel)
        }

        override fun newArray(size: Int): Array<DocumentUploadModel?> {
            return arrayOfNulls(size)
        }
    }


}
