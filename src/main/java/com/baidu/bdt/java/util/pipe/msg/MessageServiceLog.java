/*
 * Log line forwarded over the pipe, holding a level and a message text, built for sending or
 * wrapped around received JSON.
 */
package com.baidu.bdt.java.util.pipe.msg;

import com.baidu.bdt.java.util.json.JSONException;
import com.baidu.bdt.java.util.pipe.MessageTopic;
import com.baidu.bdt.java.util.pipe.RequestMessage;
import com.baidu.bdt.java.util.pipe.ResponseMessage;

/**
 * DevTool转发向IDE的日志信息
 *
 */
public class MessageServiceLog extends RequestMessage {

    private static final String LEVEL = "level";
    private static final String MSG = "msg";

    @Override
    public MessageTopic getTopic() {
        return MessageTopic.DEV_SERVICE_LOG;
    }

    /**
     * Takes over the received JSON object itself, so the topic and fields are those the peer sent.
     */
    public MessageServiceLog(ResponseMessage msg) {
        this.json = msg.getJson();
    }

    /**
     * 构造一个转发的打印信息
     *
     * @param level e.g. ERROR, INFO, WARN DEBUG
     */
    public MessageServiceLog(String level, String msg) {
        putString(LEVEL, level);
        putString(MSG, msg);
    }

    /**
     * Both getters return null when their field is missing, while a null given when sending reads
     * back as "null".
     */
    public String getLevel() {
        try {
            return getString(LEVEL);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getMsg() {
        try {
            return getString(MSG);
        } catch (JSONException e) {
            return null;
        }
    }

}
