package itm.nr.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * URL text of the admin protocol and the file lists: arguments come
 * %-encoded, and the URLs and names the server writes are %-encoded
 * (UTF-8) so that they hold no white space.
 */
public class UrlUtils {

  private static final String HEX = "0123456789ABCDEF";

  /** characters a name keeps as they are, letters and digits besides. */
  private static final String NAME_CHARS = "-_.!~*'()";

  /** characters a URL keeps as they are, besides those of a name. */
  private static final String URL_CHARS = ";/:@&=+$,|";

  /**
   * Decodes the %-escapes of a URL; '+' stays. A URL with a malformed
   * escape is returned as it is.
   */
  public static String decodeUrl(String url) {
    try {
      return URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
    }
    catch (IllegalArgumentException e) {
      return url;
    }
    catch (UnsupportedEncodingException e) {
      return url;
    }
  }

  /** Encodes a file name as one segment of a URL path. */
  public static String encodeName(String name) {
    return encode(name, NAME_CHARS);
  }

  /**
   * Decodes a URL prefix of a file list, with '\' turned into '/', so
   * that it matches the prefixes of the URL-to-folder map.
   */
  public static String normalizePrefix(String prefix) {
    return decodeUrl(prefix).replace('\\', '/');
  }

  /** Encodes a decoded URL for a file list. */
  public static String normalizeUrl(String url) {
    return encode(url, NAME_CHARS + URL_CHARS);
  }

  private static String encode(String s, String keep) {
    StringBuffer out = new StringBuffer();
    byte[] bytes;
    try {
      bytes = s.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      bytes = s.getBytes();
    }

    for (int i = 0; i < bytes.length; i++) {
      int b = bytes[i] & 0xFF;
      if (b < 128 && (Character.isLetterOrDigit(b) || keep.indexOf(b) >= 0)) {
        out.append((char) b);
      }
      else {
        out.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
      }
    }

    return out.toString();
  }
}
