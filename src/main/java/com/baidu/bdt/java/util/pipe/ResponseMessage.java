/*
 * Wraps one received line. The constructor parses it as JSON and records whether that worked, and
 * getTopic maps the topic field to a MessageTopic.
 */
package com.baidu.bdt.java.util.pipe;

import com.baidu.bdt.java.util.json.JSONException;
import com.baidu.bdt.java.util.json.JSONObject;

/**
 * IDE向开发者工具请求的消息
 * 一般情况下需要返回消息，而不对所有信息进行解析，返回Message对象的接口处需要用具体的类解析该消息。
 */
public class ResponseMessage extends Message implements ResponseMessageInterface {
    protected MessagePipe pipe;
    protected JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * The pipe that read this message, so a handler can send a reply back through it.
     */
    public MessagePipe getPipe() {
        return pipe;
    }

    /**
     * 是否该消息可用
     */
    private boolean isRight = false;

    /**
     * On a parse failure the error is printed, json and pipe stay null, and getTopic will throw.
     */
    public ResponseMessage(String msg, MessagePipe messagePipe) {
        try {
            json = new JSONObject(msg);
            isRight = true;
            pipe = messagePipe;
        } catch (JSONException e) {
            e.printStackTrace();
            isRight = false;
        }
    }

    @Override
    public MessageType getType() {
        return MessageType.RESPONE;
    }

    @Override
    public MessageTopic getTopic() {
        // Returns null when the topic field is absent or names no known topic; only input that
        // failed to parse throws.
        if (!isRight) {
            throw new RuntimeException("Not a valid message!");
        }

        try {
            return MessageTopic.parse(json.getString(MESSAGE_TOPIC));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final String toString() {
        return json.toString();
    }
}
