// Stand-in for the Google Maps SDK class of the same name (the real maps 17 is androidx-based and renders through Google Play services, which no machine here has).
package com.google.android.gms.maps.model;

/** A latitude/longitude rectangle. The builder takes plain min/max and ignores the antimeridian. */
public final class LatLngBounds {
    /**
     * Stores a box as two corners; getCenter and contains treat a west longitude above the east
     * one as crossing the antimeridian.
     */
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest == null || northeast == null) throw new NullPointerException("corners must not be null");
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2;
        double east = northeast.longitude;
        if (east < southwest.longitude) east += 360; // box crosses the antimeridian
        return new LatLng(lat, (southwest.longitude + east) / 2);
    }

    public boolean contains(LatLng p) {
        boolean latOk = southwest.latitude <= p.latitude && p.latitude <= northeast.latitude;
        boolean lngOk = southwest.longitude <= northeast.longitude
                ? southwest.longitude <= p.longitude && p.longitude <= northeast.longitude
                : southwest.longitude <= p.longitude || p.longitude <= northeast.longitude;
        return latOk && lngOk;
    }

    @Override public boolean equals(Object o) {
        return o instanceof LatLngBounds && southwest.equals(((LatLngBounds) o).southwest)
                && northeast.equals(((LatLngBounds) o).northeast);
    }

    @Override public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

        public Builder() {
        }

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            // Longitudes 170 and -170 give west -170, east 170, a 340-degree box; the real builder
            // picks the shorter span, west 170, east -170.
            east = Math.max(east, point.longitude);
            return this;
        }

        /** @throws IllegalStateException when no point was included */
        public LatLngBounds build() {
            if (south > north) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
