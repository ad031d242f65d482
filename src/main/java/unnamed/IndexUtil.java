package unnamed;

/**
 * Maps a play session's sequence number to its colour: the colour options in turn.
 */
public class IndexUtil {
    public static int mapIndex(int seq) {
        return GameConfigs.colorOptions.get(seq % GameConfigs.colorOptions.size()).color;
    }
}
