/*
 * Relaunch request carrying a startup file path under the url key, built for sending or from
 * received JSON.
 */
package com.baidu.bdt.java.util.pipe.msg;

import com.baidu.bdt.java.util.json.JSONException;
import com.baidu.bdt.java.util.pipe.MessageTopic;
import com.baidu.bdt.java.util.pipe.RequestMessage;
import com.baidu.bdt.java.util.pipe.ResponseMessage;

/**
 * IDE申请重启项目请求消息
 */
public class MessageRelaunch extends RequestMessage {
    private static final String URL = "url";

    public MessageRelaunch(ResponseMessage msg) {
        this.json = msg.getJson();
    }

    public MessageRelaunch(String startUpFile) {
        putString(URL, startUpFile);
    }

    /**
     * Null when the url field is absent; a null passed to the sending constructor reads back as
     * "null".
     */
    public String getUrl() {
        try {
            return getString(URL);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public MessageTopic getTopic() {
        return MessageTopic.DEV_JETTY_RELAUNCH;
    }
}
