/*
 * Topic names carried in messages, with a lookup by exact constant name, e.g. "DEV_SERVICE_LOG";
 * parse returns null for an unknown or null name.
 */
package com.baidu.bdt.java.util.pipe;

import java.util.HashMap;
import java.util.Map;

/**
 * 对于接收的Message信息，需要根据该信息的Topic来分发消息
 * 
 */
public enum MessageTopic {
    DEV_JETTY_RELAUNCH, DEV_JETTY_PORT, DEV_SERVICE_LOG;

    private static Map<String, MessageTopic> map = new HashMap<String, MessageTopic>();

    static {
        for (MessageTopic topic : MessageTopic.values()) {
            map.put(topic.toString(), topic);
        }
    }

    public static MessageTopic parse(String topic) {
        return map.get(topic);
    }
}
