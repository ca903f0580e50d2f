package com.baidu.bdt.java.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class JSONObjectTest {
    private enum Color {
        RED
    }

    @Test
    public void parsesEveryEscapeAndNestedValues() throws JSONException {
        JSONObject json = new JSONObject(" {\"s\" : \"q\\\" b\\\\ s\\/ \\b\\f\\n\\r\\t \\u4e2D\","
                                         + "\"o\":{\"a\":[1,-2.5,true,false,null,\"x\",[],{}]},\"n\":42} ");
        assertEquals("q\" b\\ s/ \b\f\n\r\t \u4e2d", json.getString("s"));
        assertEquals("{\"a\":[1,-2.5,true,false,null,\"x\",[],{}]}", json.getString("o"));
        assertEquals(42, json.getInt("n"));
        assertEquals("42", json.getString("n"));
    }

    @Test
    public void rejectsMalformedText() {
        String[] texts = { "", "not json", "[1]", "\"text\"", "{\"a\":1} x", "{\"a\":1", "{\"a\":1,}", "{a:1}",
                           "{\"a\":01}", "{\"a\":tru}", "{\"a\":\"\\x\"}", "{\"a\":\"\\u12\"}", "{\"a\":\"a\nb\"}" };
        for (String text : texts) {
            try {
                new JSONObject(text);
                fail("accepted " + text);
            } catch (JSONException expected) {
                // Rejected as it should be.
            }
        }
    }

    @Test
    public void writesValuesAsCompactJsonInInsertionOrder() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("z", Color.RED).put("a", new JSONString() {
            @Override
            public String toJSONString() {
                return "[true]";
            }
        });
        json.put("list", Arrays.asList(1, "t\u0001", null)).put("o", new JSONObject().put("b", false));
        assertEquals("{\"z\":\"RED\",\"a\":[true],\"list\":[1,\"t\\u0001\",null],\"o\":{\"b\":false}}",
                     json.toString());
        try {
            json.put(null, 1);
            fail("a null key is stored");
        } catch (JSONException expected) {
            // RequestMessage reports this as false.
        }
    }
}
