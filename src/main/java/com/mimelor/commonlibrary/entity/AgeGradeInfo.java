/*
 * Holds a URL for update checks and a list of categories, each with a name, a URL for its app list
 * and a URL for app search. Fields have getters only, so they stay null unless set by reflection.
 */
package com.mimelor.commonlibrary.entity;

import java.util.List;

public class AgeGradeInfo {
  private String detectionUpdateUrl;
  private List<AppCategorysBean> appCategorys;

  public String getDetectionUpdateUrl() {
    return detectionUpdateUrl;
  }

  public List<AppCategorysBean> getAppCategorys() {
    return appCategorys;
  }

  public static class AppCategorysBean {
    private String categoryName;
    private String categoryListUrl;
    private String appSearchUrl;

    public String getCategoryName() {
      return categoryName;
    }

    public String getCategoryListUrl() {
      return categoryListUrl;
    }

    public String getAppSearchUrl() {
      return appSearchUrl;
    }
  }
}
