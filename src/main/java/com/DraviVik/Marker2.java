/*
 * Declares no members, so it can only serve as a type tag.
 */
package com.DraviVik;

public interface Marker2
{
}
