/*
 * Read-only record of one app: id, name, icon and poster URLs, download, details and statistics
 * URLs, package and version, size, download count, score and description. Fields have getters
 * only, so they keep their defaults (null, 0) unless set by reflection. ApkDownloadInfo copies
 * every one of these fields when it builds a download entry.
 */
package com.mimelor.commonlibrary.entity;

import java.util.List;

public class ApkDetailsInfo {
  private int id;
  private String name;
  private String appIcon;
  private String url;
  private String detailsUrl;
  private String statisticsUrl;
  private String packageName;
  private String versionName;
  private int versionCode;
  /**
   * ApkDownloadInfo takes its download percent as the downloaded size times 100 divided by this
   * value.
   */
  private int fileSize;
  private int downNum;
  private double score;
  private String description;
  private List<String> posterIcons;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getAppIcon() {
    return appIcon;
  }

  public String getUrl() {
    return url;
  }

  public String getDetailsUrl() {
    return detailsUrl;
  }

  public String getStatisticsUrl() {
    return statisticsUrl;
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

  public int getDownNum() {
    return downNum;
  }

  public double getScore() {
    return score;
  }

  public String getDescription() {
    return description;
  }

  public List<String> getPosterIcons() {
    return posterIcons;
  }
}
