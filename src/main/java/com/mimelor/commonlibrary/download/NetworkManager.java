/*
 * Static helpers for requests and images: getRequestQueue hands out the queue held by the shared
 * instance, and both display methods load a URL into an ImageView through Universal Image Loader.
 * Universal Image Loader must be initialized before either display method runs, otherwise
 * getImageLoader throws IllegalStateException.
 */
package com.mimelor.commonlibrary.download;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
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

  /**
   * Throws when the shared instance has no queue yet, so missing setup shows up at once instead of
   * as a null queue later.
   */
  public static RequestQueue getRequestQueue() {
    if (instance.requestQueue == null) {
      throw new IllegalStateException("RequestQueue not initialized");
    }
    return instance.requestQueue;
  }

  private static ImageLoader getImageLoader() {
    if (!ImageLoader.getInstance().isInited()) {
      throw new IllegalStateException("ImageLoader not initialized");
    }
    return ImageLoader.getInstance();
  }

  public static void displayImage(String url, ImageView imageView) {
    // A null or empty URL never reaches the loader; the view gets the default placeholder
    // directly.
    if (!TextUtils.isEmpty(url)) {
      ImageLoader imageLoader = getImageLoader();
      DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
      /* 设置图片在下载期间显示的图片 */
      builder.showImageOnLoading(R.drawable.recommended_default);
      /* 设置图片Uri为空或是错误的时候显示的图片 */
      builder.showImageForEmptyUri(R.drawable.recommended_default);
      /* 设置图片加载/解码过程中错误时候显示的图片 */
      builder.showImageOnFail(R.drawable.recommended_failure);
      /* 设置下载的图片是否缓存在内存中 */
      builder.cacheInMemory(true);
      /* 设置下载的图片是否缓存在SD卡中 */
      builder.cacheOnDisk(true);
      // Lets decoding honour EXIF orientation, so rotated photos show upright.
      builder.considerExifParams(true);
      /* 设置图片的解码类型 */
      DisplayImageOptions options = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
      imageLoader.displayImage(url, new ImageViewAware(imageView), options);
    } else {
      imageView.setImageResource(R.drawable.recommended_default);
    }
  }

  public static void displayImageSimple(String url, ImageView imageView) {
    // No options and no empty-URL check here, so placeholders, caching and bad-URL handling are
    // left to the loader's defaults.
    getImageLoader().displayImage(url, new ImageViewAware(imageView), (DisplayImageOptions) null);
  }


}
