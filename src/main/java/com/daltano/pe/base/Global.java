package com.daltano.pe.base;

/**
 * Values shared by the screens for the logged-in session.
 */
public class Global {

    /**
     * Authorization header, "token_type access_token" from the login reply; null before login.
     */
    public static String HEADER;

    /**
     * Id of the user that still needs real-name authentication (reply code "4001").
     */
    public static String USER_ID;

    /**
     * The logged-in doctor's organisation, its balance and its address.
     */
    public static String ORG_ID;
    public static String ORG_BALANCE;
    public static String ORG_ADDRESS;

    /**
     * Where the server serves stored files (pictures, report PDFs): the "pe.server" setting + "uploads/".
     */
    public static String uploadsUrl() {
        return System.getProperty("pe.server", "http://localhost:8080/") + "uploads/";
    }
}
