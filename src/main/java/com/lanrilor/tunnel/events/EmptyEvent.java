/*
 * Event class with no state; its type alone carries meaning.
 */
package com.lanrilor.tunnel.events;

public class EmptyEvent {
}
