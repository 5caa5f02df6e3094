/*
 * Posts a JSONArray of events as a JSON body to the given host at the path
 * "/deviceservices/firedeviceevent".
 */
package com.lanrilor.log.eventreporting;

import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;

import org.json.JSONArray;

public class EventSendMessage extends HttpPostMessage {

    private JSONArray events;
    private String host;

    protected EventSendMessage() {
        super(null);
    }

    EventSendMessage(String host, JSONArray events) {
        super(host);
        this.host = host;
        this.events = events;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public byte[] getPostData() {
        return events.toString().getBytes();
    }

    @Override
    public ServerAddress getServerAddress() {
        // The host string is parsed again on each call and then given the fixed event path.
        ServerAddress parse = ServerAddress.parse(host, false);
        parse.setPath("/deviceservices/firedeviceevent");
        return parse;
    }
}
