/*
 * Retrofit callback that stamps a fetched promo set with the current time and hands it to the
 * given logic object, which saves and holds it; a null logic skips saving, and failures do
 * nothing.
 */
package pl.oblevia.electricscreenfree.crosspromo;

import android.util.Log;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CrossPromoCallback implements Callback<CrossPromoSet> {
    private CrossPromoLogic logic;

    public CrossPromoCallback(CrossPromoLogic logic) {
        this.logic = logic;
    }

    @Override
    public void onResponse(Call<CrossPromoSet> call, Response<CrossPromoSet> response) {
        Log.d("response: ", response.message());
        Log.d("responseP: ", call.toString());

        CrossPromoSet set = response.body();
        set.downloadDate = new Date();
        if(logic != null) {
            logic.saveCrossPromoSet(set);
        }
    }

    @Override
    public void onFailure(Call<CrossPromoSet> call, Throwable t){ }
}
