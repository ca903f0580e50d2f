/*
 * Carries line-delimited JSON messages both ways over an input and output stream pair. A reader
 * thread turns each incoming line into a ResponseMessage and puts it on a shared queue. A single
 * daemon thread drains that queue: it writes outgoing RequestMessages, passes incoming ones to the
 * handlers and stops when it meets a MessageNull, then runs the close handlers. The started flag
 * is shared by both threads; start sets it and the processing thread clears it on the stop marker.
 */
package com.baidu.bdt.java.util.pipe;

import com.baidu.bdt.java.util.pipe.msg.MessageNull;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 连接IDE和开发者工具的通信管道
 *
 */
public class MessagePipe {
    LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();

    InputStream input;
    BufferedReader reader;
    BufferedWriter output;

    /**
     * Keeps start from running twice, and lets both loops see when the pipe has stopped.
     */
    AtomicBoolean started = new AtomicBoolean(false);

    List<IMessageHandler> handlers = new ArrayList<IMessageHandler>();

    List<IPipeCloseHandler> closeHandlers = new ArrayList<IPipeCloseHandler>();

    public MessagePipe(InputStream input, OutputStream output) {
        this.input = input;
        this.output = new BufferedWriter(new OutputStreamWriter(output));
    }

    /**
     * 新建一个读取消息的线程
     */
    private void beginReadMessage() {
        Thread readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                reader = new BufferedReader(new InputStreamReader(input));
                try {
                    String msg;
                    // Each line is one message. The started check runs only between lines, so a
                    // stop does not unblock a readLine that is waiting for input.
                    while (started.get() && (msg = reader.readLine()) != null) {
                        // 发现有新消息，开始处理
                        messageQueue.add(new ResponseMessage(msg, MessagePipe.this));
                    }
                    // Still started after the loop means input ended: the peer has closed, so the pipe
                    // stops as on a read error.
                    if (started.get()) {
                        stop();
                    }
                } catch (IOException e) {
                    System.err.println("Socket read exception: " + e.getMessage());
                    // 读报错，尝试停止读写
                    stop();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            // Ignore
                        }
                        reader = null;
                    }
                }
            }
        });
        readThread.start();
    }

    /**
     * 开启该管道，先开启读取消息，然后新消息开启写线程，用以发送消息
     */
    public void start() {
        // getAndSet makes a second start do nothing. Lines read before the processing thread
        // begins simply wait in the queue.
        if (started.getAndSet(true)) {
            return;
        }
        beginReadMessage();
        processMessage();
    }

    /**
     * 停止该管道
     */
    public void stop() {
        // Only enqueues the marker, which is handled after every message queued ahead of it;
        // anything queued later is not processed.
        messageQueue.add(new MessageNull());
    }

    /**
     * 添加新消息的处理器
     */
    public void addMessageHandler(IMessageHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    /**
     * 添加管道关闭时候的处理器
     */
    public void addCloseHandler(IPipeCloseHandler handler) {
        if (handler != null) {
            closeHandlers.add(handler);
        }
    }

    /**
     * 处理队列中消息
     */
    public void processMessage() {
        Thread processThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (started.get()) {
                    try {
                        Message msg = messageQueue.take();
                        if (msg.getType().equals(Message.MessageType.NULL)) {
                            // 处理停止指令
                            started.set(false);
                            break;
                        } else if (msg.getType().equals(Message.MessageType.REQUEST)) {// 外部请求，我方主动发起请求
                            // Requests are written as their JSON text ending in CRLF and flushed
                            // at once, so the peer's line reader sees each message immediately.
                            output.write(msg.toString() + "\r\n");
                            output.flush();
                        } else { // RESPONSE
                            // Handlers run in registration order on this thread; each one's
                            // exceptions are caught so the rest still receive the message.
                            for (IMessageHandler handler : handlers) {
                                ResponseMessage response = (ResponseMessage)msg;
                                try {
                                    handler.process(response);
                                } catch (Exception e) {
                                    System.err.println("Error happens while processing message coming in: "
                                                       + e.getMessage());
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt or a write failure also ends the loop and still reaches the
                        // close handlers below.
                        break;
                    } catch (IOException e) {
                        break;
                    }
                }

                // Close handlers run whatever ended the loop; a failure in one is printed and the
                // next still runs.
                for (IPipeCloseHandler handler : closeHandlers) {
                    try {
                        handler.process(MessagePipe.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 关闭IO流
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                    reader = null;
                }
            }
        });
        processThread.setDaemon(true);
        processThread.start();
    }

    /**
     * 发送消息.
     */
    public void sendMessage(RequestMessage msg) {
        // A null message is ignored. Others are queued for the processing thread, which holds them
        // until start if they are sent earlier.
        if (msg != null) {
            messageQueue.add(msg);
        }
    }

}
