/*
 * Drives MessagePipe over in-memory and piped streams. Outgoing requests are checked to be written
 * one per line with CRLF, in call order. Each incoming line must reach every handler in
 * registration order, even when one handler throws, and a line that is not JSON must not stop the
 * pipe. Close handlers must run once, whether the pipe ends by stop, a read error or the end of
 * input.
 */
package com.baidu.bdt.java.util.pipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.bdt.java.util.pipe.msg.MessageJettyPort;
import com.baidu.bdt.java.util.pipe.msg.MessageRelaunch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class MessagePipeTest {
    private static final String LOG_LINE = "{\"topic\":\"DEV_SERVICE_LOG\",\"level\":\"INFO\",\"msg\":\"hi\"}";
    private static final String PORT_LINE = "{\"topic\":\"DEV_JETTY_PORT\",\"port\":8080,\"client\":\"c\"}";

    /**
     * Encodes as UTF-8. The stream ends after the text, so the pipe sees end of input after the
     * last line.
     */
    private static InputStream input(String text) throws IOException {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    /**
     * The counter lets a test check how often the handler ran. The latch waits for the close,
     * which happens on another thread.
     */
    private static CountDownLatch closeLatch(MessagePipe pipe, final AtomicInteger calls) {
        final CountDownLatch closed = new CountDownLatch(1);
        pipe.addCloseHandler(new IPipeCloseHandler() {
            @Override
            public void process(MessagePipe pipe) {
                calls.incrementAndGet();
                closed.countDown();
            }
        });
        return closed;
    }

    @Test
    public void writesEachRequestAsOneLineInOrderBeforeStopAndClosesOnce() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The piped input is connected but never written to, so only stop ends the pipe.
        MessagePipe pipe = new MessagePipe(new PipedInputStream(new PipedOutputStream()), out);
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        CountDownLatch firstClosed = closeLatch(pipe, first);
        CountDownLatch secondClosed = closeLatch(pipe, second);
        MessageRelaunch relaunch = new MessageRelaunch("http://localhost/a");
        MessageJettyPort port = new MessageJettyPort(8080, "c");

        pipe.start();
        pipe.sendMessage(relaunch);
        // The expected output below holds no line for this null message.
        pipe.sendMessage(null);
        pipe.sendMessage(port);
        pipe.stop();
        // A second stop must not run the close handlers again, as the counts of 1 below confirm.
        pipe.stop();

        assertTrue(firstClosed.await(5, TimeUnit.SECONDS));
        assertTrue(secondClosed.await(5, TimeUnit.SECONDS));
        assertEquals(relaunch + "\r\n" + port + "\r\n", out.toString("UTF-8"));
        // Gives a late duplicate close time to show up before the counts are checked.
        Thread.sleep(100);
        assertEquals(1, first.get());
        assertEquals(1, second.get());
    }

    @Test
    public void incomingLinesReachEveryHandlerInOrderEvenWhenOneThrows() throws Exception {
        // Incoming lines end with LF alone, while outgoing lines are expected to end with CRLF.
        final MessagePipe pipe = new MessagePipe(input(LOG_LINE + "\n" + PORT_LINE + "\n"), new ByteArrayOutputStream());
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(2);
        pipe.addMessageHandler(new IMessageHandler() {
            @Override
            public void process(ResponseMessage message) {
                seen.add("first " + message.getTopic());
                throw new IllegalStateException("handler failed");
            }
        });
        pipe.addMessageHandler(new IMessageHandler() {
            @Override
            public void process(ResponseMessage message) {
                seen.add("second " + message.getTopic() + " " + (message.getPipe() == pipe));
                done.countDown();
            }
        });

        pipe.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        pipe.stop();
        // Both handlers see the first message before either sees the second, so dispatch goes
        // message by message.
        assertEquals(Arrays.asList("first DEV_SERVICE_LOG", "second DEV_SERVICE_LOG true",
                                   "first DEV_JETTY_PORT", "second DEV_JETTY_PORT true"), seen);
    }

    @Test
    public void readErrorStopsThePipeAndRunsCloseHandlers() throws Exception {
        // Every read throws, so the pipe can only end through its error path.
        MessagePipe pipe = new MessagePipe(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken stream");
            }
        }, new ByteArrayOutputStream());
        CountDownLatch closed = closeLatch(pipe, new AtomicInteger());

        pipe.start();
        assertTrue(closed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void endOfInputStopsThePipeAndRunsCloseHandlers() throws Exception {
        // One valid line, then end of input.
        MessagePipe pipe = new MessagePipe(input(LOG_LINE + "\n"), new ByteArrayOutputStream());
        CountDownLatch closed = closeLatch(pipe, new AtomicInteger());

        pipe.start();
        assertTrue(closed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aLineThatIsNotJsonDoesNotStopThePipe() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The test writes through this peer, so the pipe receives lines only after start.
        PipedOutputStream peer = new PipedOutputStream();
        MessagePipe pipe = new MessagePipe(new PipedInputStream(peer), out);
        final List<MessageTopic> topics = Collections.synchronizedList(new ArrayList<MessageTopic>());
        final CountDownLatch valid = new CountDownLatch(2);
        pipe.addMessageHandler(new IMessageHandler() {
            @Override
            public void process(ResponseMessage message) {
                topics.add(message.getTopic());
                valid.countDown();
            }
        });
        CountDownLatch closed = closeLatch(pipe, new AtomicInteger());

        pipe.start();
        // For the middle line getTopic throws, as MessagesTest shows, so the handler records
        // nothing for it. The pipe then goes on to PORT_LINE.
        peer.write((LOG_LINE + "\nnot json\n" + PORT_LINE + "\n").getBytes("UTF-8"));
        peer.flush();
        assertTrue(valid.await(5, TimeUnit.SECONDS));
        MessageRelaunch relaunch = new MessageRelaunch("http://localhost/a");
        pipe.sendMessage(relaunch);
        pipe.stop();
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(MessageTopic.DEV_SERVICE_LOG, MessageTopic.DEV_JETTY_PORT), topics);
        // Only the request sent by the test appears, so received lines produce no output of their
        // own.
        assertEquals(relaunch + "\r\n", out.toString("UTF-8"));
    }
}
