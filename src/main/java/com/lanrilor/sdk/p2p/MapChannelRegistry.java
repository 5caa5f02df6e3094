/*
 * Keeps channels in a synchronized map keyed by id: addChannel replaces any channel under the same
 * id, getChannel returns null for unknown ids, and unregisterChannel is the same as removeChannel.
 */
package com.lanrilor.sdk.p2p;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * HashMap based channel registry which can be extended to have extra features
 *
 */
public class MapChannelRegistry implements ChannelRegistry {
	
	/**
	 * Each single call is synchronized; iterating it from a subclass needs a lock on the map.
	 */
	protected final Map<String, P2PChannel> channels = Collections.synchronizedMap(new HashMap<String, P2PChannel>());
	
	public MapChannelRegistry() {
    }

	@Override
    public P2PChannel getChannel(String channelId){
	    return channels.get(channelId);
    }

	@Override
    public void unregisterChannel(String channelId) {
	    removeChannel(channelId);
    }

	@Override
    public void removeChannel(String channelId) {
	    channels.remove(channelId);
    }

	@Override
	public void addChannel(String channelId, P2PChannel channel) {
	    channels.put(channelId, channel);
    }

	@Override
    public boolean isEmpty() {
	    return channels.isEmpty();
    }



}
