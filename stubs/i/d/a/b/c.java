/*
 * Stand-in under the shortened name that the app's code calls for the image loader's display
 * options and their builder (universal-image-loader's DisplayImageOptions); handed on to it.
 */
package i.d.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c {
    final DisplayImageOptions options;

    c(DisplayImageOptions options) {
        this.options = options;
    }

    public static class b {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public b A(int loadingImage) {
            builder.showImageOnLoading(loadingImage);
            return this;
        }

        public b y(int emptyUriImage) {
            builder.showImageForEmptyUri(emptyUriImage);
            return this;
        }

        public b z(int failImage) {
            builder.showImageOnFail(failImage);
            return this;
        }

        public b w(int delayMillis) {
            builder.delayBeforeLoading(delayMillis);
            return this;
        }

        public b u(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public c t() {
            return new c(builder.build());
        }
    }
}
