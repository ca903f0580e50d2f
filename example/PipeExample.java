/*
 * Runs both ends of a message pipe in one process, joined by a loopback socket pair. The IDE end
 * sends a relaunch request and a port request. The tool end answers with a log message and a port
 * message. Main waits on one latch for both answers, then stops both pipes. It waits on a second
 * latch until each close handler has shut its socket's output.
 */
import com.baidu.bdt.java.util.pipe.IMessageHandler;
import com.baidu.bdt.java.util.pipe.IPipeCloseHandler;
import com.baidu.bdt.java.util.pipe.MessagePipe;
import com.baidu.bdt.java.util.pipe.ResponseMessage;
import com.baidu.bdt.java.util.pipe.msg.MessageJettyPort;
import com.baidu.bdt.java.util.pipe.msg.MessageRelaunch;
import com.baidu.bdt.java.util.pipe.msg.MessageServiceLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

/**
 * An IDE end and a developer-tool end joined over a loopback socket.
 * Usage: java -cp target/classes example/PipeExample.java <start-up url> <port>
 */
public class PipeExample {
    public static void main(String[] args) throws Exception {
        // The second argument is the port the tool reports back. It is final so the anonymous
        // handler can read it; a missing or non-numeric argument makes main throw.
        final int port = Integer.parseInt(args[1]);
        // Port 0 lets the system choose a free port, and a backlog of 1 is enough for the single
        // connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Connecting before accept works on one thread, because the connection waits in the
        // backlog until accept takes it.
        final Socket ideSocket = new Socket(server.getInetAddress(), server.getLocalPort());
        final Socket toolSocket = server.accept();
        // Closing the listener leaves both connected sockets open.
        server.close();

        // One count for each reply the IDE expects: the log answering the relaunch, and the port
        // answer.
        final CountDownLatch answers = new CountDownLatch(2);
        final CountDownLatch closed = new CountDownLatch(2);

        MessagePipe tool = new MessagePipe(toolSocket.getInputStream(), toolSocket.getOutputStream());
        tool.addMessageHandler(new IMessageHandler() {
            @Override
            public void process(ResponseMessage message) {
                switch (message.getTopic()) {
                case DEV_JETTY_RELAUNCH:
                    String url = new MessageRelaunch(message).getUrl();
                    message.getPipe().sendMessage(new MessageServiceLog("INFO", "Relaunching with " + url));
                    break;
                case DEV_JETTY_PORT:
                    String client = new MessageJettyPort(message).getClientId();
                    // Replies with the port from the command line and echoes the requester's
                    // client id, so the IDE prints client-1.
                    message.getPipe().sendMessage(new MessageJettyPort(port, client));
                    break;
                default:
                }
            }
        });

        MessagePipe ide = new MessagePipe(ideSocket.getInputStream(), ideSocket.getOutputStream());
        ide.addMessageHandler(new IMessageHandler() {
            @Override
            public void process(ResponseMessage message) {
                switch (message.getTopic()) {
                case DEV_SERVICE_LOG:
                    MessageServiceLog log = new MessageServiceLog(message);
                    System.out.println("IDE got log: [" + log.getLevel() + "] " + log.getMsg());
                    break;
                case DEV_JETTY_PORT:
                    MessageJettyPort jettyPort = new MessageJettyPort(message);
                    System.out.println("IDE got port " + jettyPort.getPort() + " for client " + jettyPort.getClientId());
                    break;
                default:
                }
                // Counts every incoming message, whatever its topic, so any two replies release
                // main.
                answers.countDown();
            }
        });

        addCloseHandler(ide, "IDE", ideSocket, closed);
        addCloseHandler(tool, "Tool", toolSocket, closed);
        tool.start();
        ide.start();

        ide.sendMessage(new MessageRelaunch(args[0]));
        ide.sendMessage(new MessageJettyPort(0, "client-1"));
        answers.await();

        ide.stop();
        tool.stop();
        closed.await();
    }

    private static void addCloseHandler(MessagePipe pipe, final String name, final Socket socket,
                                        final CountDownLatch closed) {
        pipe.addCloseHandler(new IPipeCloseHandler() {
            @Override
            public void process(MessagePipe pipe) {
                System.out.println(name + " pipe closed");
                try {
                    // Ends the other side's input, so its reader thread finishes.
                    socket.shutdownOutput();
                } catch (IOException e) {
                    // The reader closes the socket once the other side has ended its output.
                }
                // Counts down even when shutting the output failed, so closed.await returns once
                // both pipes have closed.
                closed.countDown();
            }
        });
    }
}
