/*
 * Declares an empty interface with no methods or constants.
 */
package com.lanrilor.tunnel.callbacks;

public interface INativeInterface {
}
