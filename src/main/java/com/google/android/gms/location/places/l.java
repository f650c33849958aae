package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public final class l
  implements Parcelable.Creator
{
  static void a(PlaceRequest paramPlaceRequest, Parcel paramParcel, int paramInt)
  {
    int i = zzb.zzav(paramParcel);
    // The version field uses id 1000, not 1; the reader matches it by that id.
    zzb.zzc(paramParcel, 1000, paramPlaceRequest.b);
    // paramInt is passed on so the nested filter is written with the same flags.
    zzb.zza(paramParcel, 2, paramPlaceRequest.a(), paramInt, false);
    zzb.zza(paramParcel, 3, paramPlaceRequest.b());
    zzb.zzc(paramParcel, 4, paramPlaceRequest.c());
    zzb.zza(paramParcel, 5, paramPlaceRequest.d());
    zzb.zzI(paramParcel, i);
  }
  
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    int i = 0;
    int j = zza.zzau(paramParcel);
    PlaceFilter localPlaceFilter = null;
    // Defaults used when a field is absent: PlaceRequest.a, 102 and Long.MAX_VALUE.
    long l1 = PlaceRequest.a;
    int k = 102;
    long l2 = Long.MAX_VALUE;
    for (;;)
    {
      // Reading stops at end j; running past it throws instead of building a request.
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
        // Unknown ids are skipped, leaving the defaults above in place.
        default: 
          zza.zzb(paramParcel, m);
          break;
        case 1000: 
          i = zza.zzg(paramParcel, m);
          break;
        case 2: 
          // The nested filter is read through its own CREATOR and stays null if id 2 is absent.
          localPlaceFilter = (PlaceFilter)zza.zza(paramParcel, m, PlaceFilter.CREATOR);
          break;
        case 3: 
          l1 = zza.zzi(paramParcel, m);
          break;
        case 4: 
          k = zza.zzg(paramParcel, m);
          break;
        case 5: 
          l2 = zza.zzi(paramParcel, m);
        }
      }
    }
    return new PlaceRequest(i, localPlaceFilter, l1, k, l2);
  }
  
  @Override
  public final Object[] newArray(int paramInt)
  {
    return new PlaceRequest[paramInt];
  }
}
