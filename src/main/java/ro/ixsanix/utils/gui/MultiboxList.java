/*
 * Shows each item of a vector as a check box in a one-column grid inside a scroll pane. The boxes
 * are created in the same order as items, so index i in one matches index i in the other, and both
 * selection methods walk the two lists by that shared index.
 */
package ro.ixsanix.utils.gui;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lista de optiuni cu cate o casuta de bifat; arata cel mult visibleRows randuri, restul prin
 * derulare.
 */
public class MultiboxList extends JScrollPane {

    private Vector items;
    private Vector<JCheckBox> boxes = new Vector<JCheckBox>();

    public MultiboxList(Vector items, int visibleRows) {
        this.items = items;
        JPanel panel = new JPanel(new GridLayout(0, 1));
        for (int i = 0; i < items.size(); i++) {
            JCheckBox box = new JCheckBox(String.valueOf(items.get(i)));
            boxes.add(box);
            panel.add(box);
        }
        setViewportView(panel);
        // The height is capped only when there are more items than visibleRows. For example, 10
        // items of 20px with 4 visible rows give an 80px viewport, while shorter lists keep the
        // panel's natural height.
        if (items.size() > visibleRows && !boxes.isEmpty()) {
            int rowHeight = boxes.get(0).getPreferredSize().height;
            getViewport().setPreferredSize(new java.awt.Dimension(panel.getPreferredSize().width, rowHeight * visibleRows));
        }
    }

    /**
     * Bifeaza (selected true) sau debifeaza optiunile date.
     */
    public void setSelectedItems(Vector selection, boolean selected) {
        for (int i = 0; i < items.size(); i++) {
            // contains compares with equals, so items that are equal to each other are checked or
            // unchecked together.
            if (selection.contains(items.get(i))) {
                boxes.get(i).setSelected(selected);
            }
        }
    }

    public Vector getSelectedItems() {
        Vector result = new Vector();
        for (int i = 0; i < items.size(); i++) {
            if (boxes.get(i).isSelected()) {
                result.add(items.get(i));
            }
        }
        return result;
    }
}
