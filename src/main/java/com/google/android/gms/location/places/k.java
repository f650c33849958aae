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
  static void a(PlaceReport report, Parcel parcel)
  {
    // start marks where the header begins and is handed to zzI to close it once all fields
    // are written.
    int start = zzb.zzav(parcel);
    zzb.zzc(parcel, 1, report.a);
    zzb.zza(parcel, 2, report.a(), false);
    zzb.zza(parcel, 3, report.b(), false);
    zzb.zza(parcel, 4, report.c(), false);
    zzb.zzI(parcel, start);
  }
  
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    // Any field missing from the parcel stays null or 0.
    String placeId = null;
    int versionCode = 0;
    int end = zza.zzau(parcel);
    String tag = null;
    String source = null;
    for (;;)
    {
      // Reading stops at end; landing past it throws rather than returning a partly read report.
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
        case 1: 
          versionCode = zza.zzg(parcel, header);
          break;
        case 2: 
          placeId = zza.zzp(parcel, header);
          break;
        case 3: 
          tag = zza.zzp(parcel, header);
          break;
        case 4: 
          source = zza.zzp(parcel, header);
          break;
        // Unknown field ids are skipped, so extra fields from another writer do not break reading.
        default: 
          zza.zzb(parcel, header);
        }
      }
    }
    return new PlaceReport(versionCode, placeId, tag, source);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new PlaceReport[size];
  }
}
