package com.vellaren.myindomaret.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/value model passed between services and screens. HttpUtil sends its entries as form fields.
 */
public class CommonModel implements Serializable {

    private final Map<String, Object> properties = new HashMap<>();

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * The value as text, or null when the key is not set.
     */
    public String getProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public Object getObject(String key) {
        return properties.get(key);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
