package com.mimelor.commonlibrary.download;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.mimelor.mobile.appmarket.R;
import com.vincestyling.netroid.Network;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.cache.DiskCache;
import com.vincestyling.netroid.toolbox.FileDownloader;

public final class NetworkManager {
  public RequestQueue requestQueue;

  public Network network;

  public DiskCache diskCache;

  public FileDownloader fileDownloader;

  public static NetworkManager instance;

  public static RequestQueue getRequestQueue() {
    if (instance.requestQueue == null) {
      throw new IllegalStateException("RequestQueue not initialized");
    }
    return instance.requestQueue;
  }

  private static d_2 getImageLoader() {
    if (d_2.a().b == null) {
      throw new IllegalStateException("ImageLoader not initialized");
    }
    return d_2.a();
  }

  public static void displayImage(String url, ImageView imageView) {
    if (!TextUtils.isEmpty(url)) {
      d_2 imageLoader = getImageLoader();
      c_2.a_2 builder = new c_2.a_2();
      /* 设置图片在下载期间显示的图片 */
      builder.a = R.drawable.recommended_default;
      /* 设置图片Uri为空或是错误的时候显示的图片 */
      builder.b = R.drawable.recommended_default;
      /* 设置图片加载/解码过程中错误时候显示的图片 */
      builder.c = R.drawable.recommended_failure;
      /* 设置下载的图片是否缓存在内存中 */
      builder.h = true;
      /* 设置下载的图片是否缓存在SD卡中 */
      builder.i = true;
      builder.m = true;
      /* 设置图片的解码类型 */
      c_2 options = builder.a(Bitmap.Config.RGB_565).a();
      imageLoader.a(url, new com.c.a.b.e.b(imageView), options);
    } else {
      imageView.setImageResource(R.drawable.recommended_default);
    }
  }

  public static void displayImageSimple(String url, ImageView imageView) {
    getImageLoader().a(url, new com.c.a.b.e.b(imageView), null);
  }


}
