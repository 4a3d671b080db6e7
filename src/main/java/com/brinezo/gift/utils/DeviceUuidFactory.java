package com.brinezo.gift.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random id made on the first call and kept in the preferences, so the device registers as the same one. */
public class DeviceUuidFactory {

    private final SharedPreferences preferences;

    public DeviceUuidFactory(Context context) {
        preferences = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
    }

    public UUID getDeviceUuid() {
        String id = preferences.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", id).commit();
        }
        return UUID.fromString(id);
    }
}
