/*
 * Base for outgoing messages. Each holds a JSON object, seeded with its topic under the topic key,
 * which the typed put and get helpers fill and read; its text is what the pipe writes.
 */
package com.baidu.bdt.java.util.pipe;

import com.baidu.bdt.java.util.json.JSONException;
import com.baidu.bdt.java.util.json.JSONObject;

/**
 * 请求消息父类，子类必须定义为具体的类，同时在{@link MessageTopic}之中也需要定义对应的Topic
 */
public abstract class RequestMessage extends Message implements RequestMessageInterface {
    protected JSONObject json = new JSONObject();

    /**
     * 父类构造时即调用子类实现的getTopic写入消息主题，
     * 此时子类的成员变量尚未初始化，所以子类的getTopic不能依赖其成员变量
     */
    public RequestMessage() {
        try {
            json.put(MESSAGE_TOPIC, getTopic());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public MessageType getType() {
        return MessageType.REQUEST;
    }

    public boolean putInt(String key, int value) {
        try {
            json.put(key, value);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean putString(String key, String value) {
        try {
            // A null value is stored as the text "null", so reading it back with getString yields
            // that string rather than null.
            json.put(key, value == null ? "null" : value);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getInt(String key) throws JSONException {
        return json.getInt(key);
    }

    public String getString(String key) throws JSONException {
        return json.getString(key);
    }

    /**
     * Final, so the pipe writes the JSON text, which the receiving side parses line by line.
     */
    @Override
    public final String toString() {
        return json.toString();
    }
}
