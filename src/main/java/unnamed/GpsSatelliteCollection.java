/*
 * Presents the satellites of a legacy GpsStatus through the GnssStatusBase per-index accessors.
 * Each accessor calls getSatelliteAt, which walks a shared iterator cursor forward to the
 * requested index. The cursor restarts only when a lower index is requested, so loops over
 * ascending indexes cost a single pass. On API N and later, the constellation type and satellite
 * id are derived from the raw PRN by classifyConstellation and toLocalPrn. The cached satellite
 * count and the cursor fields are all guarded by a lock on the wrapped GpsStatus.
 */
package unnamed;

import androidx.core.location.GnssStatusCompat;
import androidx.core.util.Preconditions;
import androidx.annotation.GuardedBy;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.Build;

import androidx.annotation.RestrictTo;

import java.util.Iterator;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class GpsSatelliteCollection extends GnssStatusBase {

    public static final int GPS_MIN_PRN = 0;
    public static final int GPS_MAX_PRN = 32;
    public static final int SBAS_MIN_PRN = 33;
    public static final int SBAS_MAX_PRN = 64;

    public static final int GLONASS_PRN_OFFSET = -87;
    public static final int BEIDOU_PRN_OFFSET = 64;

    public static final int GLONASS_PRN_COUNT = 24;
    public static final int QZSS_MIN_PRN = 193;
    public static final int QZSS_MAX_PRN = 200;
    public static final int QZSS_PRN_OFFSET = 200;

    public static final int BEIDOU_PRN_COUNT = 35;
    public final GpsStatus mGpsStatus;

    /**
     * -1 means the satellites have not been counted yet; getSatelliteCount fills this on its first
     * call and reuses it afterwards.
     */
    @GuardedBy("mGpsStatus")
    public int mCachedCount;

    /**
     * Cursor over the status's satellites: the position is the index of mCurrentSatellite, or -1
     * before the first element has been read.
     */
    @GuardedBy("mGpsStatus")
    public Iterator<GpsSatellite> mSatelliteIterator;
    @GuardedBy("mGpsStatus")
    public int mIteratorPosition;
    @GuardedBy("mGpsStatus")
    public GpsSatellite mCurrentSatellite;

    public GpsSatelliteCollection(GpsStatus gpsStatus) {
        // A null status throws here, not later on first access.
        mGpsStatus = Preconditions.checkNotNull(gpsStatus);
        mCachedCount = -1;
        mSatelliteIterator = mGpsStatus.getSatellites().iterator();
        mIteratorPosition = -1;
        mCurrentSatellite = null;
    }

    // Maps a PRN to a constellation type (CONSTELLATION_UNKNOWN when the PRN is in no known range).
    public static int classifyConstellation(int prn) {
        // The lower bound is exclusive, so PRN 0 and negative values fall through to UNKNOWN.
        if (prn > GPS_MIN_PRN && prn <= GPS_MAX_PRN) {
            return GnssStatusCompat.CONSTELLATION_GPS;
        } else if (prn >= SBAS_MIN_PRN && prn <= SBAS_MAX_PRN) {
            return GnssStatusCompat.CONSTELLATION_SBAS;
        } else if (prn > SBAS_MAX_PRN && prn <= SBAS_MAX_PRN + GLONASS_PRN_COUNT) {
            return GnssStatusCompat.CONSTELLATION_GLONASS;
        } else if (prn > QZSS_MAX_PRN && prn <= QZSS_MAX_PRN + BEIDOU_PRN_COUNT) {
            return GnssStatusCompat.CONSTELLATION_BEIDOU;
        } else if (prn >= QZSS_MIN_PRN && prn <= QZSS_MAX_PRN) {
            return GnssStatusCompat.CONSTELLATION_QZSS;
        }
        return GnssStatusCompat.CONSTELLATION_UNKNOWN;
    }

    public static int toLocalPrn(int prn) {
        int result;
        switch (classifyConstellation(prn)) {
            case GnssStatusCompat.CONSTELLATION_SBAS:
                // SBAS PRNs 33 to 64 become 120 to 151, e.g. 40 + 87 = 127.
                result = prn + 87;
                break;
            case GnssStatusCompat.CONSTELLATION_GLONASS:
                // GLONASS PRNs 65 to 88 become 1 to 24, e.g. 70 - 64 = 6.
                result = prn - 64;
                break;
            case GnssStatusCompat.CONSTELLATION_BEIDOU:
                // BeiDou PRNs 201 to 235 become 1 to 35, e.g. 205 - 200 = 5.
                result = prn - 200;
                break;
            case GnssStatusCompat.CONSTELLATION_UNKNOWN:
            case GnssStatusCompat.CONSTELLATION_GPS:
            case GnssStatusCompat.CONSTELLATION_QZSS:
            default:
                // GPS, QZSS and unknown PRNs pass through unchanged.
                result = prn;
                break;
        }
        return result;
    }

    @Override
    public float getAzimuthDegrees(int index)
    {
        return getSatelliteAt(index).getAzimuth();
    }

    /**
     * GpsSatellite offers no baseband or carrier values, so callers must check hasBasebandCn0DbHz
     * and hasCarrierFrequencyHz first; both return false.
     */
    @Override
    public float getBasebandCn0DbHz(int index)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public float getCarrierFrequencyHz(int index)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public float getCn0DbHz(int index)
    {
        // The legacy signal-to-noise reading is reported as C/N0.
        return getSatelliteAt(index).getSnr();
    }


    @Override
    public int getConstellationType(int index)
    {
        // Below API N every satellite reports type GPS and getSvid returns the raw PRN.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? GnssStatusCompat.CONSTELLATION_GPS : classifyConstellation(getSatelliteAt(index).getPrn());
    }

    @Override
    public boolean equals(Object o)
    {
        if(this==o){
            return true;
        }else if (!(o instanceof GpsSatelliteCollection)) {
            return false;
        }else{
            GpsSatelliteCollection other=(GpsSatelliteCollection)o;
            // Equality and hashCode depend only on the wrapped status; the cursor and the cached
            // count are ignored.
            return (mGpsStatus.equals(other.mGpsStatus));
        }
    }

    @Override
    public float getElevationDegrees(int index)
    {
        return getSatelliteAt(index).getElevation();
    }

    @Override
    public int getSatelliteCount()
    {
        int count;
        synchronized (mGpsStatus) {
            // Counting starts from -1, so one extra increment after the loop gives the true size:
            // three satellites take it from -1 to 2 and then to 3, and an empty list ends at 0.
            if (mCachedCount == -1) {
                for (GpsSatellite satelliteDummy : mGpsStatus.getSatellites()) {
                    ++mCachedCount;
                }
                ++mCachedCount;
            }
            count = mCachedCount;
        }

        return count;
    }

    /**
     * From API N on, the PRN is mapped to the constellation-local number, so GLONASS PRN 70 is
     * reported as 6.
     */
    @Override
    public int getSvid(int index)
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? getSatelliteAt(index).getPrn() : toLocalPrn(getSatelliteAt(index).getPrn());
    }

    @Override
    public int hashCode()
    {
        return mGpsStatus.hashCode();
    }

    @Override
    public boolean hasAlmanacData(int index) {
        return getSatelliteAt(index).hasAlmanac();
    }

    @Override
    public boolean hasBasebandCn0DbHz(int index) {
        return false;
    }

    @Override
    public boolean hasCarrierFrequencyHz(int index) {
        return false;
    }

    @Override
    public boolean hasEphemerisData(int index)
    {
        return getSatelliteAt(index).hasEphemeris();
    }

    @Override
    public boolean usedInFix(int index)
    {
        return getSatelliteAt(index).usedInFix();
    }

    public final GpsSatellite getSatelliteAt(int index)
    {
        GpsSatellite result = null;
        // Uses the same lock as getSatelliteCount, so the cursor fields always change together.
        synchronized (mGpsStatus) {
            if (index < mIteratorPosition) {  // Restart the iteration when going backwards.
                mSatelliteIterator = mGpsStatus.getSatellites().iterator();
                mIteratorPosition = -1;
            }

            // Advances one element per step until the cursor reaches index; if the satellites run
            // out first, mCurrentSatellite becomes null.
            while(mIteratorPosition < index) {
                ++mIteratorPosition;
                if (mSatelliteIterator.hasNext()) {
                    mCurrentSatellite = mSatelliteIterator.next();
                } else {
                    mCurrentSatellite = null;
                    break;
                }
            }
            result = mCurrentSatellite;
        }

        // An index past the last satellite therefore throws NullPointerException rather than
        // returning null.
        return Preconditions.checkNotNull(result);
    }
}
