package com.vivo.download;

/**
 * A download handed to DownloadUtilInterface.onDownloadParser.
 */
public class DownloadInfo {
}
