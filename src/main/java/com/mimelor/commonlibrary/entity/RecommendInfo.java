/*
 * Plain data holder for one recommended app entry: name, a sequence number, a details URL, a
 * numeric app id and a file URL. Each field has a getter and setter with no validation, and unset
 * ints stay 0.
 */
package com.mimelor.commonlibrary.entity;

public class RecommendInfo {
  private String name;
  private int sequence;
  private String detailsUrl;
  private int appid;
  private String fileurl;

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public int getSequence() {
    return sequence;
  }

  public void setDetailsUrl(String detailsUrl) {
    this.detailsUrl = detailsUrl;
  }

  public String getDetailsUrl() {
    return detailsUrl;
  }

  public void setAppid(int appid) {
    this.appid = appid;
  }

  public int getAppid() {
    return appid;
  }

  public void setFileurl(String fileurl) {
    this.fileurl = fileurl;
  }

  public String getFileurl() {
    return fileurl;
  }

  @Override
  public String toString() {
    // A null string field prints as 'null' inside its quotes, so it reads the same as the literal
    // text null.
    return "RecommendInfo{" +
        "name='" + name + '\'' +
        ", sequence=" + sequence +
        ", detailsUrl='" + detailsUrl + '\'' +
        ", appid=" + appid +
        ", fileurl='" + fileurl + '\'' +
        '}';
  }
}
