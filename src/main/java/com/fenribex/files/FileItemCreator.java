/*
 * Rebuilds FileItem objects from a Parcel and allocates FileItem arrays for Android's Parcelable
 * creator contract.
 */
package com.fenribex.files;

import android.os.Parcel;
import android.os.Parcelable;

class FileItemCreator implements Parcelable.Creator {
	FileItemCreator() {
	}

	@Override
	public FileItem createFromParcel(Parcel source) {
		return new FileItem(source);
	}

	@Override
	public FileItem[] newArray(int size) {
		return new FileItem[size];
	}

}
