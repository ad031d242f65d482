package unnamed;

/** The form a TextFieldBinder belongs to. */
public class FormPanel {
}
