package unnamed;

public final class FetchResult<T> {
    @aq1
    @gz0
    public final nh0<T> source;
    @gz0
    public final int index;
    @aq1
    @gz0
    public final pf scope;
    @aq1
    @gz0
    public final bw context;

    /**
     * Takes a source of any subtype of T and stores it as nh0<T> through an unchecked cast.
     */
    public FetchResult(@aq1 nh0<? extends T> source, int index, @aq1 pf scope, @aq1 bw context) {
        this.source = (nh0<T>) source;
        this.index = index;
        this.scope = scope;
        this.context = context;
    }
}
