package com.vungle.warren.error;

/** Stand-in for the Vungle SDK 6.x error (com.vungle.warren.error.VungleException): an error code. */
public class VungleException extends Exception {

    public static final int NO_SERVE = 1;
    public static final int PLACEMENT_NOT_FOUND = 3;
    public static final int VUNGLE_NOT_INITIALIZED = 9;
    public static final int INCORRECT_APP_ID = 32;

    public VungleException(int code) {
        super("Vungle error " + code);
    }
}
