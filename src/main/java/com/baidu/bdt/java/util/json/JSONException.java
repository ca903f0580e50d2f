package com.baidu.bdt.java.util.json;

/**
 * Thrown when JSON text cannot be parsed or a value cannot be stored or read.
 */
public class JSONException extends Exception {
    /**
     * Fixed serialization version; this class adds no fields.
     */
    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }
}
