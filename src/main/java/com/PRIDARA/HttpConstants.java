/*
 * Names the HTTP GET and POST methods and the status codes for success and the three redirects
 * 301, 302 and 303, all as mutable statics.
 */
package com.PRIDARA;

public final class HttpConstants
{
  public static String METHOD_GET            = "GET";
  public static String METHOD_POST           = "POST";
  public static int    STATUS_OK             = 200;
  public static int    STATUS_MOVED_PERMANENTLY = 301;
  public static int    STATUS_FOUND          = 302;
  public static int    STATUS_SEE_OTHER      = 303;
}
