/*
 * Reads the text_size_big_micro dimension as a plain number, sharing one locked TypedValue between
 * callers.
 */
package com.mimelor.commonlibrary.util;

import android.content.Context;
import android.util.TypedValue;

import com.mimelor.mobile.appmarket.R;

public final class DimenUtils {
  private static TypedValue sharedValue = new TypedValue();

  public static int getTextSizeBigMicro(Context context) {
    synchronized (sharedValue) {
      TypedValue value = sharedValue;
      context.getResources().getValue(R.dimen.text_size_big_micro, value, true);
      // complexToFloat drops the unit without scaling to pixels, and the cast truncates: 12.5sp
      // yields 12.
      return (int) TypedValue.complexToFloat(value.data);
    }
  }
}
