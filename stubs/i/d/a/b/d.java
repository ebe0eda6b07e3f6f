/*
 * Stand-in under the shortened name that the app's code calls for the image loader
 * (universal-image-loader's ImageLoader); each call is handed on to the served library.
 */
package i.d.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d {
    private static final d instance = new d();

    public static d f() {
        return instance;
    }

    public boolean h() {
        return ImageLoader.getInstance().isInited();
    }

    public void g(e configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    public void c(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view);
    }
}
