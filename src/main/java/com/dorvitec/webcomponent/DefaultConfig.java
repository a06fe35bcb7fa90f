package com.dorvitec.webcomponent;

/** Settings of the web component. */
public class DefaultConfig {
    /** Turns on the component's debug logging. */
    public static boolean sDebuggable = false;
}
