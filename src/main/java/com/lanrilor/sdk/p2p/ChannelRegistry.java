package com.lanrilor.sdk.p2p;

public interface ChannelRegistry {
	
	/**
	 * 
	 * @param channelId
	 * @return null if the channel is not registered
	 */
	public P2PChannel getChannel(String channelId);

	public void unregisterChannel(String channelId);

	public void removeChannel(String channelId);

	public void addChannel(String channelId, P2PChannel channel);

	public boolean isEmpty();

}
