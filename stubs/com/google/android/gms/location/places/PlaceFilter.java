/*
 * A parcelable that holds only a version code, written as safe-parcel field 1000. Reading skips
 * any other field and gives 0 when that field is absent.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

/**
 * Stand-in for Play services' PlaceFilter (no served match at 8.4.0): a parcelable with its
 * version only, nested in a PlaceRequest by the parcel creator l.
 */
public class PlaceFilter implements Parcelable {
    public static final Parcelable.Creator<PlaceFilter> CREATOR = new Parcelable.Creator<PlaceFilter>() {
        @Override
        public PlaceFilter createFromParcel(Parcel parcel) {
            int end = zza.zzau(parcel);
            int versionCode = 0;
            while (parcel.dataPosition() < end) {
                int header = zza.zzat(parcel);
                if (zza.zzca(header) == 1000) {
                    versionCode = zza.zzg(parcel, header);
                } else {
                    zza.zzb(parcel, header);
                }
            }
            return new PlaceFilter(versionCode);
        }

        @Override
        public PlaceFilter[] newArray(int size) {
            return new PlaceFilter[size];
        }
    };

    private final int versionCode;

    PlaceFilter(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = zzb.zzav(parcel);
        zzb.zzc(parcel, 1000, versionCode);
        zzb.zzI(parcel, start);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlaceFilter && ((PlaceFilter) o).versionCode == versionCode;
    }

    @Override
    public int hashCode() {
        return versionCode;
    }
}
