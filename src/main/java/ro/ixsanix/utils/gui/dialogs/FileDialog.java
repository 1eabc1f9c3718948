package ro.ixsanix.utils.gui.dialogs;

import java.awt.Component;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import ro.prinezo.utils.noarch.UtilsNoarch;

public class FileDialog
{

/**
 * Opens a JFileChooser that will lead to a selected location to save 
 * a file with the extension extension. In the title of the dialog it will appear the title.
 * @param JLabel_daca_e the context where the dialog will be used. Please use null if unknown.
 * @param title the title of the JFileDialog
 * @param extension the extension of the file to be saved.
 * @return the absolute path as a String.
 */

public static String getSaveDialogLocation(JComponent JLabel_daca_e,String title,final String extension)
{

/*
 * Afisez filechooserul
 */

JFileChooser fc = new JFileChooser(".");

fc.setDialogTitle(title);

// Matching here is case-sensitive and needs no dot before the extension; directories stay visible
// for navigation.
fc.setFileFilter(new FileFilter () {
	public final boolean accept(File f) {

		if (f.isDirectory() ||  f.getName().endsWith(extension)) {
			return(true);
		}
		
		return(false);
	}
	public final String getDescription() {
		return(extension+" files");
	}
	}
);

int r=fc.showSaveDialog(JLabel_daca_e);

switch (r) {

	case JFileChooser.APPROVE_OPTION:

		final File f=fc.getSelectedFile();
		final String parinte=f.getParent();
		String filename=f.getName();

		// The extension is expected without a leading dot. Example: "report" with "csv" becomes
		// "report.csv". A name already ending in those characters, such as "datacsv", is kept as
		// is.
		if (!filename.endsWith(extension)) {

			// add extension
			File fi=new File(parinte,filename+"."+extension);		
			return(fi.getAbsolutePath());

		} else {
			final File fi=f;		
			return(fi.getAbsolutePath());
		}

		// Cancel, close or an error all return null.
		default: 
		return(null);
	}	

}
/**
* Opens a JFileChooser that will lead to a selected(approved) location for loading a file with one of the supplied extensions.
  @param JLabel_daca_e cel care cheama componenta tatat
  @param title the String title of the JFileDialog
  @param extensiuni extensiile separate prin virgula ( null pentru orice fisier )
  @return the absolute path as a String.
 */


public static String getLoadDialogLocation(Component JLabel_daca_e,final String title,final String extensiuni)
{

/*
 * Afisez filechooserul
 */

JFileChooser fc= new JFileChooser(".");

fc.setDialogTitle(title);

// A null list shows every file with no filter. Otherwise the names are split on commas and matched
// case-insensitively by suffix, so "TXT,csv" accepts "a.txt".
if (extensiuni!=null)
{
final java.util.Vector extensionList=UtilsNoarch.splitString(extensiuni,',');

fc.setFileFilter(new FileFilter () {
	public final boolean accept(File f) {

		if (f.isDirectory() ) {
			return(true);
		}
		
                String nume=f.getName();
                nume=nume.toLowerCase();
		for (int countExtensions=0;countExtensions<extensionList.size();countExtensions++)
		{
			String thisExtension=(String) extensionList.elementAt(countExtensions);	
			if (nume.endsWith(thisExtension.toLowerCase())) return(true);
		}
		// nu are inch extensie potrivita
		return(false);
	}
	public final String getDescription() {
		// The description shows the raw comma-separated string.
		return(extensiuni+" files");
	}
	}
);
}
int r=fc.showOpenDialog(JLabel_daca_e);
fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

switch (r) {

	case JFileChooser.APPROVE_OPTION:


		final String parinte=fc.getSelectedFile().getAbsolutePath();
		return(parinte);

		default: 
		return(null);
	}	

}   

public static File[] getLoadDialogLocationMultipleFiles(Component JLabel_daca_e,final String title,final String extensiuni)
{

/*
 * Afisez filechooserul
 */

JFileChooser fc= new JFileChooser(".");

fc.setDialogTitle(title);

final java.util.Vector extensionList=UtilsNoarch.splitString(extensiuni,',');

fc.setFileFilter(new FileFilter () {
	public final boolean accept(File f) {

		if (f.isDirectory() ) {
			return(true);
		}
		
                String nume=f.getName();
                nume=nume.toLowerCase();
		for (int countExtensions=0;countExtensions<extensionList.size();countExtensions++)
		{
			String thisExtension=(String) extensionList.elementAt(countExtensions);	
			if (nume.endsWith(thisExtension.toLowerCase())) return(true);
		}
		// nu are inch extensie potrivita
		return(false);
	}
	public final String getDescription() {
		return(extensiuni+" files");
	}
	}
);
fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
// Returns every approved file, or null on cancel or close.
fc.setMultiSelectionEnabled(true);
int r=fc.showOpenDialog(JLabel_daca_e);


switch (r) {

	case JFileChooser.APPROVE_OPTION:

            File[] selectedFiles=fc.getSelectedFiles();

		return(selectedFiles);

		default: 
		return(null);
	}	

}  

/**
* Opens a JFileChooser that will lead to a selected(approved) folder.
  @param JLabel_daca_e the parent component
  @param title the String title of the JFileDialog
  @return the absolute path as a String.
 */

public static String getLoadDialogFolder(JComponent JLabel_daca_e,final String title)
{

/*
 * Afisez filechooserul
 */

JFileChooser fc= new JFileChooser(".");

// sa imi ia directoarele
fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

fc.setDialogTitle(title);

fc.setFileFilter(new FileFilter () {
	public final boolean accept(File f) {

		if (f.isDirectory() ) {
			return(true);
		}
		
		return(false);
	}
	public final String getDescription() {
		return("Folders");
	}
	}
);
int r=fc.showOpenDialog(JLabel_daca_e);

switch (r) {

	case JFileChooser.APPROVE_OPTION:


		final File thisFile = fc.getSelectedFile();
		final String parinte=thisFile.getAbsolutePath();

		return(parinte);

		default: 
		return(null);
	}	

}  

}
