package ro.ixsanix.utils.gui.dialogs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.keypad.VirtualKeypad2;
import ro.ixsanix.utils.gui.splash.SplashScreenMain;

/**
 * Helper class for opening various message dialogs
 */
public class DialogUtils
{

/**
 * Show a dialog with a short and a longer message, and Yes/No buttons.
 * @param frame the frame that will be used for sizing the width/height of the dialog
 * @param short_msg short message : displayed once
 * @param long_msg long message displayed in a JTextArea
 * @param title title of the dialog
 * @return the decision taken by the user : yes/no
 */
public static boolean bigConfirmDialog(JFrame frame,String short_msg,String long_msg,String title)
{
        
// First stop the splash screen (if on)
        SplashScreenMain splash = SplashScreenMain.getInstance();
        if (splash!=null)
        {
            splash.stop();
        }
        
        // One-element array so the button listeners can write the answer. The dialog is modal, so
        // setVisible below blocks until a button disposes it. Closing the window with its title
        // bar leaves the default false, which reads as No.
        final boolean[] ret = new boolean[1];

        JPanel panel = new JPanel(new GridBagLayout());
        final GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
	gc.insets = new Insets(2, 2, 2, 2);
        gc.weighty=0.0;
        gc.weightx=1.0;
	gc.gridheight=1;
	gc.gridwidth=1;
	gc.anchor=GridBagConstraints.CENTER;

	gc.gridwidth=2;
	gc.gridy=0;
	gc.gridx=0;
	panel.add(new JLabel(short_msg),gc);

        gc.gridy++;
	gc.gridx=0;
        // Only the text area row gets vertical weight, so extra height goes to the long message.
        gc.weighty=1.0;
	JTextArea txt=new JTextArea(long_msg);
	panel.add(new JScrollPane(txt),gc);
        gc.gridy++;
	gc.gridx=0;
        gc.weighty=0.0;
	panel.add(new JLabel("Continuam"),gc);
        // Buttons are one column each and not stretched, so Yes and No sit side by side on the
        // last row.
        gc.gridwidth=1;
        gc.fill=GridBagConstraints.NONE;

        gc.gridy++;
        gc.gridx=0;

        JButton but;
        but=new JButton("Yes");
        panel.add(but,gc);
        
	gc.gridx++;
        JButton butNok;
        butNok=new JButton("No");
        panel.add(butNok,gc);
       
        
        final JDialog dialog = getJDialog(panel, frame, title,1.2);
 
        dialog.pack();
        

        but.addActionListener(
      	    new ActionListener() {

		public final void actionPerformed(ActionEvent e) {
                    ret[0]=true;
                    dialog.dispose();
		}
	    }    
    	); 
        
        butNok.addActionListener(
      	    new ActionListener() {

		public final void actionPerformed(ActionEvent e) {
                    ret[0]=false;
                    dialog.dispose();
		}
	    }    
    	); 
        
       
        dialog.pack();
        // Fixed bounds set after pack replace both the size and position computed by getJDialog.
        dialog.setBounds(100, 100, 500, 400);
        dialog.setVisible(true);
        return ret[0];        
        
}

    /**
     * Opens the YES/NO/CANCEL dialog with the JOptionPane.QUESTION_MESSAGE icon
     * the question text will have added ? at the end
     * @param parent the parent component; if not interested can be null
     * @param text the question that will be asked
     * @param title the title of the dialog
     * @return the option selected by the user
     */
    public static int confirmAndCancelDialog(Component parent,String text,String title)
    {
        
    // First stop the splash screen (if on)
        SplashScreenMain splash = SplashScreenMain.getInstance();
        if (splash!=null)
        {
            splash.stop();
        }
        
        // the result of the confirm dialog
	int result=-1;

    // showConfirmDialog returns -1 (CLOSED_OPTION) when the window is closed, so the question is
    // asked again until a button is chosen. The call can only return YES, NO or CANCEL.
    for (;result==-1;)
    {	
	result = JOptionPane.showConfirmDialog (parent,
	  text+" ?",
	  title,
	  JOptionPane.YES_NO_CANCEL_OPTION,
	  JOptionPane.QUESTION_MESSAGE);
    }     
    return(result);
    } 

    /**
     * Opens the YES/NO dialog with the JOptionPane.QUESTION_MESSAGE icon
     * the question text will have added ? at the end
     * @param parent the parent component; if not interested can be null
     * @param text the question that will be asked
     * @param title the title of the dialog
     * @return true if user selects YES, false if user selects NO
     */
    public static boolean confirmDialog(Component parent,String text,String title)
    {
        
    // First stop the splash screen (if on)
        SplashScreenMain splash = SplashScreenMain.getInstance();
        if (splash!=null)
        {
            splash.stop();
        }
        
        // the result of the confirm dialog
	int result=-1;

    // Closing the window re-asks, so the result is always YES or NO.
    for (;result==-1;)
    {	
	result = JOptionPane.showConfirmDialog (parent,
	  text+" ?",
	  title,
	  JOptionPane.YES_NO_OPTION,
	  JOptionPane.QUESTION_MESSAGE);
    }     
    return(result==JOptionPane.YES_OPTION);
    } 
    
    /**
     * Opens the message dialog with the first icon in JOptionPane ( INFO_MESSAGE ) <br>
     * Please note this is a modal dialog
     * @param parent the parent component
     * @param text the message
     * @param title the title of the dialog
     */
    public static void okDialog(Component parent,String text,String title)
    {
        
    // First stop the splash screen (if on)
        SplashScreenMain splash = SplashScreenMain.getInstance();
        if (splash!=null)
        {
            splash.stop();
        }
        
        JOptionPane.showMessageDialog(parent,
                text,
		title,
		JOptionPane.INFORMATION_MESSAGE);
    }   
    
    /**
     * Opens a modal html dialog with an OK button over the current frame
     * @param text the message
     * @param title the title of the dialog
     */
    public static void okFocusEaterDialog(String text,String title)
    {
        
    // First stop the splash screen (if on)
        SplashScreenMain splash = SplashScreenMain.getInstance();
        if (splash!=null)
        {
            splash.stop();
        }
        
        // If no current frame is set, getJDialog keeps the dialog at its packed size.
        JFrame gui=GuiUtils.currentFrame;
        DialogUtils.htmlOkFocusEaterDialog(gui, text, title);
    }   

    /**
     * shows an input dialog to the user and returns the string the user typed 
     * @param text the initial value of the input field
     * @param title the message shown in the dialog
	 * @return string entered by the user
     */
	public static String inputDialog(Component parent,String text,String title)
    {	
    	// ask the cin string
    	String cin= JOptionPane.showInputDialog(parent, title,text);
		return(cin);
	}


/**
 * Opens a virtual keypad dialog with an OK button
 * @param frame the frame for sizing
 * @param title TItle of the dialog
 * @param sizefactor the sizing factor for getJDialogOKButton
 * @param keypadSize size passed to the keypad
 * @param decimalp decimal flag passed to the keypad
 * @return the value entered on the keypad
 */
public static String virtualKeyboardInputDialog(JFrame frame,String title,double sizefactor,int keypadSize,boolean decimalp)
{
    String value=null;
    final VirtualKeypad2 vk2=new VirtualKeypad2(keypadSize,decimalp);
    // The dialog is modal, so setVisible blocks and the keypad value is read only after OK or
    // close.
    final JDialog dialog = getJDialogOKButton(vk2,frame,title,sizefactor);
    dialog.setVisible(true);
    value=vk2.getValueS();
    return(value);
    
    }
    
/**
 * Shows an html dialog with an OK button. The text is wrapped in <html> ...</html>
 * @param frame
 * @param text
 * @param title  
 */
public static void htmlOKDialog(Component frame,String text,String title)
{

    // First stop the splash screen (if on)
        SplashScreenMain splash = SplashScreenMain.getInstance();
        if (splash!=null)
        {
            splash.stop();
        }
        

    
    JOptionPane.showMessageDialog
		(frame,
		"<html>"+text+"</html>",
		title,
		JOptionPane.INFORMATION_MESSAGE);
    }
/**
 * opens the JOptionPane.ERROR_MESSSAGE on the provided component ( frame )
 * @param frame
 * @param text
 * @param title  
 */   
public static void errorDialog(Component frame,String text,String title)
{

    // First stop the splash screen (if on)
        SplashScreenMain splash = SplashScreenMain.getInstance();
        if (splash!=null)
        {
            splash.stop();
        }
    

    
    // In daemon mode there is no dialog; the message is printed to stdout as "title: text".
    if (!GuiUtils.daemon)
    {
        boolean fixComplete=false;
        // Shows the message at most three times while it throws ClassCastException. If all three
        // attempts fail, the fixed message below goes to both stdout and stderr.
        for (int countTimes=3;!fixComplete&&countTimes>0;)
        {

            try {
                countTimes--; // get recount safe !
            JOptionPane.showMessageDialog
                    (frame, text, title, JOptionPane.ERROR_MESSAGE);
            fixComplete = true;
            } catch (ClassCastException cce) {
            cce.printStackTrace();
            }
        }
        if (!fixComplete)
        {
                                String errorMsg="NU AM PUTUT AFISA MESAJUL "
                                    + "DATORITA CLASSCAST EXCEPTION ( NIMBUS ) "
                                    + ". VEZI STACKTRACE ! ";
            System.out.println(errorMsg);
            System.err.println(errorMsg);
        }
    }    
    else
    {
        System.out.println(title+": "+text);
    }
    }
/**
 * Shows an html dialog with an OK button. The text is wrapped in <html> ...</html>
 * @param frame
 * @param text
 * @param title  
 */
public static void htmlOkFocusEaterDialog(JFrame frame, String text, String title)
{
    
    String htmlText="<html>"+text+"</html>";

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    final GridBagConstraints gc = new GridBagConstraints();
    gc.fill = GridBagConstraints.NONE;
	gc.insets = new Insets(2, 2, 2, 2);
    
        gc.weightx=0.0;
    gc.weighty=0.0;
	gc.gridheight=1;
	gc.gridwidth=1;
	gc.anchor=GridBagConstraints.CENTER;

	gc.gridy=0;
	gc.gridx=0;
	panel.add(new JLabel(htmlText),gc);
	
	gc.gridy++;
        // buton
       JButton but=new JButton("OK");
        panel.add(but,gc);
        // Makes the panel its own focus traversal cycle, so Tab moves only between the label and
        // OK.
        panel.setFocusCycleRoot(true);

        final JDialog dialog = getJDialog(panel, frame, title,3.5);
 
        // pack resizes to the preferred size, so only the position computed by getJDialog is kept.
        dialog.pack();
        
    but.addActionListener(
      	    new ActionListener() {

		public final void actionPerformed(ActionEvent e) {
                    dialog.dispose();
		}
	    }    
    	); 
    
     dialog.setVisible(true);
     
} 
  
    /**
     * Returns a solid JDialog in relation to the frame. This is THE minimal impl for a jdialog inside gui with 
     * header and accessor to a parent
     * @param panelToAdd the JPanel created by the user 
     * @param frame the frame that will be used as a size template. If null the packed size of the jdialog is used
     * @param title the title of the dialog
	 * @param sizefactor divider applied to the frame width and height
     * @return the dialog completely formated !
     */

public static JDialog getJDialog(Component panelToAdd,JFrame frame,String title,double sizefactor)
{
    // Same as the five-argument version, with the dialog always modal.
    return(getJDialog(panelToAdd,frame,title,sizefactor,true));
    }    
        
    public static JDialog getJDialog(Component panelToAdd,JFrame frame,String title,double sizefactor,boolean modal)
    {
        /*
         * Sozu in care punem
         */
        final JDialog dialog = new JDialog(frame,title,modal);
        dialog.setLayout(new GridBagLayout());
        final GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
	gc.insets = new Insets(0, 0, 0, 0);
        gc.weighty=1.0;
        gc.weightx=1.0;
	gc.gridheight=1;
	gc.gridwidth=1;
	gc.anchor=GridBagConstraints.CENTER;

	gc.gridy=0;
	gc.gridx=0;
        dialog.add(panelToAdd, gc);
        
        dialog.pack();
        // Centres the dialog on the frame at frame size divided by sizefactor. Example: a 1000x800
        // frame at (50,40) with sizefactor 2 gives 500x400 at (300,240). A sizefactor below 1
        // makes the dialog larger than the frame; a negative origin is clamped to 0.
        if (frame!=null)
        {
        int sizeX=(int)(frame.getWidth()/sizefactor);
        int sizeY=(int)(frame.getHeight()/sizefactor);
        int frameWidth=frame.getWidth();
        int frameHeight=frame.getHeight();
        int dx=frame.getX()+(frameWidth-sizeX)/2;
        int dy=frame.getY()+(frameHeight-sizeY)/2;
        if (dx<0)
        {
            dx=0;            
        }
        if (dy<0)
        {
            dy=0;
        }
        dialog.setBounds(dx,dy, sizeX, sizeY);
        } /* daca parentu e null jdialog-u e preferred size */
        return(dialog);
        
        } 

public static JDialog getJDialogOKButton(Component panelToAdd,JFrame frame,String title,double sizefactor)
{
    
        /* 
         * Create Dialog
         */
        final JDialog dialog = new JDialog(frame, title,true);
        dialog.setLayout(new GridBagLayout());
        final GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
	gc.insets = new Insets(0, 0, 0, 0);
        gc.weighty=1.0;
        gc.weightx=1.0;
	gc.gridheight=1;
	gc.gridwidth=1;
	gc.anchor=GridBagConstraints.CENTER;

	gc.gridy=0;
	gc.gridx=0;
        dialog.add(panelToAdd, gc);
        
        /*
         * the OK button goes below the added component
         */
       
    JButton but=new JButton("OK");
        // The component keeps all extra space; the button stays at its preferred size on the row
        // below.
        gc.weighty=0.0; // no stretch for the button
        gc.weightx=0.0; // no stretch for the button
	gc.gridy++;
        gc.insets=new Insets(8, 2, 2, 2);
        dialog.add(but,gc);

        but.addActionListener(
      	    new ActionListener() {

		public final void actionPerformed(ActionEvent e) {
                    dialog.dispose();
		}
	    }    
    	);         
        
       
        dialog.pack();
        
        // Same centring as getJDialog; this dialog is always modal.
        if (frame!=null)
        {
        int sizeX=(int)(frame.getWidth()/sizefactor);
        int sizeY=(int)(frame.getHeight()/sizefactor);
        int dx=0;
        int dy=0;
            int frameWidth=frame.getWidth();
            int frameHeight=frame.getHeight();
            
            dx=frame.getX()+(frameWidth-sizeX)/2;
            dy=frame.getY()+(frameHeight-sizeY)/2;
        if (dx<0)
        {
            dx=0;
        }
        if (dy<0)
        {
            dy=0;
        }
        
	    dialog.setBounds (dx,dy,sizeX,sizeY);
        } /* daca parentu e null jdialog-u e preferred size */

     return(dialog);
    
}

public static Object getItemChooserDialog(Vector v,int size,boolean showall)
{
    ItemChooserDialog chooser;
    // A null result means either nothing was chosen or the "all" entry was picked. With showall
    // the caller's vector gets that entry appended.
    if ((chooser=new ItemChooserDialog(size,v,showall)).isAll())
    {
        return(null);
    }
    return(chooser.getSelected());
}
/**
* Used to build a text html message with the strings in the vector items
 * @param itemsVector vector with strings
 * @return text
*/
public static String buildBulletedText(java.util.Vector<String> itemsVector)
{
    // An empty vector yields an empty list, "<ol></ol>". Items are inserted as-is, so markup
    // inside them is rendered.
    String bText="<ol>";
    java.util.Iterator<String> iter=itemsVector.iterator();
    while (iter.hasNext())
    {
    String item=iter.next();
       bText=bText+"<li>"+item+"</li>";
    }
    bText+="</ol>";
    return(bText);
}

/**
* Creates a dialog with an ordered html list of the elements
 * @param parent
 * @param msgs vector with strings
 * @param title
*/
public static void bulletedOKDialog(Component parent,java.util.Vector<String> msgs,String title)
{
    String text=buildBulletedText(msgs);
  JOptionPane.showMessageDialog
		(parent,
		"<html>"+text+"</html>",
		title,
		JOptionPane.INFORMATION_MESSAGE);
    }

public static void bulletedWarningDialog(Component parent,java.util.Vector<String> msgs,String title)
{
    String text=buildBulletedText(msgs);

    JOptionPane.showMessageDialog
               (parent,
               "<html>"+text+"</html>",
               title,
               JOptionPane.WARNING_MESSAGE);
}
public static void bulletedErrorDialog(Component parent, java.util.Vector<String> msgs, String title)
{
    String text=buildBulletedText(msgs);

    JOptionPane.showMessageDialog
               (parent,
               "<html>"+text+"</html>",
               title,
               JOptionPane.ERROR_MESSAGE);
}

/**
 * Opens the change password dialog
 * @param parent
 * @param title
 * @return current password, new password, repeat password
 */
public static String[] changePasswordDialog(Component parent, String title)
{
    JPanel panel=new JPanel(new MigLayout());
    
    JPasswordField pfCurrent=new JPasswordField(10);
    panel.add(new JLabel("Parola actuala:"));
    panel.add(pfCurrent,"wrap");
    
    JPasswordField pfNew=new JPasswordField(10);
    panel.add(new JLabel("Parola noua :"));
    panel.add(pfNew,"wrap");

    JPasswordField pfAgain=new JPasswordField(10);
    panel.add(new JLabel("Parola din nou:"));
    panel.add(pfAgain,"wrap");

    String[] buttons=new String[2];
    buttons[0]="OK";
    buttons[1]="Cancel";
    // showOptionDialog returns the chosen button's index; 0 is OK. Cancel or closing the window
    // gives null.
    if (JOptionPane.showOptionDialog(parent,panel,title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,buttons,buttons[0])==0)
    {
        // The three values are returned as typed; the new and repeated passwords are not compared
        // here.
        String[] ret=new String[3];
        ret[0]=new String(pfCurrent.getPassword());
        ret[1]=new String(pfNew.getPassword());
        ret[2]=new String(pfAgain.getPassword());
        return(ret);
    }
    else
    {
        return(null);
    }
    
    
}
    
public static String passwordDialog(Component parent,String title)
{
    JPanel panel=new JPanel(new MigLayout());
    JPasswordField pfCurrent=new JPasswordField(10);
    panel.add(new JLabel("Parola actuala:"));
    panel.add(pfCurrent,"wrap");

    String[] buttons=new String[2];
    buttons[0]="OK";
    buttons[1]="Cancel";
    // Returns the typed password only on OK, otherwise null.
    if (JOptionPane.showOptionDialog(parent,panel,title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,buttons,buttons[0])==0)
    {
        return(new String(pfCurrent.getPassword()));
    }
    else
    {
        return(null);
    }
    
    
}
}
;
