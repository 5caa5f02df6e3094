package com.lanrilor.net;

public class ConsoleConnection {

    private String scheme;
    private String host;
    private int port = -1;
    private String path;


    public String getPath() {
        return path;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getScheme() {
        return scheme;
    }

    public String getAuthorityAndPath() {
        StringBuilder builder = new StringBuilder();
        builder.append(host);
        // Ports 443 and 80 and an unset port (-1) are left out of the result; any other value, e.g. 8001, is appended.
        if(port != 443 && port != 80 && port != -1) {
            builder.append(":");
            builder.append(String.valueOf(port));
        }
        builder.append(path);

        return builder.toString();
    }

    public void setPath(String path) {
        // Adds a leading slash when missing, e.g. "status" becomes "/status".
        if(!path.startsWith("/")) {
            path = "/" + path;
        }
        this.path = path;
    }

    /**
     * If the value passed in for "host" includes the port (ex. server.example:8001), we need to separate that out
     * and set both of these values. Otherwise the URL build logic will break.
     * @param host Raw user input that may include the port
     */
    public void setHost(final String host) {
        /**
         * Strip slashes as these just cause unexpected behavior when trying to separate just the host
         */
        String sanitizedHost = host.replace("/", "");
        // "server.example:8001" gives host "server.example" and port 8001. With more colons only
        // the first two parts are used, e.g. "h:2001:8000" gives port 2001.
        if (sanitizedHost.contains(":")) {

            String[] portAddressSplit = sanitizedHost.split(":");
            this.host = portAddressSplit[0];
            try {
                // A non-numeric or empty part after the colon throws and is caught, so the
                // previous port is kept.
                port = Integer.parseInt(portAddressSplit[1]);
            } catch (Exception anyException) {
                // keep the current port if it can't be parsed
            }
        } else {
            this.host = sanitizedHost;
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setScheme(String scheme) {
        scheme = scheme.replace(":","");
        scheme = scheme.replace("/","");
        this.scheme = scheme;
    }

    /**
     * Return the full url including path
     *
     * @example
     * {scheme}://{host}:{port}{path}
     */
    @Override
    public String toString() {
        return scheme + "://" + getAuthorityAndPath();
    }
}
