// Stand-in for Kingdee Cosmic kd.hr.hbp.common.util.HRImageUrlUtil, written from the project's callers.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    /** An image path as a full URL: absolute URLs stay, stored paths go through the file download address. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return UrlService.getDomainContextUrl() + "/attachment/download.do?path=" + (path.startsWith("/") ? path : "/" + path);
    }
}
