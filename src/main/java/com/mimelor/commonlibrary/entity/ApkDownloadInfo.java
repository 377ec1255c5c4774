/*
 * Serializable download entry for one app, built in one of two ways. From an ApkDetailsInfo, it
 * also reads the partly downloaded size and the on-disk or installed state. From an
 * ApkDetectionUpdate, progress and state keep their defaults. The file name
 * packageName_versionCode.apk links an entry to its files in DownloadPaths.APK_DIR, where a .tmp
 * suffix marks an unfinished download. Setters let a download or install flow update the size,
 * percent, state and result texts. Equality and hash use the id alone, so entries with the same id
 * match in sets and maps whatever their other fields hold.
 */
package com.mimelor.commonlibrary.entity;

import android.content.Context;

import com.mimelor.commonlibrary.download.DownloadPaths;
import com.mimelor.commonlibrary.util.PackageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApkDownloadInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  // download states: 0 new, 1 and 2 downloading, 3 downloaded, 5 removed, 6 paused, 7 installing, 8 installed,
  // 9 uninstalled, 10 booked for Wi-Fi, 11 upgrade
  public static final int STATE_NEW = 0;
  public static final int STATE_DOWNLOADED = 3;
  public static final int STATE_PAUSED = 6;
  public static final int STATE_INSTALLED = 8;

  private int id;
  private String name;
  private String appIcon;
  private String url;
  private String detailsUrl;
  private String statisticsUrl;
  private String packageName;
  private String versionName;
  /**
   * Version being replaced; it is read from the device for installed packages, otherwise it equals
   * versionName.
   */
  private String oldVersionName;
  private int versionCode;
  private int fileSize;
  private int downNum;
  private double score;
  private String description;
  private List<String> posterIcons;
  private String fileName;
  private long downloadSize;
  private int percent;
  private int downloadState = STATE_NEW;
  /**
   * Result texts start empty rather than null.
   */
  private String installResult = "";
  private String uninstallResult = "";

  public ApkDownloadInfo(Context context, ApkDetailsInfo info) {
    this.id = info.getId();
    this.name = info.getName();
    this.appIcon = info.getAppIcon();
    this.url = info.getUrl();
    this.detailsUrl = info.getDetailsUrl();
    this.statisticsUrl = info.getStatisticsUrl();
    this.packageName = info.getPackageName();
    this.versionName = info.getVersionName();
    this.versionCode = info.getVersionCode();
    this.fileSize = info.getFileSize();
    this.downNum = info.getDownNum();
    this.score = info.getScore();
    this.description = info.getDescription();
    // A new list is made, so later changes to the source list don't reach this entry; a null
    // source list becomes an empty one.
    this.posterIcons = info.getPosterIcons() == null ? new ArrayList<String>() : new ArrayList<>(info.getPosterIcons());
    // Joins package and version code: com.example.app with code 12 gives com.example.app_12.apk.
    // Each version gets its own file, and getFileState finds it by this name.
    this.fileName = packageName + "_" + versionCode + ".apk";
    // Must run after fileName is set, since the size is looked up by that name.
    this.downloadSize = PackageUtils.getDownloadedSize(fileName);
    // Percent is the downloaded size over the total, truncated: 512 of 2048 gives 25. With
    // fileSize 0 the double division yields infinity, or NaN when nothing is downloaded, and the
    // cast turns these into Integer.MAX_VALUE or 0.
    this.percent = (int) ((downloadSize * 100.0d) / fileSize);
    // Needs fileName and packageName, so it runs after both are set; see getFileState for the
    // order of checks.
    this.downloadState = getFileState(context);
    // Only for an installed package is the old version read from the device; otherwise it equals
    // the new versionName.
    this.oldVersionName = downloadState == STATE_INSTALLED ? PackageUtils.getVersionName(context, packageName) : versionName;
  }

  /**
   * Icon, URLs, description, download count and score stay null or 0. Downloaded size and percent
   * stay 0, and the state stays STATE_NEW, because no file or package check runs here.
   */
  public ApkDownloadInfo(ApkDetectionUpdate update) {
    this.id = update.getId();
    this.name = update.getName();
    this.url = update.getUrl();
    this.packageName = update.getPackageName();
    this.versionName = update.getVersionName();
    // Starts equal to the new version name; setOldVersionName can replace it later.
    this.oldVersionName = versionName;
    this.versionCode = update.getVersionCode();
    this.fileSize = update.getFileSize();
    this.posterIcons = new ArrayList<>();
    this.fileName = packageName + "_" + versionCode + ".apk";
  }

  /**
   * 3 when the complete apk is downloaded, 6 when only its part is, else 8 when the package is installed, else 0.
   */
  public int getFileState(Context context) {
    // A finished file wins over a .tmp part, and both win over the installed check. So a
    // downloaded newer version reports 3 even when an older version is installed.
    if (new File(DownloadPaths.APK_DIR, fileName).isFile()) {
      return STATE_DOWNLOADED;
    }
    if (new File(DownloadPaths.APK_DIR, fileName + ".tmp").isFile()) {
      return STATE_PAUSED;
    }
    if (PackageUtils.isPackageInstalled(context, packageName)) {
      return STATE_INSTALLED;
    }
    return STATE_NEW;
  }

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

  public void setOldVersionName(String oldVersionName) {
    this.oldVersionName = oldVersionName;
  }

  public String getOldVersionName() {
    return oldVersionName;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public void setFileSize(int fileSize) {
    this.fileSize = fileSize;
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

  public String getFileName() {
    return fileName;
  }

  public void setDownloadSize(long downloadSize) {
    this.downloadSize = downloadSize;
  }

  public long getDownloadSize() {
    return downloadSize;
  }

  public void setPercent(int percent) {
    this.percent = percent;
  }

  public int getPercent() {
    return percent;
  }

  public void setDownloadState(int downloadState) {
    this.downloadState = downloadState;
  }

  public int getDownloadState() {
    return downloadState;
  }

  public void setInstallResult(String installResult) {
    this.installResult = installResult;
  }

  public String getInstallResult() {
    return installResult;
  }

  public void setUninstallResult(String uninstallResult) {
    this.uninstallResult = uninstallResult;
  }

  public String getUninstallResult() {
    return uninstallResult;
  }

  /**
   * Equal only to another object of exactly this class with the same id; name, version and state
   * are ignored.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return id == ((ApkDownloadInfo) o).id;
  }

  @Override
  public int hashCode() {
    // Uses the id alone, matching equals.
    return id;
  }
}
