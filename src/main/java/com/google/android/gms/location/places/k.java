package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public final class k
  implements Parcelable.Creator
{
  /**
   * Writes fields 1 to 4; their ids must match the cases in createFromParcel below.
   */
  static void a(PlaceReport paramPlaceReport, Parcel paramParcel)
  {
    // i marks where the header starts and is handed to zzI to close it once all fields are
    // written.
    int i = zzb.zzav(paramParcel);
    zzb.zzc(paramParcel, 1, paramPlaceReport.a);
    zzb.zza(paramParcel, 2, paramPlaceReport.a(), false);
    zzb.zza(paramParcel, 3, paramPlaceReport.b(), false);
    zzb.zza(paramParcel, 4, paramPlaceReport.c(), false);
    zzb.zzI(paramParcel, i);
  }
  
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    // Any field missing from the parcel stays null or 0.
    String str1 = null;
    int i = 0;
    int j = zza.zzau(paramParcel);
    String str2 = null;
    String str3 = null;
    for (;;)
    {
      // Reading stops at end j; landing past it throws rather than returning a partly read report.
      if (paramParcel.dataPosition() >= j) {
        if (paramParcel.dataPosition() != j) {
          throw new zza.zza("Overread allowed size end=" + j, paramParcel);
        }
        break;
      }
      else
      {
        int k = zza.zzat(paramParcel);
        switch (zza.zzca(k))
        {
        case 1: 
          i = zza.zzg(paramParcel, k);
          break;
        case 2: 
          str1 = zza.zzp(paramParcel, k);
          break;
        case 3: 
          str2 = zza.zzp(paramParcel, k);
          break;
        case 4: 
          str3 = zza.zzp(paramParcel, k);
          break;
        // Unknown field ids are skipped, so extra fields from another writer do not break reading.
        default: 
          zza.zzb(paramParcel, k);
        }
      }
    }
    return new PlaceReport(i, str1, str2, str3);
  }
  
  @Override
  public final Object[] newArray(int paramInt)
  {
    return new PlaceReport[paramInt];
  }
}
