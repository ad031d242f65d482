package unnamed;

/** The drawing container of a sheet (an Escher container, type 0xf002). */
public class ContainerBox extends Box {
    public ContainerBox() {
        super(0xf002, 0xf, 0);
    }
}
