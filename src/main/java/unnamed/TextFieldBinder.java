/*
 * Keeps a TextModel in step with a Swing JTextField: registered as a DocumentListener, it copies
 * the field's entire current text into the model on each insert, remove or attribute change.
 */
package unnamed;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextFieldBinder implements DocumentListener {

    public final FormPanel panel;
    public final TextModel model;
    public final JTextField textField;

    public TextFieldBinder(FormPanel panel, TextModel model, JTextField textField) {
        this.panel = panel;
        this.model = model;
        this.textField = textField;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        model.setText(textField.getText());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        model.setText(textField.getText());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Attribute-only changes also resync, passing unchanged text.
        model.setText(textField.getText());
    }
}
