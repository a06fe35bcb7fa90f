package com.gardavio.android.armada.http;

/**
 * The server commands Armada calls. Each address is the base address of the Armada server plus
 * the command's path. The base address is a setting that points at this machine: the system
 * property {@value #SERVER_PROPERTY}, by default {@value #DEFAULT_SERVER}; set it to an empty
 * string to turn the server calls off ({@link #getUrl()} then gives null).
 * Java, because callers read {@code url} and {@code getUrl()}.
 */
public enum CMD {
    /** The material (ad) config of a space. */
    GG_CONF("/armada/material_config"),
    /** SSP statistics beacons. */
    GG_STAT("/armada/ssp_stat"),
    /** The function config of a space. */
    FUN_CONF("/armada/function_config"),
    /** The frequency policies. */
    PLC_CONF("/armada/policy"),
    /** The server switches. */
    SW_CONF("/armada/switch_config");

    public static final String SERVER_PROPERTY = "armada.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    private final String path;

    CMD(String path) {
        this.path = path;
    }

    /** The command's address, or null when no server is set. */
    public String getUrl() {
        String base = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        if (base == null || base.trim().isEmpty()) {
            return null;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }
}
