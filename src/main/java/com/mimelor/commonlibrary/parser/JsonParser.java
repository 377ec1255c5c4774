/*
 * Base for parsers that turn a response string into a typed result. toJsonObject rejects null or
 * empty input and trims before parsing, so whitespace-only input still fails inside JSONObject.
 */
package com.mimelor.commonlibrary.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser<T> {
  public abstract T parse(String string) throws JSONException;

  public static JSONObject toJsonObject(String string) throws JSONException {
    if (string != null && string.length() > 0) {
      return new JSONObject(string.trim());
    } else {
      throw new JSONException("String is empty, can not conver to JSONObject");
    }
  }
}
