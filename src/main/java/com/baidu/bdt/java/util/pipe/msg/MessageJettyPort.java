/*
 * Port message carrying a port number and client id, built either for sending or from a received
 * message's JSON.
 */
package com.baidu.bdt.java.util.pipe.msg;

import com.baidu.bdt.java.util.json.JSONException;
import com.baidu.bdt.java.util.pipe.MessageTopic;
import com.baidu.bdt.java.util.pipe.RequestMessage;
import com.baidu.bdt.java.util.pipe.ResponseMessage;

/**
 * IDE向开发者工具申请获取Jetty服务的端口
 */
public class MessageJettyPort extends RequestMessage {

    private static final String PORT = "port";
    private static final String CLIENT_ID = "client";

    public MessageJettyPort(int port, String clientId) {
        putInt(PORT, port);
        putString(CLIENT_ID, clientId);
    }

    /**
     * Adopts the received JSON in place of the one seeded by the base constructor, so the fields
     * come from the sender.
     */
    public MessageJettyPort(ResponseMessage msg) {
        json = msg.getJson();
    }

    /**
     * Yields -1 when the port field is missing or cannot be read as an integer.
     */
    public int getPort() {
        try {
            return getInt(PORT);
        } catch (JSONException e) {
            return -1;
        }
    }

    public String getClientId() {
        try {
            return getString(CLIENT_ID);
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public MessageTopic getTopic() {
        return MessageTopic.DEV_JETTY_PORT;
    }

}
