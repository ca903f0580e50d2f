/*
 * Callback that receives each incoming message a MessagePipe reads and dispatches.
 */
package com.baidu.bdt.java.util.pipe;

public interface IMessageHandler {
    void process(ResponseMessage message);
}
