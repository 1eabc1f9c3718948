/*
 * Lays out one button per vector item in a grid, opens it from the constructor, and records which
 * item was clicked. Each button's listener stores its item in selected and disposes the dialog.
 * Callers read isAll and getSelected after the constructor returns, as getItemChooserDialog does.
 */
package ro.ixsanix.utils.gui.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;

import ro.ixsanix.utils.gui.CenteredJDialog;
import ro.ixsanix.utils.multilang.LangRoAll;

    /**
     * itemChooser, just creates a dialog with many buttons and returns the selected object
     * 
     * 
     */

    public class ItemChooserDialog extends CenteredJDialog {
    
	private Object selected=null;
        /**
         * Sentinel for the optional "all" entry; isAll compares with equals, so any chosen item
         * whose value equals this string also counts as all.
         */
        private String allObject=new String(LangRoAll.toate);
   
		/**
		 * self installing window with a vector og object that have toString implementation !
		 */

        public ItemChooserDialog(int breadth, java.util.Vector vectorWithStuff,boolean includeall) {
    	super("Alegeti unul din urmatoarele");
        // Appends to the caller's own vector, so that vector keeps the extra entry after the
        // dialog closes.
        if (includeall) vectorWithStuff.add(allObject);
    	display(vectorWithStuff,breadth);
        }

        private void display(java.util.Vector vectorWithStuff,int freaklevel) {

            this.setLayout(new GridBagLayout());
            GridBagConstraints thisConstraints=new GridBagConstraints();
            thisConstraints.fill=GridBagConstraints.BOTH;
            thisConstraints.insets=new Insets(10,10,10,10);
            thisConstraints.weightx=1.0;
	    thisConstraints.weighty=1.0;
            thisConstraints.gridheight=1;
            thisConstraints.gridwidth=1;
            thisConstraints.anchor=GridBagConstraints.CENTER;
            thisConstraints.gridx=0;
            thisConstraints.gridy=0; // first row    
            
            /*
             * Adauga un label gol, focus getter
             */
            
            thisConstraints.weightx=0.0;
            thisConstraints.weighty=0.0;
            final JLabel willGetFocusLabel=new JLabel("");
            this.add(willGetFocusLabel,thisConstraints);
            thisConstraints.weightx=1.0;
            thisConstraints.weighty=1.0;
            
    
            java.util.Iterator allVector=vectorWithStuff.iterator();
            while (allVector.hasNext())
            {
                final Object item=allVector.next();
                // Each item's toString becomes the button caption, padded with blank lines above
                // and below; a null element would throw here.
                String butText=("<html><center>&nbsp;<br>"+item.toString()+"<br>&nbsp;</center></html>");
                JButton thisBut=new JButton(butText);
                thisBut.addActionListener(new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        selected=item;
                        dispose();
                        }                
                        });
            add(thisBut,thisConstraints);
            thisConstraints.gridx++;
            // Wraps to a new row after freaklevel buttons: with 3, items land at columns 0, 1, 2
            // and the fourth starts row 1. A value of zero or below never matches, so all buttons
            // stay on one row.
            if (thisConstraints.gridx==freaklevel) {
                thisConstraints.gridx=0;
                thisConstraints.gridy++;
                }
            }
            pack();
            /*
             * trick for focus eaters like gui
             */
            willGetFocusLabel.requestFocusInWindow();
            center(2.0,2.0);
            setVisible(true);
            
        }
    
  
		// accesoras
        public boolean isAll()
        {
            // Selected stays null when the dialog is closed without clicking a button, and that
            // case is treated the same as choosing all.
            if (selected==null)
            {
                return(true);
            }
            else 
            {
                return(selected.equals(allObject));
            }
            
        }
        /*
         * returnez ala selectat
         */
	public Object getSelected() {
		return(selected);
	}
    }
