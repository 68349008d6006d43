/*
 * Splits a URL string into host or path with java.net.URI, returning "" on a syntax error and
 * URI's own result (null when the part is absent) otherwise.
 */
package com.jaltelio.QDReader.monitor;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlParts {

  public static String getHost(String url) {
    String host = "";
    try {
      host = new URI(url).getHost();
    } catch (URISyntaxException e) {
      ThrowableExtension.printStackTrace(e);
    }
    return host;
  }

  public static String getPath(String url) {
    String path = "";
    try {
      path = new URI(url).getPath();
    } catch (URISyntaxException e) {
      ThrowableExtension.printStackTrace(e);
    }
    return path;
  }

}
