/*
 * Process-wide holder of the current promo set: it saves the set to preferences as JSON and loads
 * it back, fetches it from the remote service, and decides when it is stale. initialize must be
 * called first, because it builds the Retrofit service, stores the context that every preference
 * read and write uses, and sets up the global image loader once. A successful fetch, load or save
 * replaces the held set, and refreshSet also asks the context to redraw when it implements
 * CrossPromoRefreshable.
 */
package pl.oblevia.electricscreenfree.crosspromo;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.Date;

import pl.oblevia.electricscreenfree.R;
import pl.oblevia.electricscreenfree.preferences.PreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CrossPromoLogic {
    private String appId;
    private CrossPromoService service;
    private CrossPromoSet set;
    private Context context;

    private static volatile CrossPromoLogic instance = null;

    private CrossPromoLogic() { }

    /**
     * Double-checked locking on a volatile field creates a single instance even on concurrent
     * first calls; the lock is taken only while the field is still null.
     */
    public static CrossPromoLogic getInstance() {
        if (instance == null) {
            synchronized (CrossPromoLogic.class) {
                if (instance == null) {
                    instance = new CrossPromoLogic();
                }
            }
        }

        return instance;
    }

    /**
     * Fetches the set for the configured appId asynchronously; Retrofit on Android runs these
     * callbacks on the main thread, so the listener may touch views.
     */
    public void downloadData(final OnDataDownload onDataDownload){
        Log.d("appId", ""+appId);
       service.crossPromoAsync(appId).enqueue(new Callback<CrossPromoSet>() {
            @Override
            public void onResponse(Call<CrossPromoSet> call, Response<CrossPromoSet> response) {
                // A response with no body, such as one with a non-2xx status, goes to the failure
                // path with the HTTP code in the message.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                Log.d("response: ", response.body().toString());
                // Records the fetch time in preferences, separately from the set's own
                // downloadDate.
                PreferencesHelper.putLong(context, PreferencesHelper.PrefKey.LAST_DOWNLOAD_TIME, System.currentTimeMillis());

                CrossPromoSet set = response.body();
                // Saving writes the JSON and replaces the held set before the listener redraws
                // from it.
                saveCrossPromoSet(set);
                if(onDataDownload != null) onDataDownload.downloaded();
            }

            @Override
            public void onFailure(Call<CrossPromoSet> call, Throwable t){
                Log.d("responseF: ", t.getMessage());
                // The listener gets downloaded() here too, so a redraw follows either outcome
                // using whatever set is held.
                if(onDataDownload != null) onDataDownload.downloaded();
            }
        });
    }

    public CrossPromoSet getCrossPromoSet(){
        return set;
    }

    /**
     * Example: a set downloaded 25 hours ago gives a diff of 90,000,000 ms, which is 90,000
     * seconds, above the 86,400-second day limit, so the method returns true; at exactly 86,400
     * seconds it returns false. A missing set or date returns true.
     */
    public boolean ifDownloadNewData(){
        if(set == null || set.downloadDate == null){
            return true;
        }

        long diff = new Date().getTime() - set.downloadDate.getTime();
        long diffSeconds = diff / 1000;

        if (diffSeconds > 1 * 24 * 60 * 60 ) {
            return true;
        }
        return false;
    }

    public Date lastDownloadDataTime(){
        return set.downloadDate;
    }

    /**
     * Each call rebuilds the service and replaces any earlier context. The image loader is global,
     * so only the first call configures it.
     */
    public void initialize(String appId, Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(CrossPromoConsts.endpointUrl)
                .build();

        service = retrofit.create(CrossPromoService.class);
        this.appId = appId;
        this.context = context;

        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(getImageLoaderConfiguration());
        }
    }

    /**
     * Loads the stored JSON. When nothing is stored, Gson returns null, the size log throws, and
     * the catch returns false with the held set unchanged. On success it replaces the held set and
     * tells a refreshable context to redraw.
     */
    public boolean refreshSet(){
        try{
            String json = PreferencesHelper.getString(context, PreferencesHelper.PrefKey.CROSS_PROMO_SET, null);
            CrossPromoSet set = new Gson().fromJson(json, CrossPromoSet.class);
            Log.d("Refresh set: ", ""+set.launcher.size());

            setCrossPromoSet(set);

            if(context instanceof CrossPromoRefreshable){
                ((CrossPromoRefreshable)context).refreshData();
            }

            return true;
        }catch(Exception ex){
            Log.d("Error1:", ex.toString());
            return false;
        }
    }

    /**
     * Writes to storage before updating the field, so if serialising or writing throws, the method
     * returns false and the held set stays as it was.
     */
    public boolean saveCrossPromoSet(CrossPromoSet set){
        Log.d("saveCrossPromoSet", set.toString());
        try{
            String json = new Gson().toJson(set);
            PreferencesHelper.putString(context, PreferencesHelper.PrefKey.CROSS_PROMO_SET, json);
            setCrossPromoSet(set);
            return true;
        }catch(Exception ex){
            Log.d("Error3:", ex.toString());
            return false;
        }
    }

    public void setCrossPromoSet(CrossPromoSet set){
        this.set = set;
    }

    private DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.ico_hourglass);
        builder.showImageForEmptyUri(R.drawable.ico_hourglass);
        builder.showImageOnFail(R.drawable.ico_hourglass);
        builder.delayBeforeLoading(0);
        builder.cacheInMemory(true);
        return builder.build();
    }

    /**
     * The memory cache is an LRU capped at 2 MB and the disk cache allows 50 MB and 100 files.
     * Through the default options, loading, empty-URI and failed images all show the hourglass
     * drawable.
     */
    private ImageLoaderConfiguration getImageLoaderConfiguration() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.memoryCache(new LruMemoryCache(1024 * 1024 * 2));
        builder.memoryCacheSize(1024 * 1024 * 2);
        builder.memoryCacheSizePercentage(13);
        builder.diskCacheSize(1024 * 1024 * 50);
        builder.diskCacheFileCount(100);
        builder.defaultDisplayImageOptions(getDisplayImageOptions());
        builder.writeDebugLogs();
        return builder.build();
    }
}
