package unnamed;

/** A shape group container (an Escher container, type 0xf003). */
public class WrapperBox extends Box {
    public WrapperBox() {
        super(0xf003, 0xf, 0);
    }
}
