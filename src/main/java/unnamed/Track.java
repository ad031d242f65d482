package unnamed;

/** A track whose events TrackEventListener hears of. */
public class Track {
}
