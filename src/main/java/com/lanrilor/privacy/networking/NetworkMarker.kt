package com.lanrilor.privacy.networking

/**
 * Marks a listener that waits for a NetworkHandler's fetch.
 */
interface NetworkMarker
