package com.brinezo.gift.utils;

import java.util.HashMap;
import java.util.Map;

/** Hands a value from one screen to the next one it opens. */
public class ParamsStore {

    private static final ParamsStore instance = new ParamsStore();
    private final Map<String, Object> params = new HashMap<>();

    public static ParamsStore getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public Object touch(String key) {
        return params.get(key);
    }
}
