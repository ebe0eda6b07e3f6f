package pl.oblevia.electricscreenfree.crosspromo;

public class CrossPromoConsts {
    public static final String appId = "your-app-id";
    public static final String endpointUrl = "http://crosspromo.example/crosspromo/";
    public static final String dataFilename = "set.data";
}
