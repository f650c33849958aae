/*
 * Converts UserDataType to and from a Parcel as a safe-parcel record: the name under id 1, the
 * version under id 1000 and the int value under id 2. Reading walks field headers until the record
 * end, so the order in which fields were written does not matter, and missing fields stay at null
 * or 0.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public final class m
  implements Parcelable.Creator
{
  static void a(UserDataType userDataType, Parcel parcel)
  {
    int start = zzb.zzav(parcel);
    zzb.zza(parcel, 1, userDataType.b, false);
    zzb.zzc(parcel, 1000, userDataType.a);
    zzb.zzc(parcel, 2, userDataType.c);
    zzb.zzI(parcel, start);
  }
  
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int value = 0;
    int end = zza.zzau(parcel);
    int versionCode = 0;
    String name = null;
    for (;;)
    {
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
        // Fields with other ids are skipped rather than rejected.
        default: 
          zza.zzb(parcel, header);
          break;
        case 1: 
          name = zza.zzp(parcel, header);
          break;
        case 1000: 
          versionCode = zza.zzg(parcel, header);
          break;
        case 2: 
          value = zza.zzg(parcel, header);
        }
      }
    }
    return new UserDataType(versionCode, name, value);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new UserDataType[size];
  }
}
