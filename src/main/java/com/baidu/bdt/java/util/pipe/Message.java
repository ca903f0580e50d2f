/*
 * Common base for pipe messages; the type tells the processing loop how to treat each one.
 */
package com.baidu.bdt.java.util.pipe;

public abstract class Message {
    protected static final String MESSAGE_TOPIC = "topic";

    public static enum MessageType {
        REQUEST, RESPONE, NULL,
    }

    public abstract MessageType getType();
}
