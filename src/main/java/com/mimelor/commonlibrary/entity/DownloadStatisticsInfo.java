package com.mimelor.commonlibrary.entity;

/**
 * The server's answer to a download statistics report; the app reads nothing from it.
 */
public class DownloadStatisticsInfo {
}
