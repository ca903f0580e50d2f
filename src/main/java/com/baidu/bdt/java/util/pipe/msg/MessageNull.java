/*
 * Stop marker that ends the pipe's processing loop when it is dequeued.
 */
package com.baidu.bdt.java.util.pipe.msg;

import com.baidu.bdt.java.util.pipe.Message;

/**
 * 空消息，仅用以发送到消息写入线程，作为停止线程指令
 *
 */
public class MessageNull extends Message {

    @Override
    public MessageType getType() {
        return MessageType.NULL;
    }
}
