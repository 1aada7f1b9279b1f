/*
 * Serializable request holder with separate mutable maps for query parameters and form fields.
 */
package net;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseRequest implements Serializable{
    public Map<String, String> query = new HashMap<>();
    public Map<String, String> form = new HashMap<>();
}
