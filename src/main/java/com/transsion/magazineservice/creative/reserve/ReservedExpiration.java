/*
 * Holds a map from string keys to Long values. The no-argument constructor and setter allow it to
 * be built field by field, and toString renders it for logging.
 */
package com.transsion.magazineservice.creative.reserve;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class ReservedExpiration
{
    private HashMap<String, Long> expiration;

    public ReservedExpiration()
    {
    }

    public ReservedExpiration(HashMap<String, Long> expiration)
    {
        this.expiration = expiration;
    }

    public HashMap<String, Long> getExpiration()
    {
        return expiration;
    }

    public void setExpiration(HashMap<String, Long> expiration)
    {
        this.expiration = expiration;
    }

    @NonNull
    @Override
    public String toString()
    {
        // A null map prints as empty text instead of "null", so the output is always
        // "ReservedExpiration{expiration=...}".
        return ("ReservedExpiration{"
                + "expiration="
                + (expiration == null ? "" : expiration.toString())
                + '}');
    }
}
