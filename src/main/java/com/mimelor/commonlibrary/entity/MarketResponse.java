/*
 * Generic wrapper holding one result of type T, set and read through accessors.
 */
package com.mimelor.commonlibrary.entity;

public class MarketResponse<T> {
  private T result;

  public void setResult(T result) {
    this.result = result;
  }

  public T getResult() {
    return result;
  }
}
