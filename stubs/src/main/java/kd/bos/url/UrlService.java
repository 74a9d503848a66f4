// Stand-in for Kingdee Cosmic kd.bos.url.UrlService, written from the project's callers.
package kd.bos.url;

public class UrlService {

    private UrlService() {
    }

    /** The server's address with its context path: system property "domain.contextUrl", else a local default. */
    public static String getDomainContextUrl() {
        String url = System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
