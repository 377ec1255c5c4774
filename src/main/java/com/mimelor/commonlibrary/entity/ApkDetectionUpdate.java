/*
 * Version data for one app (id, name, download URL, package, version name and code, size),
 * read-only through getters. ApkDownloadInfo builds a download entry from it and leaves the fields
 * this record lacks unset.
 */
package com.mimelor.commonlibrary.entity;

public class ApkDetectionUpdate {
  private int id;
  private String name;
  private String url;
  private String packageName;
  private String versionName;
  private int versionCode;
  private int fileSize;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getVersionName() {
    return versionName;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public int getFileSize() {
    return fileSize;
  }
}
