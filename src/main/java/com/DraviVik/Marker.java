/*
 * Empty final class: it has no fields or methods and cannot be subclassed.
 */
package com.DraviVik;

public final class Marker {
}
