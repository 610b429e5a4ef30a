// Replaces the maker's com.fw.basemodules.identity.ClientId: a random id made once per install and kept.
package com.fw.basemodules.identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class ClientId {
    public static synchronized String get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("fw_identity", Context.MODE_PRIVATE);
        String id = prefs.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("client_id", id).commit();
        }
        return id;
    }
}
