package com.lanrilor.feature

/**
 * description is a display text; ChannelLabeler lets the host supply its own label instead.
 */
enum class FeatureChannel(val description: String) {
  Dev("Development"),
  Alpha("Alpha"),
  Beta("Beta"),
  GA("Release") ;

  /**
   * Get a label for the channel.
   */
  interface ChannelLabeler {
    fun label(channel: FeatureChannel): String
  }
}
