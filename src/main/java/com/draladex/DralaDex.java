/*
 * Builds map page URLs for a map type: urlForType gives the base URL, and the other methods add
 * either an externalid query or a position query to it.
 */
package com.draladex;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DralaDex {

  public enum Type {
    MET_TEST_1,
  }

  public static String urlForKey(@NonNull Type type, @NonNull String initialLocationKey) {
    return urlForType(type) + "?externalid=" + initialLocationKey;
  }

  static String urlForType(@NonNull Type type) {
    String url = null;
    switch (type) {
      case MET_TEST_1:
        url = "http://maps.gallery.example";
        break;
    }

    return url;
  }

  static String urlForType(@NonNull Type type, double lat, double lon,
      @Nullable String view, @Nullable String floorId) {
    // View and floor are added only when non-null; e.g. lat 40.7, lon -73.9, view null, floorId
    // "2" gives base?lat=40.7&lon=-73.9&floor=2.
    return urlForType(type) + "?lat=" + lat
        + "&lon=" + lon
        + (view == null ? "" : "&view=" + view)
        + (floorId == null ? "" : "&floor=" + floorId);
  }
}
