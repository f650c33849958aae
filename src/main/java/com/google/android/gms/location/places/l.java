/*
 * Writes PlaceRequest objects to a Parcel and rebuilds them as a field-numbered safe-parcel
 * record. a writes the version under id 1000 and filter, interval, priority and expiry under ids 2
 * to 5; createFromParcel reads headers until the record's end and matches each by id, so field
 * order in the parcel does not matter and absent fields keep their defaults.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public final class l
  implements Parcelable.Creator
{
  static void a(PlaceRequest request, Parcel parcel, int flags)
  {
    int start = zzb.zzav(parcel);
    zzb.zzc(parcel, 1000, request.b);
    // flags are passed on so the nested filter is written with the same flags.
    zzb.zza(parcel, 2, request.a(), flags, false);
    zzb.zza(parcel, 3, request.b());
    zzb.zzc(parcel, 4, request.c());
    zzb.zza(parcel, 5, request.d());
    zzb.zzI(parcel, start);
  }
  
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int versionCode = 0;
    int end = zza.zzau(parcel);
    PlaceFilter filter = null;
    // Defaults used when a field is absent: the interval from PlaceRequest.a, priority 102 and an
    // expiry of Long.MAX_VALUE.
    long interval = PlaceRequest.a;
    int priority = 102;
    long expireAt = Long.MAX_VALUE;
    for (;;)
    {
      // Reading stops at end; running past it throws instead of building a request.
      if (parcel.dataPosition() >= end) {
        if (parcel.dataPosition() != end) {
          throw new zza.zza("Overread allowed size end=" + end, parcel);
        }
        break;
      }
      else
      {
        int header = zza.zzat(parcel);
        switch (zza.zzca(header))
        {
        // Unknown field ids are skipped using their header, so records carrying extra fields can
        // still be read.
        default: 
          zza.zzb(parcel, header);
          break;
        case 1000: 
          versionCode = zza.zzg(parcel, header);
          break;
        case 2: 
          filter = zza.zza(parcel, header, PlaceFilter.CREATOR);
          break;
        case 3: 
          interval = zza.zzi(parcel, header);
          break;
        case 4: 
          priority = zza.zzg(parcel, header);
          break;
        case 5: 
          expireAt = zza.zzi(parcel, header);
        }
      }
    }
    return new PlaceRequest(versionCode, filter, interval, priority, expireAt);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new PlaceRequest[size];
  }
}
