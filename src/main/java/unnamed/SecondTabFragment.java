package unnamed;

/**
 * The home screen's second tab (DIY): the games tab opened on its game-type grid, where a new config
 * of a chosen type is created.
 */
public class SecondTabFragment extends GameConfigFragment {
    public SecondTabFragment() {
        startTab = 3;
    }
}
