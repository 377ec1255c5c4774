/*
 * Keeps booking strings in private preferences; getBookingSet returns null until something has
 * been stored.
 */
package com.mimelor.commonlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class WifiBookingStore {
  /**
   * get booking set
   */
  public static Set<String> getBookingSet(Context context) {
    return context
        .getSharedPreferences("wifi_booking", Context.MODE_PRIVATE)
        .getStringSet("wifi_booking_set", null);
  }

  public static void removeBooking(Context context, String booking) {
    Set<String> set = getBookingSet(context);
    if (set == null) {
      // With nothing stored, an empty set is still written, so later reads return an empty set
      // rather than null.
      set = new HashSet<>();
    } else {
      // the set returned by SharedPreferences must not be modified in place
      set = new HashSet<>(set);
    }
    set.remove(booking);

    SharedPreferences sharedPreferences = context
        .getSharedPreferences("wifi_booking", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putStringSet("wifi_booking_set", set);
    // apply() updates the in-memory preferences at once and writes to disk in the background.
    editor.apply();
  }
}
