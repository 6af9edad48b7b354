/*
 * Small static helpers for map coordinates: parsing a coordinate string, averaging bounds into a
 * center point, reverse lookup in a map and formatting a position as hemisphere, degrees and
 * minutes.
 */
package com.uz.bookinguz.utils;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Map;

public class GeoUtils {
        public static double parseCoordinate(String strCoord) {
                if (!TextUtils.isEmpty(strCoord)) {
                        // Throws NumberFormatException for non-numeric text; null or empty input
                        // gives 0.
                        return Double.parseDouble(strCoord);
                }
                return 0D;
        }

        public static final LatLng getCenter(LatLngBounds bounds) {
                LatLng southwest = bounds.southwest;
                LatLng northeast = bounds.northeast;

                // Plain arithmetic mean of the two corners for each axis.
                double lat = (southwest.latitude + northeast.latitude) / 2;

                double lon = (northeast.longitude + southwest.longitude) / 2;

                return new LatLng(lat, lon);
        }

        /**
         * helper method to get the key of a value
         *
         * @return the first key mapped to the value, or null if there is none
         */
        public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
                // Pre-check so a value that isn't present skips the scan; the scan then returns
                // the first matching entry in the map's iteration order.
                if (!map.containsValue(value)) {
                        return null;
                }
                for (Map.Entry<K, V> entry : map.entrySet()) {
                        if (value.equals(entry.getValue())) {
                                return entry.getKey();
                        }
                }
                return null;
        }

        public static String formatCoordinates(double latitude, double longitude) {
                StringBuilder sb = new StringBuilder();
                if (latitude < 0) {
                        sb.append("S ");
                } else {
                        sb.append("N ");
                }

                // Location.convert with FORMAT_SECONDS gives "degrees:minutes:seconds"; only the
                // first two parts are used, so 30.5234 becomes "30:31:24.24" and prints as
                // "30°31'".
                String latitudeTmp = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS);
                String[] latitudeSplit = latitudeTmp.split(":");
                sb.append(latitudeSplit[0]);
                sb.append("\u00B0");
                sb.append(latitudeSplit[1]);
                sb.append("\'");
                sb.append(" ");

                // Zero counts as east, as zero latitude counts as north above.
                if (longitude < 0) {
                        sb.append("W ");
                } else {
                        sb.append("E ");
                }

                String longitudeTmp = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS);
                String[] longitudeSplit = longitudeTmp.split(":");
                sb.append(longitudeSplit[0]);
                sb.append("\u00B0");
                sb.append(longitudeSplit[1]);
                sb.append("\'");
                return sb.toString();
        }
}
