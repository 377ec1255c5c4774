/*
 * Groups JsonParser subclasses, one for each market response type, that each turn a response body
 * into a MarketResponse holding the decoded entity as its result. Each parser returns null for
 * null, empty or literal "null" text. Otherwise org.json first checks that the text is a JSON
 * object, or an array for the column list, and Gson then maps the re-serialized JSON onto the
 * entity class. All of them extend the raw JsonParser, so callers get an Object back and must cast
 * it to the matching MarketResponse type.
 */
package com.mimelor.commonlibrary.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.mimelor.commonlibrary.entity.AgeGradeInfo;
import com.mimelor.commonlibrary.entity.ApkDetailsInfo;
import com.mimelor.commonlibrary.entity.ApkDetectionUpdate;
import com.mimelor.commonlibrary.entity.AppListPage;
import com.mimelor.commonlibrary.entity.ColumnInfo;
import com.mimelor.commonlibrary.entity.DownloadStatisticsInfo;
import com.mimelor.commonlibrary.entity.MarketResponse;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParsers {

  /**
   * toJsonObject throws JSONException for text that is not a JSON object, such as a bare array;
   * when the JSON is valid but does not fit AppListPage, Gson reports it with its own unchecked
   * exceptions instead.
   */
  public static final class AppListResponseParser extends JsonParser {
    @Override
    public final Object parse(String string) throws JSONException {
      MarketResponse<AppListPage> response = null;
      // The "null" test is exact and case-sensitive, so " null" or "NULL" reaches toJsonObject and
      // fails there.
      if (!TextUtils.isEmpty(string) && !string.equals("null")) {
        JSONObject json = toJsonObject(string);
        response = new MarketResponse<AppListPage>();
        Gson gson = new Gson();
        // json.toString() re-serializes the already checked object, so Gson reads compact JSON
        // rather than the raw text.
        AppListPage appListPage = gson.fromJson(json.toString(), AppListPage.class);
        response.setResult(appListPage);
      }
      return response;
    }
  }

  /**
   * Uses the same null, empty and "null" handling as the app-list parser, decoding one
   * ApkDetailsInfo.
   */
  public static final class DetailsResponseParser extends JsonParser {
    @Override
    public final Object parse(String string) throws JSONException {
      MarketResponse<ApkDetailsInfo> response = null;
      if (!TextUtils.isEmpty(string) && !string.equals("null")) {
        JSONObject json = toJsonObject(string);
        response = new MarketResponse<ApkDetailsInfo>();
        Gson gson = new Gson();
        ApkDetailsInfo apkDetailsInfo = gson.fromJson(json.toString(), ApkDetailsInfo.class);
        response.setResult(apkDetailsInfo);
      }
      return response;
    }
  }

  /**
   * Decodes one ApkDetectionUpdate object, with the same null and empty handling as the other
   * object parsers.
   */
  public static final class UpdateResponseParser extends JsonParser {
    @Override
    public final Object parse(String string) throws JSONException {
      MarketResponse<ApkDetectionUpdate> response = null;
      if (!TextUtils.isEmpty(string) && !string.equals("null")) {
        JSONObject json = toJsonObject(string);
        response = new MarketResponse<ApkDetectionUpdate>();
        Gson gson = new Gson();
        ApkDetectionUpdate apkDetectionUpdate = gson.fromJson(json.toString(), ApkDetectionUpdate.class);
        response.setResult(apkDetectionUpdate);
      }
      return response;
    }
  }

  /**
   * Decodes one DownloadStatisticsInfo object, with the same null and empty handling as the other
   * object parsers.
   */
  public static final class StatisticsResponseParser extends JsonParser {
    @Override
    public final Object parse(String string) throws JSONException {
      MarketResponse<DownloadStatisticsInfo> response = null;
      if (!TextUtils.isEmpty(string) && !string.equals("null")) {
        JSONObject json = toJsonObject(string);
        response = new MarketResponse<DownloadStatisticsInfo>();
        Gson gson = new Gson();
        DownloadStatisticsInfo downloadStatisticsInfo = gson.fromJson(json.toString(), DownloadStatisticsInfo.class);
        response.setResult(downloadStatisticsInfo);
      }
      return response;
    }
  }

  /**
   * Unlike the others, this one expects a top-level JSON array and yields a List of ColumnInfo; a
   * JSON object body makes JSONArray throw JSONException.
   */
  public static final class ColumnListResponseParser extends JsonParser {
    @Override
    public final Object parse(String string) throws JSONException {
      MarketResponse<List<ColumnInfo>> response = null;
      if (!TextUtils.isEmpty(string) && !string.equals("null")) {
        if (string == null || string.length() <= 0) {
          throw new JSONException("String is empty, can not conver to JSONArray");
        }
        JSONArray json = new JSONArray(string.trim());
        response = new MarketResponse<List<ColumnInfo>>();
        Gson gson = new Gson();
        // The TypeToken keeps the List element type that erasure would lose, so Gson builds
        // ColumnInfo items rather than generic maps.
        Type t = new TypeToken<List<ColumnInfo>>() {
        }.getType();
        List<ColumnInfo> moduleType = gson.fromJson(json.toString(), t);
        response.setResult(moduleType);
      }
      return response;
    }
  }

  public static final class AgeGradeResponseParser extends JsonParser {
    @Override
    public final Object parse(String string) throws JSONException {
      MarketResponse<AgeGradeInfo> response = null;
      if (!TextUtils.isEmpty(string) && !string.equals("null")) {
        JSONObject json = toJsonObject(string);
        response = new MarketResponse<AgeGradeInfo>();
        Gson gson = new Gson();
        // The TypeToken resolves to the plain AgeGradeInfo class, so this decodes the same way
        // passing AgeGradeInfo.class would.
        Type typref = new TypeToken<AgeGradeInfo>() {
        }.getType();
        AgeGradeInfo moduleType = gson.fromJson(json.toString(), typref);
        response.setResult(moduleType);
      }
      return response;
    }
  }

}
