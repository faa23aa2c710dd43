package com.eltanor.helper;

import android.graphics.Color;
import android.os.AsyncTask;

import com.eltanor.interfaces.DirectionPointListener;
import com.eltanor.utils.Config;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Asks the directions service for the route between two points and hands it to the listener as
 * polyline options. The service's address is the "directions_url" system property, by default
 * the backend's own directions endpoint.
 */
public class GetPathFromLocation extends AsyncTask<String, Void, PolylineOptions> {
    static final String DIRECTIONS_URL = System.getProperty("directions_url", Config.base_url + "directions");
    private final LatLng source, destination;
    private final DirectionPointListener resultCallback;

    public GetPathFromLocation(LatLng source, LatLng destination, DirectionPointListener resultCallback) {
        this.source = source;
        this.destination = destination;
        this.resultCallback = resultCallback;
    }

    @Override
    protected PolylineOptions doInBackground(String... params) {
        String url = DIRECTIONS_URL + "?origin=" + source.latitude + "," + source.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude;
        AppUtils.Message(url);
        try {
            String body = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
            JSONObject json = new JSONObject(body);
            if (!json.optString("status").equalsIgnoreCase("true")) {
                return null;
            }
            return new PolylineOptions().addAll(decodePoly(json.optString("points"))).width(10).color(Color.BLACK);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(PolylineOptions polylineOptions) {
        if (polylineOptions != null) {
            resultCallback.onPath(polylineOptions);
        }
    }

    /**
     * Decodes an encoded polyline: each coordinate is a zigzag-signed difference from the previous
     * one, in 1e-5 degrees, written as 5-bit chunks offset by 63.
     */
    static List<LatLng> decodePoly(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}
