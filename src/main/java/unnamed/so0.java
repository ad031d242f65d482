package unnamed;

/**
 * The satellite status GpsSatelliteCollection extends (androidx.core's GnssStatusCompat, whose
 * constructor is package-private), under the short names the code gives its members: a azimuth,
 * b baseband C/N0, c carrier frequency, d C/N0, e constellation type, f elevation, g satellite
 * count, h svid, i has almanac, j has baseband C/N0, k has carrier frequency, l has ephemeris,
 * m used in fix.
 */
public abstract class so0 {
    public abstract float a(int index);

    public abstract float b(int index);

    public abstract float c(int index);

    public abstract float d(int index);

    public abstract int e(int index);

    public abstract float f(int index);

    public abstract int g();

    public abstract int h(int index);

    public abstract boolean i(int index);

    public abstract boolean j(int index);

    public abstract boolean k(int index);

    public abstract boolean l(int index);

    public abstract boolean m(int index);
}
