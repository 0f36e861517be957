/*
 * Stand-in (stubs/) for the secure-keys library, which can't be had here. It looks a name up in
 * ProcessedMap by the SHA-256 hex of the name and returns the stored value as it stands: the
 * values stay encoded, and nothing here decodes them.
 */
package com.u.securekeys;

import java.security.MessageDigest;

public final class SecureEnvironment {

    public static String getString(String name) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(name.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            Object value = ProcessedMap.retrieve().get(hex.toString());
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
