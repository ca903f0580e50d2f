/*
 * Sends each message type through its toString text into a ResponseMessage and reads it back with
 * the matching message class. It also checks the getter defaults for missing fields, how topics
 * are parsed, and the two string forms of a BaeProperty constant.
 */
package com.baidu.bdt.java.util.pipe.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.baidu.bdt.java.util.pipe.MessageTopic;
import com.baidu.bdt.java.util.pipe.RequestMessage;
import com.baidu.bdt.java.util.pipe.ResponseMessage;

import org.junit.Test;

public class MessagesTest {
    /**
     * Writes a request as the pipe does and reads it back as the other end would.
     */
    private static ResponseMessage receive(RequestMessage request) {
        // The pipe argument is null, since these tests read only the text and never call getPipe.
        return new ResponseMessage(request.toString(), null);
    }

    @Test
    public void relaunchSurvivesTheTrip() {
        ResponseMessage response = receive(new MessageRelaunch("http://localhost:8080/index.jsp?a=b"));
        assertEquals(MessageTopic.DEV_JETTY_RELAUNCH, response.getTopic());
        assertEquals("http://localhost:8080/index.jsp?a=b", new MessageRelaunch(response).getUrl());
    }

    @Test
    public void jettyPortSurvivesTheTrip() {
        ResponseMessage response = receive(new MessageJettyPort(8088, "client-1"));
        assertEquals(MessageTopic.DEV_JETTY_PORT, response.getTopic());
        MessageJettyPort port = new MessageJettyPort(response);
        assertEquals(8088, port.getPort());
        assertEquals("client-1", port.getClientId());
    }

    @Test
    public void serviceLogKeepsQuotesLineBreaksAndNonAsciiOnOneLine() {
        String text = "say \"hi\" \\ done\r\nnext 日志 é";
        MessageServiceLog sent = new MessageServiceLog("WARN", text);
        // Each pipe message travels as one line, so the encoded text must hold no line feed even
        // though the message contains CRLF.
        assertFalse(sent.toString().contains("\n"));
        ResponseMessage response = receive(sent);
        assertEquals(MessageTopic.DEV_SERVICE_LOG, response.getTopic());
        MessageServiceLog log = new MessageServiceLog(response);
        assertEquals("WARN", log.getLevel());
        assertEquals(text, log.getMsg());
    }

    @Test
    public void missingFieldsGiveTheGettersDefaults() {
        // An empty object gives null for the url, level and message, -1 for the port and "" for
        // the client id.
        ResponseMessage empty = new ResponseMessage("{}", null);
        assertNull(new MessageRelaunch(empty).getUrl());
        assertEquals(-1, new MessageJettyPort(empty).getPort());
        assertEquals("", new MessageJettyPort(empty).getClientId());
        assertNull(new MessageServiceLog(empty).getLevel());
        assertNull(new MessageServiceLog(empty).getMsg());
        // A port stored as a string is not parsed from the text; it gives the same -1 as a missing
        // port.
        assertEquals(-1, new MessageJettyPort(new ResponseMessage("{\"port\":\"8080\"}", null)).getPort());
    }

    @Test
    public void unknownOrUnusableTopics() {
        // An unknown name and a null name both give null rather than an exception.
        assertNull(MessageTopic.parse("DEV_UNKNOWN"));
        assertNull(MessageTopic.parse(null));
        assertNull(new ResponseMessage("{\"level\":\"INFO\"}", null).getTopic());
        assertNull(new ResponseMessage("{\"topic\":\"DEV_UNKNOWN\"}", null).getTopic());
        try {
            // Unlike a missing or unknown topic, text that is not JSON makes getTopic throw an
            // unchecked exception.
            new ResponseMessage("not json", null).getTopic();
            fail("a line that is not JSON has no topic");
        } catch (RuntimeException expected) {
            // The pipe catches this per handler.
        }
    }

    @Test
    public void baePropertyNamesAndVariables() {
        assertEquals("rdb:host", BaeProperty.BAE_ENV_ADDR_SQL_IP.getPropertyName());
        assertEquals("${rdb:passwd}", BaeProperty.BAE_ENV_SK.getDynamicVariable());
    }
}
