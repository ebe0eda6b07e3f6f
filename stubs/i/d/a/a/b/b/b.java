/*
 * Stand-in under the shortened name that the app's code calls for the image loader's memory
 * cache: universal-image-loader's LRU memory cache of the given size in bytes.
 */
package i.d.a.a.b.b;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class b extends LruMemoryCache {

    public b(int maxSize) {
        super(maxSize);
    }
}
