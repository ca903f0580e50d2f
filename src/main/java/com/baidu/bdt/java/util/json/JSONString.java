/*
 * Contract for objects that supply their own JSON text.
 */
package com.baidu.bdt.java.util.json;

public interface JSONString {
    public String toJSONString();
}
