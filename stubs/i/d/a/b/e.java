/*
 * Stand-in under the shortened name that the app's code calls for the image loader's
 * configuration and its builder (universal-image-loader's ImageLoaderConfiguration); handed on.
 */
package i.d.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e {
    final ImageLoaderConfiguration configuration;

    e(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class b {
        private final ImageLoaderConfiguration.Builder builder;

        public b(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public b v() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public b z(i.d.a.a.b.b.b memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        public b A(int memoryCacheSize) {
            builder.memoryCacheSize(memoryCacheSize);
            return this;
        }

        public b B(int memoryCachePercentage) {
            builder.memoryCacheSizePercentage(memoryCachePercentage);
            return this;
        }

        public b x(int diskCacheSize) {
            builder.diskCacheSize(diskCacheSize);
            return this;
        }

        public b w(int diskCacheFileCount) {
            builder.diskCacheFileCount(diskCacheFileCount);
            return this;
        }

        public b u(c options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public b C() {
            builder.writeDebugLogs();
            return this;
        }

        public e t() {
            return new e(builder.build());
        }
    }
}
