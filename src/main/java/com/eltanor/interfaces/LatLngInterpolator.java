/*
 * Interpolates between two map coordinates along the great circle joining them, so a point moved
 * by an increasing fraction follows the shortest path over the sphere rather than a straight line
 * in degrees. Spherical converts both ends to radians, measures the central angle between them,
 * and blends their unit vectors with sine weights.
 */
package com.eltanor.interfaces;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng startLatLng, LatLng endLatLng);

    class Spherical implements LatLngInterpolator {

        public Spherical() {
        }

        @Override
        public LatLng interpolate(float fraction, LatLng startLatLng, LatLng endLatLng) {
            double fromLat = Math.toRadians(startLatLng.latitude);
            double fromLng = Math.toRadians(startLatLng.longitude);
            double toLat = Math.toRadians(endLatLng.latitude);
            double toLng = Math.toRadians(endLatLng.longitude);
            double cosFromLat = Math.cos(fromLat);
            double cosToLat = Math.cos(toLat);
            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = Math.sin(angle);
            // A near-zero angle (identical or almost identical ends) would mean dividing by almost
            // zero below, so the start is returned unchanged.
            if (sinAngle < 1E-6) {
                return startLatLng;
            }
            // Slerp weights: fraction 0 gives a = 1 and b = 0, which returns the start; fraction
            // 0.5 weights both ends equally.
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;
            double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
            double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
            double z = a * Math.sin(fromLat) + b * Math.sin(toLat);
            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            double lng = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }

        /**
         * Haversine central angle in radians; from latitude 0, longitude 0 to latitude 0,
         * longitude 90 east it gives 2·asin(√0.5) = π/2.
         */
        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
            double dLat = fromLat - toLat;
            double dLng = fromLng - toLng;
            return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2) +
                    Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin(dLng / 2), 2)));
        }
    }
}
