/*
 * A column record with an id, its categories and its recommendations; each list is read through a
 * getter.
 */
package com.mimelor.commonlibrary.entity;

import java.util.List;

public class ColumnInfo {
  private int id;
  private List<CategoryInfo> categoryList;
  private List<RecommendInfo> recommendList;

  public int getId() {
    return id;
  }

  public List<CategoryInfo> getCategoryList() {
    return categoryList;
  }

  public List<RecommendInfo> getRecommendList() {
    return recommendList;
  }
}
