/*
 * Holds one mutable static default, a mode value that starts at 1.
 */
package com.PRIDARA;

public final class DefaultFlags
{
  public static int DEFAULT_MODE  = 1;
}
