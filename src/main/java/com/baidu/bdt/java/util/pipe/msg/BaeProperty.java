/*
 * Database settings keyed under the rdb prefix; BAE_ENV_AK, for example, gives property name
 * "rdb:user" and placeholder "${rdb:user}".
 */
package com.baidu.bdt.java.util.pipe.msg;

/**
 * BAE 云环境属性
 *
 */
public enum BaeProperty {
    BAE_ENV_ADDR_SQL_IP("host"), BAE_ENV_ADDR_SQL_PORT("port"), BAE_ENV_AK("user"), BAE_ENV_SK("passwd");

    private String tag;

    public final static String DB_PREFIX = "rdb";

    private BaeProperty(String tag) {
        this.tag = tag;
    }

    public String getPropertyName() {
        return DB_PREFIX + ":" + tag;
    }

    public String getTag() {
        return tag;
    }

    public String getDynamicVariable() {
        return String.format("${%s}", getPropertyName());
    }
}
