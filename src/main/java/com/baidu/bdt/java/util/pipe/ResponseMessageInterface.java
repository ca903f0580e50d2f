/*
 * Lets a received message report which topic it carries.
 */
package com.baidu.bdt.java.util.pipe;

public interface ResponseMessageInterface {
    public MessageTopic getTopic();
}
