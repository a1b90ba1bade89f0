/*
 * Holds a string key/value pair with an id, converts it to and from JSON objects with "key" and
 * "value" fields, and checks whether a list already holds a pair. A pair whose key and value are
 * both empty counts as null: fromJSON drops it, toJSON returns null for it, and both list checks
 * skip such entries.
 */
package com.brimerex.beans;

import android.text.TextUtils;

import com.brimerex.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringKVPair implements Comparable<StringKVPair>
{
    public final String key;
    public String value;
    public final long id;

    public boolean isNull()
    {
        return TextUtils.isEmpty(key) && TextUtils.isEmpty(value);
    }

    public StringKVPair(String key, String value, long id)
    {
        this.key = key;
        this.value = value;
        this.id = id;
    }

    /**
     * Orders by key alone, so pairs with equal keys and different values compare as equal.
     */
    @Override
    public int compareTo(StringKVPair another)
    {
        return this.key.compareTo(another.key);
    }

    /**
     * True when a non-empty entry matches p on both key and value; a null list, null p or empty p
     * also gives true.
     */
    public static boolean exist(List<StringKVPair> list, StringKVPair p)
    {
        if (list == null || p == null || p.isNull())
        {
            return true;
        }

        for (StringKVPair kv : list)
        {
            if (kv == null || kv.isNull())
            {
                continue;
            }

            boolean same = StringUtils.sameString(p.key, kv.key)
                    && StringUtils.sameString(p.value, kv.value);
            if (same)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rules as exist, but only values are compared and keys are ignored.
     */
    public static boolean existValue(List<StringKVPair> list, StringKVPair p)
    {
        if (list == null || p == null || p.isNull())
        {
            return true;
        }

        for (StringKVPair kv : list)
        {
            if (kv == null || kv.isNull())
            {
                continue;
            }

            boolean same = StringUtils.sameString(kv.value, p.value);
            if (same)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Missing fields read as empty strings, parsed pairs always get id -1, and any exception
     * yields null.
     */
    public static StringKVPair fromJSON(JSONObject j)
    {
        try
        {
            String key = j.optString("key", "");
            String value = j.optString("value", "");
            
            if (TextUtils.isEmpty(key) && TextUtils.isEmpty(value))
            {
                return null;
            }
            
            return new StringKVPair(key, value, -1);
        } catch (Exception e)
        {
        }

        return null;
    }

    public JSONObject toJSON() throws JSONException
    {
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(value))
        {
            return null;
        }
        
        JSONObject jItem = new JSONObject();
        jItem.put("key", key);
        jItem.put("value", value);

        return jItem;
    }

    /**
     * Never returns null; elements that are not objects or hold empty pairs are skipped, so
     * [{"key":"a"},{}] gives one pair with value "".
     */
    public static List<StringKVPair> fromJSON(JSONArray jarr)
    {
        List<StringKVPair> ret = new LinkedList<StringKVPair>();

        if (jarr == null)
        {
            return ret;
        }

        for (int i = 0; i < jarr.length(); i++)
        {
            try
            {
                StringKVPair p = fromJSON(jarr.getJSONObject(i));
                if (p != null)
                {
                    ret.add(p);
                }
            } catch (Exception e)
            {
            }
        }

        return ret;
    }
}
