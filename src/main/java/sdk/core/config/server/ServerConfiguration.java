package sdk.core.config.server;

import com.lanrilor.net.ServerAddress;

/**
 * Where the console a staging request goes to is.
 */
public interface ServerConfiguration {
    /**
     * Implementations supply the console address that a staging request is sent to.
     */
    ServerAddress getServerAddress();
}
