package com.lanrilor.tunnel.client;

import androidx.core.content.FileProvider;

/**
 * Custom file provider.
 */

public class TunnelFileProvider extends FileProvider
{
}
