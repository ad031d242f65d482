package unnamed;

import androidx.core.util.Preconditions;
import androidx.annotation.GuardedBy;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.Build;

import androidx.annotation.RestrictTo;

import java.util.Iterator;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class GpsSatelliteCollection extends so0 {

    public static final int GPS_MIN_PRN = 0;
    public static final int GPS_MAX_PRN = 32;
    public static final int SBAS_MIN_PRN = 33;
    public static final int SBAS_MAX_PRN = 64;

    public static final int GLONASS_PRN_OFFSET = -87;
    public static final int BEIDOU_PRN_OFFSET = 64;

    public static final int UNUSED_PRN_LIMIT = 24;
    public static final int QZSS_MIN_PRN = 193;
    public static final int QZSS_MAX_PRN = 200;
    public static final int QZSS_PRN_OFFSET = 200;

    public static final int UNUSED_PRN_MAX = 35;
    public final GpsStatus mGpsStatus;

    @GuardedBy("mWrapped")
    public int mCachedCount;

    @GuardedBy("mWrapped")
    public Iterator<GpsSatellite> mSatelliteIterator;
    @GuardedBy("mWrapped")
    public int mIteratorPosition;
    @GuardedBy("mWrapped")
    public GpsSatellite mCurrentSatellite;

    public GpsSatelliteCollection(GpsStatus gpsStatus) {
        mGpsStatus = Preconditions.checkNotNull(gpsStatus);
        // The value -1 marks the count as not yet computed and the cursor as not yet advanced.
        mCachedCount = -1;
        mSatelliteIterator = mGpsStatus.getSatellites().iterator();
        mIteratorPosition = -1;
        mCurrentSatellite = null;
    }

    // Maps a PRN to a constellation type id (0 when the PRN is in no known range).
    public static int classifyConstellation(int prn) {
        // The lower bound is exclusive, so PRN 0 and negative values fall through to 0.
        if (prn > GPS_MIN_PRN && prn <= GPS_MAX_PRN) {
            return 1;
        } else if (prn >= SBAS_MIN_PRN && prn <= SBAS_MAX_PRN) {
            return 2;
        } else if (prn > SBAS_MAX_PRN && prn <= SBAS_MAX_PRN + UNUSED_PRN_LIMIT) {
            return 3;
        } else if (prn > QZSS_MAX_PRN && prn <= QZSS_MAX_PRN + UNUSED_PRN_MAX) {
            return 5;
        } else if (prn >= QZSS_MIN_PRN && prn <= QZSS_MAX_PRN) {
            return 4;
        }
        return 0;
    }

    public static int toLocalPrn(int prn) {
        int result;
        switch (classifyConstellation(prn)) {
            case 2:
                // For example, 40 becomes 127, 65 becomes 1 and 201 becomes 1; all other PRNs pass
                // through unchanged.
                result = prn + 87;
                break;
            case 3:
                result = prn - 64;
                break;
            case 5:
                result = prn - 200;
                break;
            case 0:
            case 1:
            case 4:
            default:
                result = prn;
                break;
        }
        return result;
    }

    @Override
    public float a(int index)
    {
        return getSatelliteAt(index).getAzimuth();
    }

    @Override
    public float b(int index)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public float c(int index)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public float d(int index)
    {
        return getSatelliteAt(index).getSnr();
    }


    @Override
    public int e(int index)
    {
        // Below API N every satellite reports type 1 and h returns the raw PRN.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 1 : classifyConstellation(getSatelliteAt(index).getPrn());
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
            return (mGpsStatus.equals(other.mGpsStatus));
        }
    }

    @Override
    public float f(int index)
    {
        return getSatelliteAt(index).getElevation();
    }

    @Override
    public int g()
    {
        int count;
        synchronized (mGpsStatus) {
            // The count starts at -1, so after three satellites it is 2 and the final increment
            // makes it 3. It is computed once and never refreshed.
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

    @Override
    public int h(int index)
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? getSatelliteAt(index).getPrn() : toLocalPrn(getSatelliteAt(index).getPrn());
    }

    @Override
    public int hashCode()
    {
        return mGpsStatus.hashCode();
    }

    @Override
    public boolean i(int index) {
        return getSatelliteAt(index).hasAlmanac();
    }

    @Override
    public boolean j(int index) {
        return false;
    }

    @Override
    public boolean k(int index) {
        return false;
    }

    @Override
    public boolean l(int index)
    {
        return getSatelliteAt(index).hasEphemeris();
    }

    @Override
    public boolean m(int index)
    {
        return getSatelliteAt(index).usedInFix();
    }

    /**
     * A single cursor is shared across calls: moving forward is cheap, moving backward restarts
     * from the first satellite.
     */
    public final GpsSatellite getSatelliteAt(int index)
    {
        GpsSatellite result = null;
        // Uses the same lock as g, so the cursor fields always change together.
        synchronized (mGpsStatus) {
            if (index < mIteratorPosition) {  // Restart the iteration when going backwards.
                mSatelliteIterator = mGpsStatus.getSatellites().iterator();
                mIteratorPosition = -1;
            }

            while(mIteratorPosition < index) {
                ++mIteratorPosition;
                if (mSatelliteIterator.hasNext()) {
                    mCurrentSatellite = mSatelliteIterator.next();
                } else {
                    // Past the end the current satellite stays null, and any later call for that
                    // index or a higher one finds null again.
                    mCurrentSatellite = null;
                    break;
                }
            }
            result = mCurrentSatellite;
        }

        return Preconditions.checkNotNull(result);
    }
}
