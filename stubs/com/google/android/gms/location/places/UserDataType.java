package com.google.android.gms.location.places;

import android.text.TextUtils;

/**
 * Stand-in for Play services' UserDataType (no served match at 8.4.0): a version, a name and a
 * number, written and read by the parcel creator m.
 */
public class UserDataType {
    final int a;
    final String b;
    final int c;

    UserDataType(int versionCode, String name, int value) {
        this.a = versionCode;
        this.b = name;
        this.c = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserDataType)) {
            return false;
        }
        UserDataType other = (UserDataType) o;
        return a == other.a && TextUtils.equals(b, other.b) && c == other.c;
    }

    @Override
    public int hashCode() {
        return a ^ String.valueOf(b).hashCode() ^ c;
    }
}
