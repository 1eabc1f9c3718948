package mseries.ui;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

/**
 * Stand-in for the outside MSeries date entry field (mseries.ui.MDateEntryField), which no
 * registry serves: a text field holding a date as dd.MM.yyyy, with the one member the tree calls.
 */
public class MDateEntryField extends JTextField {

    private final DateFormat format = new SimpleDateFormat("dd.MM.yyyy");

    public MDateEntryField() {
        super(10);
        format.setLenient(false);
    }

    /**
     * The date typed in the field; ParseException when it is not a valid date.
     */
    public Date getValue() throws ParseException {
        return format.parse(getText().trim());
    }
}
