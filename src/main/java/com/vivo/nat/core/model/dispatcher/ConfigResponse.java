/*
 * Holds a string-to-string config map and a separate sign string as a mutable bean.
 */
package com.vivo.nat.core.model.dispatcher;

import java.util.HashMap;
import java.util.Map;

public class ConfigResponse {

    /**
     * Starting with an empty HashMap lets add work right after the no-arg constructor.
     */
    private Map<String,String> config = new HashMap<String,String>();

    private String sign;

    public ConfigResponse() {
    }

    /**
     * The caller's map is stored by reference, so add writes into that map; a null map makes add
     * throw NullPointerException.
     */
    public ConfigResponse(Map<String, String> config) {
        this.config = config;
    }

    public void add(String k,String v){
        config.put(k, v);
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public String getSign() {
        return sign;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
