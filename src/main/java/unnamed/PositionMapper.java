package unnamed;

/** Turns item positions into adapter positions and back, through the listener an adapter sets. */
public class PositionMapper {
    public interface Listener {
        int toAdapterPosition(int itemPosition);

        int toItemPosition(int position);
    }

    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
