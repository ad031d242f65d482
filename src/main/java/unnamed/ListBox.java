package unnamed;

/** A shape container (an Escher container, type 0xf004). */
public class ListBox extends Box {
    public ListBox() {
        super(0xf004, 0xf, 0);
    }
}
