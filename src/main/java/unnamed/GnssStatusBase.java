/*
 * Per-satellite GNSS status with the same abstract methods as androidx.core's GnssStatusCompat.
 * Each index-taking method describes the satellite at that index, from 0 to getSatelliteCount() -
 * 1.
 */
package unnamed;

/**
 * The satellite status GpsSatelliteCollection extends (androidx.core's GnssStatusCompat, whose
 * constructor is package-private), with the same abstract methods.
 */
public abstract class GnssStatusBase {
    public abstract float getAzimuthDegrees(int index);

    public abstract float getBasebandCn0DbHz(int index);

    public abstract float getCarrierFrequencyHz(int index);

    public abstract float getCn0DbHz(int index);

    public abstract int getConstellationType(int index);

    public abstract float getElevationDegrees(int index);

    public abstract int getSatelliteCount();

    public abstract int getSvid(int index);

    public abstract boolean hasAlmanacData(int index);

    /**
     * Tells whether getBasebandCn0DbHz holds a value for this satellite.
     */
    public abstract boolean hasBasebandCn0DbHz(int index);

    /**
     * Tells whether getCarrierFrequencyHz holds a value for this satellite.
     */
    public abstract boolean hasCarrierFrequencyHz(int index);

    public abstract boolean hasEphemerisData(int index);

    public abstract boolean usedInFix(int index);
}
