package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public final class m
  implements Parcelable.Creator
{
  static void a(UserDataType paramUserDataType, Parcel paramParcel)
  {
    int i = zzb.zzav(paramParcel);
    // Write order (1, 1000, 2) differs from id order; the reader switches on id, so order does not
    // matter.
    zzb.zza(paramParcel, 1, paramUserDataType.b, false);
    zzb.zzc(paramParcel, 1000, paramUserDataType.a);
    zzb.zzc(paramParcel, 2, paramUserDataType.c);
    zzb.zzI(paramParcel, i);
  }
  
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    // Missing fields default to null or 0.
    int i = 0;
    int j = zza.zzau(paramParcel);
    int k = 0;
    String str = null;
    for (;;)
    {
      if (paramParcel.dataPosition() >= j) {
        if (paramParcel.dataPosition() != j) {
          throw new zza.zza("Overread allowed size end=" + j, paramParcel);
        }
        break;
      }
      else
      {
        int m = zza.zzat(paramParcel);
        switch (zza.zzca(m))
        {
        default: 
          zza.zzb(paramParcel, m);
          break;
        case 1: 
          str = zza.zzp(paramParcel, m);
          break;
        case 1000: 
          k = zza.zzg(paramParcel, m);
          break;
        case 2: 
          i = zza.zzg(paramParcel, m);
        }
      }
    }
    // Argument order is id 1000, then id 1, then id 2, not the order read.
    return new UserDataType(k, str, i);
  }
  
  @Override
  public final Object[] newArray(int paramInt)
  {
    return new UserDataType[paramInt];
  }
}
