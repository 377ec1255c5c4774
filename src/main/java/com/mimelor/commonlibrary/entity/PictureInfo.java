/*
 * Holds one picture's file URL, read through a single getter.
 */
package com.mimelor.commonlibrary.entity;

public class PictureInfo {
  private String fileurl;

  public String getFileurl() {
    return fileurl;
  }
}
