/*
 * A category record with an id, a name, a URL for its paged content and a list of pictures, all
 * read-only through getters.
 */
package com.mimelor.commonlibrary.entity;

import java.util.List;

public class CategoryInfo {
  private int id;
  private String categoryName;
  private String pageBeanUrl;
  private List<PictureInfo> pictureList;

  public int getId() {
    return id;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public String getPageBeanUrl() {
    return pageBeanUrl;
  }

  public List<PictureInfo> getPictureList() {
    return pictureList;
  }
}
