/*
 * Implementations supply header entries through one method that returns a raw, untyped Map.
 */
package net;

import java.util.Map;

public interface IAuthHeader {

    public Map getHeader();
}
