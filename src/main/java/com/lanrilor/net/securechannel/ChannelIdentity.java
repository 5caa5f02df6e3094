/*
 * Anything that can report a string identifier for a channel.
 */
package com.lanrilor.net.securechannel;

public interface ChannelIdentity {
   String getIdentifier();
}
