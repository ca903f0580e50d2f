/*
 * Callback run with the pipe after its processing loop has ended.
 */
package com.baidu.bdt.java.util.pipe;

public interface IPipeCloseHandler {
    public void process(MessagePipe pipe);
}
