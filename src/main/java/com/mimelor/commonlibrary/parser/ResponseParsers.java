package com.mimelor.commonlibrary.parser;

import android.text.TextUtils;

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

  public static final class AppListResponseParser extends JsonParser {
    @Override
    public final Object parse(String string) throws JSONException {
      MarketResponse<AppListPage> response = null;
      if (!TextUtils.isEmpty(string) && !string.equals("null")) {
        JSONObject json = toJsonObject(string);
        response = new MarketResponse<AppListPage>();
        com.a.a.e gson = new com.a.a.e();
        AppListPage appListPage = gson.a(json.toString(), AppListPage.class);
        response.setResult(appListPage);
      }
      return response;
    }
  }

  public static final class DetailsResponseParser extends JsonParser {
    @Override
    public final Object parse(String string) throws JSONException {
      MarketResponse<ApkDetailsInfo> response = null;
      if (!TextUtils.isEmpty(string) && !string.equals("null")) {
        JSONObject json = toJsonObject(string);
        response = new MarketResponse<ApkDetailsInfo>();
        com.a.a.e gson = new com.a.a.e();
        ApkDetailsInfo appListPage = gson.a(json.toString(), ApkDetailsInfo.class);
        response.setResult(appListPage);
      }
      return response;
    }
  }

  public static final class UpdateResponseParser extends JsonParser {
    @Override
    public final Object parse(String string) throws JSONException {
      MarketResponse<ApkDetectionUpdate> response = null;
      if (!TextUtils.isEmpty(string) && !string.equals("null")) {
        JSONObject json = toJsonObject(string);
        response = new MarketResponse<ApkDetectionUpdate>();
        com.a.a.e gson = new com.a.a.e();
        ApkDetectionUpdate apkDetectionUpdate = gson.a(json.toString(), ApkDetectionUpdate.class);
        response.setResult(apkDetectionUpdate);
      }
      return response;
    }
  }

  public static final class StatisticsResponseParser extends JsonParser {
    @Override
    public final Object parse(String string) throws JSONException {
      MarketResponse<DownloadStatisticsInfo> response = null;
      if (!TextUtils.isEmpty(string) && !string.equals("null")) {
        JSONObject json = toJsonObject(string);
        response = new MarketResponse<DownloadStatisticsInfo>();
        com.a.a.e gson = new com.a.a.e();
        DownloadStatisticsInfo downloadStatisticsInfo = gson.a(json.toString(), DownloadStatisticsInfo.class);
        response.setResult(downloadStatisticsInfo);
      }
      return response;
    }
  }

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
        com.a.a.e gson = new com.a.a.e();
        Type t = new com.a.a.c.a_2<List<ColumnInfo>>() {
        }.c;
        List<ColumnInfo> moduleType = gson.a(json.toString(), t);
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
        com.a.a.e gson = new com.a.a.e();
        Type typref = new com.a.a.c.a_2<AgeGradeInfo>() {
        }.c;
        AgeGradeInfo moduleType = gson.a(json.toString(), typref);
        response.setResult(moduleType);
      }
      return response;
    }
  }

}
