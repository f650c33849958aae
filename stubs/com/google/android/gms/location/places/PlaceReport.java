/*
 * A value that holds a version and three strings. equals compares all four, but hashCode leaves
 * out the source.
 */
package com.google.android.gms.location.places;

import android.text.TextUtils;

/**
 * Stand-in for Play services' PlaceReport (no served match at 8.4.0): a version and three
 * strings, written and read by the parcel creator k.
 */
public class PlaceReport {
    public final int a;
    private final String placeId;
    private final String tag;
    private final String source;

    PlaceReport(int versionCode, String placeId, String tag, String source) {
        this.a = versionCode;
        this.placeId = placeId;
        this.tag = tag;
        this.source = source;
    }

    public String a() {
        return placeId;
    }

    public String b() {
        return tag;
    }

    public String c() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlaceReport)) {
            return false;
        }
        PlaceReport other = (PlaceReport) o;
        return a == other.a && TextUtils.equals(placeId, other.placeId) && TextUtils.equals(tag, other.tag)
                && TextUtils.equals(source, other.source);
    }

    @Override
    public int hashCode() {
        return a ^ String.valueOf(placeId).hashCode() ^ String.valueOf(tag).hashCode();
    }
}
