/*
 * Round-trip tests for the parcel creators. Each object is written with a static a method, the
 * same Parcel is rewound, and the object is read back with createFromParcel and compared through
 * equals. Raw parcels built with the zzb helpers or plain ints check skipping, defaults and the
 * length check.
 */
package com.google.android.gms.location.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the parcel creators k, l, m write and read PlaceReport, PlaceRequest, UserDataType. */
@RunWith(RobolectricTestRunner.class)
public class PlaceParcelTest {

	/**
	 * Writing leaves the cursor at the end, so reading without this reset would start past the
	 * data.
	 */
	private static Parcel rewound(Parcel p) {
		p.setDataPosition(0);
		return p;
	}

	@Test
	public void writtenObjectsReadBackEqual() {
		PlaceReport report = new PlaceReport(1, "place", "tag", null);
		Parcel p = Parcel.obtain();
		k.a(report, p);
		assertEquals(report, new k().createFromParcel(rewound(p)));
		assertEquals(p.dataSize(), p.dataPosition());

		PlaceRequest request = new PlaceRequest(3, new PlaceFilter(2), 5000L, 100, 123456789L);
		p = Parcel.obtain();
		l.a(request, p, 0);
		assertEquals(request, new l().createFromParcel(rewound(p)));

		UserDataType type = new UserDataType(4, "name", 7);
		p = Parcel.obtain();
		m.a(type, p);
		assertEquals(type, new m().createFromParcel(rewound(p)));
	}

	@Test
	public void unknownFieldsAreSkippedAndAbsentOnesTakeDefaults() {
		Parcel p = Parcel.obtain();
		int start = zzb.zzav(p);
		zzb.zza(p, 9, "extra", false);
		zzb.zzI(p, start);
		// Field 9 is unknown to l, which skips it and fills every absent field with a default.
		assertEquals(new PlaceRequest(0, null, PlaceRequest.a, 102, Long.MAX_VALUE),
				new l().createFromParcel(rewound(p)));
	}

	@Test
	public void aFieldRunningPastTheObjectsEndThrows() {
		Parcel p = Parcel.obtain();
		p.writeInt(0xFFFF0000 | 20293); // object header, 4 bytes long
		p.writeInt(4);
		p.writeInt((4 << 16) | 2);      // field 2: an int of 4 bytes, ending past the object
		p.writeInt(5);
		try {
			// The object's body runs from byte 8 to 12. The field header fills that span, so its
			// 4-byte value would end at 16.
			new m().createFromParcel(rewound(p));
			fail();
		} catch (zza.zza expected) {
		}
	}
}
