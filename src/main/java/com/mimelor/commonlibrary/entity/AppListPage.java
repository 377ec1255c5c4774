/*
 * One page of an app list: its page number, the page count, the total item count and the apps on
 * it, read through getters only.
 */
package com.mimelor.commonlibrary.entity;

import java.util.ArrayList;

public class AppListPage {
  private int currentPage;
  private int totalPage;
  private int totalSize;
  private ArrayList<ApkDetailsInfo> pageList;

  public int getCurrentPage() {
    return currentPage;
  }

  public int getTotalPage() {
    return totalPage;
  }

  public int getTotalSize() {
    return totalSize;
  }

  public ArrayList<ApkDetailsInfo> getPageList() {
    return pageList;
  }

  /**
   * Prints the list's size, or 0 when the list is null, rather than its items, so a logged page
   * stays short.
   */
  @Override
  public String toString() {
    return "AppListPage{" +
        "currentPage=" + currentPage +
        ", totalPage=" + totalPage +
        ", totalSize=" + totalSize +
        ", pageList=" + (pageList == null ? 0 : pageList.size()) +
        '}';
  }
}
