package unnamed;

/** The model a TextFieldBinder copies the field's text into. */
public class TextModel {
    public String text;

    public void setText(String text) {
        this.text = text;
    }
}
