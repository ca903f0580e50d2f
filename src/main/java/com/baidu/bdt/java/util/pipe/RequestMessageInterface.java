/*
 * Lets each outgoing message supply the topic stored in its JSON.
 */
package com.baidu.bdt.java.util.pipe;

public interface RequestMessageInterface {
    public MessageTopic getTopic();
}
