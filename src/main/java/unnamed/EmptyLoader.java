/*
 * Glide ResourceDecoder that decodes nothing and has an empty id. getInstance casts the single
 * shared EMPTY to the requested types, which holds because no method depends on T or Z.
 */
package unnamed;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.ResourceDecoder;

public class EmptyLoader<T, Z> implements ResourceDecoder<T, Z> {
    public static final EmptyLoader<?, ?> EMPTY = new EmptyLoader<>();

    @SuppressWarnings("unchecked")
    public static <T, Z> EmptyLoader<T, Z> getInstance() {
        return (EmptyLoader<T, Z>) EMPTY;
    }

    // Decodes nothing; always yields no resource.
    @Override
    public Resource<Z> decode(T prototypeAsset, int lod1, int lod2) {
        return null;
    }

    @Override
    public String getId() {
        return "";
    }
}
