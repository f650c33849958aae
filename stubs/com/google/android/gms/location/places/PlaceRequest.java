package com.google.android.gms.location.places;

/**
 * Stand-in for Play services' PlaceRequest (no served match at 8.4.0): a version, a filter, an
 * interval, a priority and an expiry, written and read by the parcel creator l.
 */
public class PlaceRequest {
    /** The interval a request has when the parcel gives none: one hour. */
    static final long a = 3600000L;

    final int b;
    private final PlaceFilter filter;
    private final long interval;
    private final int priority;
    private final long expireAt;

    PlaceRequest(int versionCode, PlaceFilter filter, long interval, int priority, long expireAt) {
        this.b = versionCode;
        this.filter = filter;
        this.interval = interval;
        this.priority = priority;
        this.expireAt = expireAt;
    }

    public PlaceFilter a() {
        return filter;
    }

    public long b() {
        return interval;
    }

    public int c() {
        return priority;
    }

    public long d() {
        return expireAt;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlaceRequest)) {
            return false;
        }
        PlaceRequest other = (PlaceRequest) o;
        return b == other.b && (filter == null ? other.filter == null : filter.equals(other.filter))
                && interval == other.interval && priority == other.priority && expireAt == other.expireAt;
    }

    @Override
    public int hashCode() {
        return b ^ (int) interval ^ priority;
    }
}
