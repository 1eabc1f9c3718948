package ro.ixsanix.ecr;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Utilitare pentru dialoguri
 */
public class EcrDialogUtils {

    /**
     * Construieste un JDialog pentru content sub parent cu titlul dat
     *
     * @param parent  Componenta parinte
     * @param content Continutul dialog-ului
     * @param title   Titlul dialog-ului
     */
    public static JDialog getDialog(Component parent, Component content, String title) {
        // A non-null parent must be a JFrame, or the cast throws ClassCastException.
        JDialog dialog;
        if (parent != null) {
            dialog = new JDialog((JFrame) parent, true);
        } else {
            dialog = new JDialog((Frame) null, true);
        }

        dialog.setModal(true);
        // Closing the window only disposes it, so a blocked setVisible(true) caller resumes.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setTitle(title);
        dialog.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.weightx = 1.0d;
        gbc.weighty = 1.0d;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridy = 0;
        gbc.gridx = 0;
        dialog.add(content, gbc);

        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        return dialog;
    }

    /**
     * Construieste un JDialog pentru content cu titlul dat.
     */
    public static JDialog getDialog(Component content, String title) {
        return getDialog(null, content, title);
    }

    /**
     * Afiseaza un dialog cu butoane specificate in choices. Metoda este blocanta.
     * <p/>
     * Aspectul seamana foarte mult cu JOptionPane.showOptionDialog*, dar este mai simplu
     * in utilizare desi mai putin flexibil.
     *
     * @param parent  Component parinte
     * @param message Mesaj care va fi afisat
     * @param title   Titlul dialogului
     * @param choices Lista de optiuni
     * @return String continand optiunea selectata
     */
    public static String choiseDialog(Component parent, String message, String title, String[] choices) {
        JLabel label = new JLabel(message);
        // A one-element array lets the anonymous callback store the choice, since a local variable
        // cannot be assigned from it.
        final String[] result = new String[1];
        JPanel panel = new JPanel(new GridBagLayout());
        final JDialog dialog = getDialog(parent, panel, title);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.weightx = 1.0d;
        gbc.weighty = 1.0d;
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel.add(label, gbc);
        gbc.gridy++;
        gbc.weighty = 0.0d;
        panel.add(buildButtonPanel(choices, new ChoiceCallback() {

            public final void select(String selected) {
                result[0] = selected;
                dialog.dispose();
            }
        }), gbc);

        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setResizable(false);
        // Blocks here because the dialog is modal.
        dialog.setVisible(true);
        // Null when the window is closed without pressing a button.
        return result[0];
    }

    /**
     * Lays the buttons out in one row, left to right in array order.
     */
    private static JPanel buildButtonPanel(String[] choices, final ChoiceCallback callback) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.weightx = 1.0d;
        gbc.weighty = 1.0d;
        gbc.gridx = 0;
        gbc.gridy = 0;
        ActionListener al = new ActionListener() {

            public final void actionPerformed(ActionEvent evt) {
                // A button's action command defaults to its text, so the callback gets the choice
                // label itself. Duplicate labels cannot be told apart.
                callback.select(evt.getActionCommand());
            }
        };
        for (int i = 0; i < choices.length; i++) {
            JButton button = new JButton(choices[i]);
            button.addActionListener(al);
            panel.add(button, gbc);
            gbc.gridx++;
        }

        return panel;
    }

    abstract static class ChoiceCallback {

        /**
         * The private constructor allows subclasses only inside EcrDialogUtils, like the anonymous
         * one in choiseDialog.
         */
        private ChoiceCallback() {
        }

        public abstract void select(String s);
    }
}
