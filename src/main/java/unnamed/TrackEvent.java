package unnamed;

/** An event on a Track, as TrackEventListener receives it. */
public class TrackEvent {
}
