// Stand-in of the card library's parameters.
package it.arubapec.ca.utils;

public class ConfigParameter {

    /**
     * The user.name system property when first read.
     */
    public static final String USER_NAME = System.getProperty("user.name");
}
