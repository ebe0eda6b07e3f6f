/*
 * Fixed values for the promo feature: the app id used in requests, the service base URL and a file
 * name.
 */
package pl.oblevia.electricscreenfree.crosspromo;

public class CrossPromoConsts {
    public static final String appId = "wp-electric-pl";
    public static final String endpointUrl = "http://crosspromo.example/crosspromo/";
    public static final String dataFilename = "set.data";
}
