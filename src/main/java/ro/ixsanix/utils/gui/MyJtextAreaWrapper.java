package ro.ixsanix.utils.gui;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Panou pentru un JTextArea cu rupere de rand: intr-un JScrollPane urmeaza latimea ferestrei, ca
 * textul sa se rupa pe randuri in loc sa lateasca panoul.
 */
public class MyJtextAreaWrapper extends JPanel implements Scrollable {

    public MyJtextAreaWrapper(LayoutManager layout) {
        super(layout);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 100;
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
