/*
 * Static network settings: a settable base URL, a network-log switch that is on by default, and
 * two string keys.
 */
package net;

public class NetConfig {

    public static String BASE_URL;
    public static boolean SHOW_NET_LOG = true;

    public static final String SERVICE_NORMAL_ID = "service_normal_id";
    public static final String SERVICE_NORMAL_NAME = "service_normal_name";
}
