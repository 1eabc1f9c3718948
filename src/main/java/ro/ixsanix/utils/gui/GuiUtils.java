/*
 * Static Swing helpers shared across the application, plus a few public static fields that hold
 * application-wide state; DialogUtils reads currentFrame and daemon. The helpers cover font
 * listing, selecting text, sizing and rendering table columns, parsing and inverting colours, and
 * layering a component over a background image. The rest build an absolutely positioned card
 * panel, resize scroll bars, open a URL in a browser and place a component inside a rectangle. All
 * the methods are independent of one another except wrapInBackgroundImage, which
 * getCardClientPanel uses and which reuses one static GridBagConstraints for every call.
 */
package ro.ixsanix.utils.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.table.ColumnSizeProvider;
import ro.prinezo.utils.noarch.Logger;

public class GuiUtils {
    /**
     * Public mutable flags and values shared by the whole program; nothing in this class
     * synchronizes access to them.
     */
    public static boolean isFullScreen = false;
	/**
	 * Parent frame that DialogUtils.okFocusEaterDialog uses for its dialog.
	 */
	public static JFrame currentFrame;
	public static String appTitle;
	public static String clientName;
	public static String currentVersion;
	/**
	 * When true, DialogUtils.errorDialog prints the error to standard output instead of opening a
	 * dialog.
	 */
	public static boolean daemon = false;
    /**
     * Returns the font family names that the local graphics environment reports as installed.
     */
    public static String[] getAllFonts() {
        GraphicsEnvironment environment = GraphicsEnvironment
                .getLocalGraphicsEnvironment();
        String[] fonts = environment
                .getAvailableFontFamilyNames();
        return fonts;
    }

    /**
     * Selects from index 0 to the text length; for empty text the selection is simply 0..0.
     */
    public static void selectAllText(JTextField tf) {
        tf.setSelectionStart(0);
        tf.setSelectionEnd(tf.getText().length());

    }

    /**
     * Treats the provider's values as relative weights and scales them so the columns fill the
     * table's preferred width. For example, weights 1, 2 and 1 with a 400-pixel table give a
     * factor of 100 and widths of 100, 200 and 100. The int cast truncates, so the sum can fall a
     * few pixels short of the total.
     */
    public static void updateJTableColumnSize(JTable table,
                                              ColumnSizeProvider provider) {
        Dimension size = table.getPreferredSize();
        double totSize = 0;
        // The first pass only sums the weights, so the scale factor is known before any column is
        // changed.
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            totSize += provider.getColumnSize(i);
        }
        double totalWidth = size.width;
        double multiplicator = totalWidth / totSize;
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            double width = provider.getColumnSize(i);
            double calculatedWidth = multiplicator * width;
            column.setPreferredWidth((int) calculatedWidth);
            // Setting the current width as well as the preferred width makes the change visible
            // without waiting for the next layout pass.
            column.setWidth((int) calculatedWidth);
        }
    }

    /**
     * Installs the same renderer instance on every column, so any state the renderer holds is
     * shared by all of them.
     */
    public static void updateJTableColumns(JTable table,
                                           DefaultTableCellRenderer defaultTableCellRenderer) {
        TableColumnModel tcm = table.getColumnModel();
        Enumeration<TableColumn> colsi = tcm.getColumns();
        while (colsi.hasMoreElements()) {
            TableColumn col = colsi.nextElement();
            col.setCellRenderer(defaultTableCellRenderer);
        }

    }

    /**
     * The component's nearest window must be a Frame; a Dialog ancestor makes the cast throw
     * ClassCastException, and a component with no window yields null.
     */
    public static Frame getFrameForComponent(Component comp) {
        return (Frame) SwingUtilities.windowForComponent(comp);
    }

    /**
     * Inverts each RGB channel, so (10, 200, 255) becomes (245, 55, 0); the result is always
     * opaque, because the three-argument Color constructor drops any alpha.
     */
    public static Color negateColor(Color color) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        return new Color(255 - r, 255 - g, 255 - b);
    }

    public static void updateJTableRowSize(JTable table, int size) {
        table.setRowHeight(size);

    }

    /**
     * A single constraints object for both children, placing them in the same cell (0,0) so they
     * overlap and both stretch to fill it. GridBagLayout stores a copy when a component is added,
     * so reusing the object is fine as long as it stays unchanged.
     */
    private static final GridBagConstraints defaultGridConstraints;

    static {
        defaultGridConstraints = new GridBagConstraints();
        defaultGridConstraints.gridx = 0;
        defaultGridConstraints.gridy = 0;
        defaultGridConstraints.weightx = 1.0;
        defaultGridConstraints.weighty = 1.0;
        defaultGridConstraints.fill = GridBagConstraints.BOTH;
        defaultGridConstraints.anchor = GridBagConstraints.NORTHWEST;
    }

    public static JPanel wrapInBackgroundImage(JComponent comp, Icon icon) {
        return wrapInBackgroundImage(comp, icon, SwingConstants.TOP,
                SwingConstants.LEADING);
    }

    /**
     * The component is added before the background label, and Swing paints lower-index children on
     * top, so it is drawn above the image. Making it non-opaque lets the image show through.
     */
    public static JPanel wrapInBackgroundImage(JComponent comp, Icon icon,
                                               int verticalAlignment, int horizontalAlignment) {
        comp.setOpaque(false);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(comp, defaultGridConstraints);
        JLabel bg = new JLabel(icon);
        // A 1x1 preferred and minimum size stops the image from dictating the panel size, so the
        // panel is sized by the wrapped component.
        bg.setPreferredSize(new Dimension(1, 1));
        bg.setMinimumSize(new Dimension(1, 1));
        bg.setVerticalAlignment(verticalAlignment);
        bg.setHorizontalAlignment(horizontalAlignment);
        panel.add(bg, defaultGridConstraints);
        return panel;
    }

    /**
     * Reads the string as a hexadecimal RGB value, so "FF8000" gives 0xFF8000, that is (255, 128,
     * 0). It returns null when Validators.correctString rejects the text, and non-hex text throws
     * NumberFormatException from parseInt.
     */
    public static Color getColor(String rgb) {
        if (Validators.correctString(rgb)) {
            int dec = Integer.parseInt(rgb, 16);
            return new Color(dec);
        } else {
            return null;
        }
    }

    public static JPanel getCardClientPanel(String bkg, String img, int imgx,
                                            int imgy, int imgwidth, int imgheight, String sn, int snx, int sny,
                                            int snwidth, int snheight, int fontSize, String rgb)
            throws MalformedURLException {

        JPanel jp = new JPanel();
        // A null layout means every child needs an explicit location and size, which the serial
        // label and logo get from the parameters.
        jp.setLayout(null);
        jp.setOpaque(false);

        // snum
        JLabel snLabel = new JLabel(sn);
        // A null font name makes the Font fall back to the default family at the given size.
        snLabel.setFont(new Font(null, Font.PLAIN, fontSize));
        snLabel.setForeground(GuiUtils.getColor(rgb));
        snLabel.setLocation(snx, sny);
        snLabel.setSize(snwidth, snheight);
        jp.add(snLabel);

        // logo
        ImageIcon logoIcon = Utils.getImageFromDiskAbsolutePath(img);
        JLabel labLogo = new JLabel(logoIcon);
        labLogo.setLocation(imgx, imgy);
        labLogo.setSize(imgwidth, imgheight);
        jp.add(labLogo);
        // background
        ImageIcon iconback = Utils.getImageFromDiskAbsolutePath(bkg);
        return GuiUtils.wrapInBackgroundImage(jp, iconback);
    }

    /**
     * Sets the vertical bar's width and the horizontal bar's height to siz and keeps each bar's
     * current other dimension. Before layout that current size can be 0x0.
     */
    public static void setScrollSize(JScrollPane scrollPane, int siz) {
        JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
        Dimension barSize = scrollBar.getSize();
        Dimension dim = new Dimension(siz, (int) barSize.getHeight());
        scrollBar.setPreferredSize(dim);

        scrollBar = scrollPane.getHorizontalScrollBar();
        barSize = scrollBar.getSize();
        dim = new Dimension((int) barSize.getWidth(), siz);
        scrollBar.setPreferredSize(dim);

    }

    /**
     * MigLayout with "wrap", one "[grow,fill]" column and a "[grow]" row lets the text area fill
     * the width and grow vertically.
     */
    public static JPanel buildJTextAreaWithWrapper(JTextArea jtaCriteria) {
        MyJtextAreaWrapper panel = new MyJtextAreaWrapper(new MigLayout("wrap",
                "[grow,fill]", "[grow]"));
        panel.add(jtaCriteria);
        return panel;
    }

    /**
     * Recognises a combo box editor from the component's toString() text rather than from its
     * type.
     */
    public static boolean isXComboBox(Component comp) {
        String st = comp.toString();
        if (st.contains("ComboBoxEditor"))
            return true;
        if (st.contains("javax.swing.JTextField[ComboBox.textField"))
            return true;
        return false;
    }

    /**
     * Uses Desktop.browse when the platform supports it and otherwise starts an OS-specific
     * command chosen from the os.name property. The fallback returns true once a command has been
     * launched, or when no OS name matches and nothing runs, because only an IOException leads to
     * false.
     */
    public static boolean openLinkInBrowser(String urlL) {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(new URI(urlL));
                return true;
            } catch (IOException | URISyntaxException ex) {
                Logger.logException(GuiUtils.class.getName(), ex);
                return false;
            }
        } else {
            Runtime runtime = Runtime.getRuntime();
            try {
                if (System.getProperty("os.name").toLowerCase()
                        .contains("windows")) {
                    runtime.exec("rundll32 url.dll,FileProtocolHandler "
                            + urlL);
                } else if (System.getProperty("os.name").toLowerCase()
                        .contains("mac")) {
                    runtime.exec(new String[] { "open", urlL });
                } else if (System.getProperty("os.name").toLowerCase()
                        .contains("linux")) {
                    // Joined with "||", so the shell tries each browser in order until one exits
                    // successfully.
                    String[] browsers = { "firefox", "mozilla", "epiphany",
                            "konqueror", "netscape", "opera", "links", "lynx" };

                    // the URL is passed as positional argument $1 so the shell never interprets it
                    StringBuffer cmd = new StringBuffer();
                    for (int i = 0; i < browsers.length; i++)
                        cmd.append( (i == 0 ? "" : " || ") + browsers[i] +" \"$1\" ");

                    runtime.exec(new String[] { "sh", "-c", cmd.toString(), "sh", urlL });
                } 
                return true;
            } catch (IOException ex) {
                Logger.logException(GuiUtils.class.getName(), ex);
                return false;
            }
        }
    }
    /**
     * Places the component inside blocRect, aligned to its top or bottom and its left or right,
     * then shifts it by the offsets, keeping the component's current size. For example, rect
     * (100,50,300,200), an 80x40 component, both flags true and offsets (-10,-5) give x =
     * 100+300-10-80 = 310 and y = 50+200-5-40 = 205.
     */
    public static Rectangle computeBounds(Component comp, Rectangle blocRect,
			boolean useBottom, boolean useRight, int offsetX, int offsetY) {
		
		int rectX = (int) blocRect.getX();
		int rectY = (int) blocRect.getY();
		int rectWidth = blocRect.width;
		int rectHeight = blocRect.height;
		int compHeight = comp.getHeight();
		int compWidth = comp.getWidth();
		int posY, posX;
		posY = useBottom ? (rectY + rectHeight + offsetY - compHeight) : (rectY
				+ offsetY);
		posX = useRight ? (rectX + rectWidth + offsetX - compWidth) : (rectX + offsetX);
		return new Rectangle(posX, posY, compWidth, compHeight);
	}
}
