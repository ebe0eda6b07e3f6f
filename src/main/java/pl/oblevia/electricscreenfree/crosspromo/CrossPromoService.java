/*
 * Retrofit interface for the promo JSON at {appId}/data.json under the base URL, returned either
 * as an async Call or directly.
 */
package pl.oblevia.electricscreenfree.crosspromo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CrossPromoService {
    @GET("{appId}/data.json")
    Call<CrossPromoSet> crossPromoAsync(@Path("appId") String appId);

    @GET("{appId}/data.json")
    CrossPromoSet crossPromoSync(@Path("appId") String appId);
}
