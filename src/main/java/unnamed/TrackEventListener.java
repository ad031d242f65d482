/*
 * Callback pair told when a TrackEvent on a Track starts and ends.
 */
package unnamed;

public interface TrackEventListener {
  void onEventStart(Track track, TrackEvent event);

  void onEventEnd(Track track, TrackEvent event);
}
