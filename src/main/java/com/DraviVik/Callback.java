/*
 * Declares an empty interface with no methods, so implementing it adds no behavior.
 */
package com.DraviVik;

public abstract interface Callback {
}
