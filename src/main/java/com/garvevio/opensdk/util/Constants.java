package com.garvevio.opensdk.util;

public class Constants {
    /** Package of the GarveVio app, whose provider holds the GarveVio user id and uuid. */
    public static final String HOST_PACKAGE = "com.garvevio.app";
}
