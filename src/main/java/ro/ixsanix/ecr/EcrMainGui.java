/*
 * Runs a desktop driver for a fiscal cash register. main reads conf/ecr.properties, writes
 * defaults back into one shared Properties object, and picks between two modes: resident, where a
 * directory daemon watches for command files, and single-file, where one command file is processed
 * and the program exits. main also wires the EcrLogic callbacks that write answer files and feed
 * the on-screen log. The EcrMainGui frame shows operation panels and settings tabs; saving the
 * settings writes to the same Properties and file, then exits so the user restarts by hand.
 * Licence state arrives through the fiscal-serial callback, which updates the title, the expiry
 * labels and the prevalidation choice, or opens the licence request.
 */
package ro.ixsanix.ecr;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import ro.ixsanix.ecr.EcrLogic.ECR_GUI_CONFIGS;
import ro.ixsanix.ecr.datecs.nativeImpl.BonValidator;
import ro.ixsanix.ecr.datecs.nativeImpl.BonValidator.ERROR_FUNCTION;
import ro.ixsanix.ecr.datecs.nativeImpl.BonValidator.ERROR_TYPE;
import ro.ixsanix.ecr.datecs.nativeImpl.MP55Impl;
import ro.ixsanix.utils.DateUtils;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.PidFileUtil;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.gui.dialogs.FileDialog;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier.APP_TYPE;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier.FUNCTION;
import ro.prinezo.licensing.ResellerKeyPcImpl;
import ro.prinezo.licensing.noarch.ExportEnums;
import ro.prinezo.licensing.noarch.ExportLicense;
import ro.prinezo.licensing.noarch.ExportLicenseInterface;
import ro.prinezo.licensing.noarch.ExportUtils;
import ro.prinezo.licensing.noarch.LicenseBean;
import ro.prinezo.licensing.noarch.LicenseBeanInterface;
import ro.prinezo.licensing.noarch.LicensingPcNameInterface;
import ro.prinezo.licensing.noarch.ResellerKey;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Formatters;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

/**
 * Main window, tray integration and settings editor. The static main method builds the driver
 * pipeline before creating the frame. Instance state is the set of settings widgets, the HTML log
 * buffer and the reseller key loaded in the constructor.
 */
public class EcrMainGui extends JFrame {

	/**
	 * Parent component for every dialog the frame opens. The constructor sets it to the frame
	 * itself, so handlers inside the anonymous listeners can reach it through
	 * EcrMainGui.this.panel.
	 */
	private Component panel;
	/**
	 * The same Properties instance that main filled with defaults. The settings panels read their
	 * initial text from it, the save handlers write into it, and EcrLogic's cash-back methods
	 * receive it directly.
	 */
	private Properties configs;
	
	
    /**
     * Relative path, so it resolves against the working directory. main loads it at startup, and
     * both save buttons plus the first-run model chooser store to it.
     */
    private static final String configFile = "conf" + File.separator + "ecr.properties";
    
	/**
	 * Combo boxes built over every enum constant. buildCommSettingsPanel and
	 * buildOtherSettingsPanel preselect entries from configs, and the save handler writes back
	 * toString() or name() of the selection.
	 */
	private JComboBox<EcrType> tipuriEcr = new JComboBox<EcrType>(EcrType.values());
	private JComboBox<SerialLibraryType> tipLibrarieSeriala = new JComboBox<SerialLibraryType>(SerialLibraryType.values());
	private JComboBox<EcrPrevalidareType> tipuriPrevalidare = new JComboBox<EcrPrevalidareType>(EcrPrevalidareType.values());
	private JComboBox<EcrPriceType> tipPret = new JComboBox<EcrPriceType>(EcrPriceType.values());

	/**
	 * Holds the payment remapping text in the form "a=b,c=d". main parses the same format at
	 * startup.
	 */
	private final JTextField mapareTipPlata = new JTextField(10);
	
	private final JTextField portField = new JTextField(10);
	private final JTextField speedField = new JTextField(10);

	private final JTextField nativeDir = new JTextField(30);
	private final JTextField nativeDirMove = new JTextField(30);

	private final JTextField nativeCharset = new JTextField(10);

	/**
	 * Logical number text, saved under nrLogic. main defaults that key to "1".
	 */
	private final JTextField nrLogicText = new JTextField(3);
	
	private final JTextField nativeExtension = new JTextField(10);
	
	private final JTextField dirRaspuns = new JTextField(30);
	private final JTextField filenameRaspuns = new JTextField(30);
	
	private final JTextField dateFormatRaspuns = new JTextField(10);
	private final JTextField timeFormatRaspuns = new JTextField(10);
	
	private final JTextField singleFileCmdField = new JTextField(30);
	private final JTextField singleFileAnswerField = new JTextField(30);


    /**
     * Cash-back product fields. Each one is filled from configDefault, so its default also lands
     * in configs before any save.
     */
    final JTextField cashbackProductName = new JTextField(20);
    final JTextField cashbackProductCode = new JTextField(5);
    private JTextField produsEliberareCodDepartament=new JTextField(5);
    final JTextField cashbackVatCode = new JTextField(3);
    private JTextField produsEliberareTvaCota=new JTextField(5);
    
    final JTextField commissionProductName = new JTextField(10);
    final JTextField commissionProductCode = new JTextField(5);
    final JTextField commissionDepartment = new JTextField(5);
    final JTextField commissionVatCode = new JTextField(3);
    final JTextField vatRate = new JTextField(5);
    
    /**
     * Read-only once built (see buildCashbackSettingsPanel). It is still saved back under
     * CARD_CODCASA.
     */
    final JTextField cardCode = new JTextField(3);
    final JTextField cardName = new JTextField(3);
    final JTextField commissionPercent = new JTextField(3);

	
	/**
	 * HTML log view. Its whole content is rebuilt from areaText on every append.
	 */
	private JTextPane area = new JTextPane();
	private JScrollPane logScrollPane;


	private JLabel expiraLaLine1 = new JLabel();
	private JLabel expiraLaLine2 = new JLabel();
	
	/**
	 * Accumulated HTML body of the log, without the html wrapper. It grows with every appendLog
	 * call and is cleared only by resetLog, which the Z-report button calls.
	 */
	private String areaText = "";
	
	/**
	 * Kept as a field so cerereLicenta can trigger the same handler with doClick from outside the
	 * settings panel.
	 */
	private JButton cereLicenta;

	
	/**
	 * Loaded in the constructor from reseller_key.json. The about panel and the licence-request
	 * instructions read the partner details from it, and requestNewLicense passes it to
	 * ExportLicense.
	 */
	private ResellerKey resellerKey;
	
    private SystemTray tray;
    private TrayIcon trayIcon;
	private String version = "";

	/**
	 * Severity for appendLog. ERROR renders red, WARNING orange, OK blue, and INFO uncoloured.
	 */
	public static enum LOG_IMPORTANCE {
		ERROR, WARNING, OK, INFO
	}


	/**
	 * Accepts exactly six digits with nothing else, so "123456" and "000000" pass while "12345" or
	 * "1234567" fail. requestNewLicense checks the hardware id against it.
	 */
	private static final Pattern PATTERN_HDDID = Pattern.compile("^[0-9]{6}$", Pattern.CASE_INSENSITIVE);

	/**
	 * Resident-mode flag as decided by main. It is only used here to colour the "Mod rezident"
	 * border.
	 */
	private boolean resident;

	/**
	 * Single-file flag as decided by main. It colours the "Mod nerezident" border.
	 */
	private boolean singleFile;

	

	/**
	 * Must be called after main has put ECR_TYPE, SERIAL_TYPE and PRICE_TYPE into configs. Both
	 * this constructor and buildCommSettingsPanel call valueOf on those values, which throws
	 * IllegalArgumentException for a missing or unknown name.
	 */
	public EcrMainGui(Properties configs, String version, boolean singleFile, boolean resident) {
		this.panel=this;
		this.resident=resident;
		this.singleFile=singleFile;
		this.version=version;
		
		this.configs=configs;
		

		// The reseller key is read with a date format taken from configs. A missing file or a
		// failed checksum shows an error and ends the program before any UI is built.
		resellerKey=ResellerKeyPcImpl.getResellerKeyFromFile("reseller_key.json", configs.getProperty(ECR_GUI_CONFIGS.resellerKeyDateFormat.name()));
		if(resellerKey==null){
			DialogUtils.errorDialog(panel, "Lipsa fisier reseller_key.json", "Programul se va inchide");
			UtilsNoarch.systemExit();
		}
		
		if(!resellerKey.verifyChecksum()){
			DialogUtils.errorDialog(panel, "Fisier reseller_key.json corupt !!", "Programul se va inchide");
			UtilsNoarch.systemExit();
		}
		
		// With a system tray, closing the window only hides it, and the tray menu is the way to
		// exit. Without a tray, closing the window exits the program.
		if(SystemTray.isSupported()){
			System.out.println("system tray supported");
		    tray = SystemTray.getSystemTray();
		    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

			 BufferedImage image = null;
			try {
				// A failed image read leaves image null. The tray icon and the frame icon are
				// still created with it.
				image = ImageIO.read(ClassLoader.getSystemResource("images/dever_logo_mic.png"));
				setIconImage(image);
			} catch (final IOException e) {
				e.printStackTrace();
			}

			// Tray menu has three actions: confirm-and-exit through inchideApp, show-and-restore,
			// and hide-and-iconify.
			final PopupMenu menu = new PopupMenu();
		    MenuItem item = new MenuItem("Inchide driver");
		    item.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		        	inchideApp();
		        }
		    });
		    menu.add(item);
		    
		    item = new MenuItem("Afiseaza");
		    item.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		        	setVisible(true);
		        	setExtendedState(JFrame.NORMAL);
		        }
		    });
		    menu.add(item);
		    
		    item = new MenuItem("Ascunde");
		    item.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		        	setVisible(false);
		        	setExtendedState(JFrame.ICONIFIED); 
		        }
		    });
		    menu.add(item);

			
			trayIcon = new TrayIcon(image, "FiscalWire by Contoso [.ro]", menu);
			trayIcon.setImageAutoSize(true);
		    try {
		        tray.add(trayIcon);
		    } catch (AWTException e1) {
		        e1.printStackTrace();
		    }

		    setIconImage(image);
		    
		    // Any mouse release on the tray icon toggles the window: a visible frame is hidden and
		    // iconified, and a hidden frame is shown at normal size.
		    trayIcon.addMouseListener(new MouseAdapter() {
			    @Override
			    public void mouseReleased(MouseEvent e) {
			    	if( isVisible() ){
			    		setVisible(false);
			    		setExtendedState(JFrame.ICONIFIED); 
			    	}  
			    	else {
			    		setVisible(true);
			    		setExtendedState(JFrame.NORMAL);
			        } 
			    }
			});
		    
		    
		}else{
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		}
		
		

        final Container contentPane = getContentPane();

        contentPane.setLayout(new MigLayout());
        
        final JTabbedPane pane = new JTabbedPane();
        
		// The register model from configs. Only the cash-back settings tab uses it, to default the
		// card payment code.
		final EcrType type = EcrType.valueOf(this.configs.getProperty(ECR_GUI_CONFIGS.ECR_TYPE.toString()));


        // Layout has three columns with the first growing, and four rows with the last growing.
        // That gives the log panel in the last row the spare height.
        JPanel operatiuniPanel = new JPanel(new MigLayout("", "[grow][][]", "[][][][grow]"));
        
        
        operatiuniPanel.add(buildAboutPanel(),"grow , span 2");
        operatiuniPanel.add(buildActiuniPanel(),"grow , wrap");
        operatiuniPanel.add(buildCashBackPanel(),"growx");
        operatiuniPanel.add(buildDepuneScoatePanel(), "grow, span 2, wrap");
		operatiuniPanel.add(buildCodFiscalPanel(), "growx, span 3, wrap");
        operatiuniPanel.add(buildLogPanel(), "grow, span 3");
        
        pane.addTab("Operatiuni", operatiuniPanel);
        pane.addTab("Setari", buildSettingsPanel(type));

        getContentPane().add(pane);
          
       
        // pack() runs before the visibility choice, so a window later restored from the tray
        // already has its computed size. startMinimized="true" keeps the frame hidden and
        // iconified; any other value shows it.
        pack();
        if(Boolean.parseBoolean(this.configs.getProperty(ECR_GUI_CONFIGS.startMinimized.toString()))){
        	setVisible(false);
        	setExtendedState(JFrame.ICONIFIED); 
        }else{
        	setVisible(true);
        }
        
        new Thread(){
        	public void run() {
        		while(true){
        			try {Thread.sleep(1000);} catch (InterruptedException e) {}
        		}
        	};
        }.start();
        
        // Published as the current frame, so later dialogs anchored to GuiUtils.currentFrame, such
        // as those in requestNewLicense, center on this window.
        GuiUtils.currentFrame=this;

        
	}

    
	/**
	 * Builds the Settings tab: three sub-tabs and three buttons. Both save buttons rewrite
	 * configFile and exit, because main reads these values only at startup.
	 */
	private JPanel buildSettingsPanel(EcrType type) {
		
        JPanel panel = new JPanel(new MigLayout("", "grow"));
        
        final JTabbedPane pane = new JTabbedPane();
        pane.addTab("Standard", buildStrandardSettingsPanel());
        pane.addTab("Cashback", buildCashbackSettingsPanel(type));
        pane.addTab("Altele", buildOtherSettingsPanel());
        
        panel.add(pane, "span 3, wrap, growx"); 
		
		JButton button = new JButton("Salveaza si Restart");
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// A cancelled prompt returns null and counts as a wrong password. Nothing is
				// copied into configs unless verificaParolaConfigurare accepts the input.
				String verificarePassword = DialogUtils.passwordDialog(EcrMainGui.this.panel,"Introduceti parola de configurare");
				if (verificarePassword==null||!verificaParolaConfigurare(verificarePassword)) {
					DialogUtils.errorDialog(EcrMainGui.this.panel,"Parola actuala gresita" ,LangRoAll.nuPotContinua);
				} else {
				// Copies every settings widget into configs. Keys not edited here, such as
				// fileAgeMillis or startMinimized, keep whatever main loaded or defaulted, and are
				// written back out as well.
				configs.setProperty(ECR_GUI_CONFIGS.ecrPort.toString(), portField.getText());
				configs.setProperty(ECR_GUI_CONFIGS.ecrSpeed.toString(), speedField.getText());
				configs.setProperty(ECR_GUI_CONFIGS.ECR_TYPE.toString(), tipuriEcr.getSelectedItem().toString());
				configs.setProperty(ECR_GUI_CONFIGS.SERIAL_TYPE.toString(), tipLibrarieSeriala.getSelectedItem().toString());
				configs.setProperty(ECR_GUI_CONFIGS.NATIVE_DIR.toString(), nativeDir.getText());
				configs.setProperty(ECR_GUI_CONFIGS.NATIVE_CHARSET.toString(), nativeCharset.getText());
				configs.setProperty(ECR_GUI_CONFIGS.nrLogic.toString(), nrLogicText.getText());
				configs.setProperty(ECR_GUI_CONFIGS.NATIVE_EXTENSIONS.toString(), nativeExtension.getText());

				configs.setProperty(ECR_GUI_CONFIGS.ELIBERARE_TVA_COD.toString(), cashbackVatCode.getText());;
				configs.setProperty(ECR_GUI_CONFIGS.ELIBERARE_TVA_COTA.toString(), produsEliberareTvaCota.getText());;
				configs.setProperty(ECR_GUI_CONFIGS.ELIBERARE_PRODUS_NUME.toString(), cashbackProductName.getText());
				configs.setProperty(ECR_GUI_CONFIGS.ELIBERARE_PRODUS_COD.toString(), cashbackProductCode.getText());
				configs.setProperty(ECR_GUI_CONFIGS.ELIBERARE_PRODUS_CODDEPARTAMENT.toString(), produsEliberareCodDepartament.getText());
				configs.setProperty(ECR_GUI_CONFIGS.CARD_CODCASA.toString(), cardCode.getText());
				configs.setProperty(ECR_GUI_CONFIGS.CARD_NUME.toString(), cardName.getText());
				configs.setProperty(ECR_GUI_CONFIGS.COMISION_PROCENT.toString(), commissionPercent.getText());
				configs.setProperty(ECR_GUI_CONFIGS.COMISION_TVA_COD.toString(), commissionVatCode.getText());
				configs.setProperty(ECR_GUI_CONFIGS.COMISION_TVA_COTA.toString(), vatRate.getText());
				configs.setProperty(ECR_GUI_CONFIGS.COMISION_PRODUS_NUME.toString(), commissionProductName.getText());
				configs.setProperty(ECR_GUI_CONFIGS.COMISION_PRODUS_COD.toString(), commissionProductCode.getText());
				configs.setProperty(ECR_GUI_CONFIGS.COMISION_PRODUS_CODDEPARTAMENT.toString(), commissionDepartment.getText());
				

				// Enum selections are saved by name(), so main's valueOf can read them back after
				// the restart.
				configs.setProperty(ECR_GUI_CONFIGS.PREVALIDARE_TYPE.toString(), ((EcrPrevalidareType)tipuriPrevalidare.getSelectedItem()).name());
				configs.setProperty(ECR_GUI_CONFIGS.PRICE_TYPE.toString(), ((EcrPriceType)tipPret.getSelectedItem()).name());

				configs.setProperty(ECR_GUI_CONFIGS.SINGLEMODE_CMDFILE.toString(), singleFileCmdField.getText());
				configs.setProperty(ECR_GUI_CONFIGS.SINGLEMODE_ANSWERFILE.toString(), singleFileAnswerField.getText());

				configs.setProperty(ECR_GUI_CONFIGS.RESIDENTMODE_ANSWERDIR.toString(), dirRaspuns.getText());
				configs.setProperty(ECR_GUI_CONFIGS.RESIDENTMODE_ANSWERFILE.toString(), filenameRaspuns.getText());
				
				configs.setProperty(ECR_GUI_CONFIGS.NATIVE_DIR_MOVE.toString(), nativeDirMove.getText());
				
				configs.setProperty(ECR_GUI_CONFIGS.ANSWERFILE_TIMEFORMAT.toString(), timeFormatRaspuns.getText());
				configs.setProperty(ECR_GUI_CONFIGS.ANSWERFILE_DATEFORMAT.toString(), dateFormatRaspuns.getText());
				
				configs.setProperty(ECR_GUI_CONFIGS.paymentRemapping.toString(), mapareTipPlata.getText());
				
				
				// On success the program exits after the confirmation dialog. On IOException the
				// error is only logged and the window stays open with the values already changed
				// in memory.
				try {
					configs.store(new FileWriter(configFile), "");
					DialogUtils.okDialog(EcrMainGui.this.panel, LangRoAll.operatieExecutata+". Programul se va inchide. Trebuie repornit manual !", LangRoAll.succes);
					UtilsNoarch.systemExit();
				} catch (IOException e) {Logger.logException("EcrMainGui", e);}
				}
				
			}
		});
		panel.add(button);
		
		// Changing the password needs the current one. The new hash replaces hashedPassword and
		// the whole configs is stored, so any unsaved edits in memory from an earlier failed save
		// are written too.
		button = new JButton("Schimba parola si Restart");
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
			 try{
				// The dialog returns {old, new, confirm}, or null when cancelled, in which case
				// nothing happens.
				String[] changePasswordStrings = DialogUtils.changePasswordDialog(EcrMainGui.this.panel, "Schimbare parola");
				if (changePasswordStrings == null) return;

				String vechePass = changePasswordStrings[0];
				
				if(!verificaParolaConfigurare(vechePass)){
					DialogUtils.errorDialog(EcrMainGui.this.panel,"Parola actuala gresita" ,LangRoAll.nuPotContinua);
					return;

				}

				String newPass = changePasswordStrings[1];
				String newPassConfirm = changePasswordStrings[2];
				// The new password and its confirmation must match exactly. On a mismatch nothing
				// is stored.
				if (!newPass.equals(newPassConfirm)) {
					DialogUtils.errorDialog(EcrMainGui.this.panel,"Parolele noi nu coincid" ,LangRoAll.nuPotContinua);
					return;
				}
				
				configs.setProperty(ECR_GUI_CONFIGS.hashedPassword.toString(),
						encodePassword(newPass));
				configs.store(new FileWriter(configFile), "");
				DialogUtils.okDialog(EcrMainGui.this.panel, LangRoAll.operatieExecutata+" Programul se va inchide. Trebuie repornit manual !",LangRoAll.succes);
				UtilsNoarch.systemExit();
			} catch (IOException e) {Logger.logException("EcrMainGui", e);}
				
			}
		});
		panel.add(button);
		
		// Prefills the request from license.json when that file is readable, or from a fresh bean
		// otherwise, then runs the request dialog.
		cereLicenta=new JButton("Cere licenta");
		cereLicenta.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				LicenseBean prefilledBean=getExistingLicenseBean();
				requestNewLicense(prefilledBean);
			}
		});
		panel.add(cereLicenta);
		
		
		return panel;
	}
	
	/**
	 * Stacks the communication, single-file and resident-directory groups, each spanning the full
	 * width.
	 */
	private JPanel buildStrandardSettingsPanel() {
		JPanel panel = new JPanel(new MigLayout("", "grow"));
		
		panel.add(buildCommSettingsPanel(), "span 3, wrap, growx");
		
		panel.add(buildSingleFileSettingsPanel(), "span 3, wrap, growx");
		
		panel.add(buildDirectorySettingsPanel(), "span 3, wrap, growx"); 
		
		return panel;
	}
	
	/**
	 * The saved value, or the default, which then stands in configs too: EcrLogic's cash-back
	 * reads these keys from configs before the settings are ever saved.
	 */
	private String configDefault(ECR_GUI_CONFIGS key, String defaultValue) {
		configs.putIfAbsent(key.toString(), defaultValue);
		return configs.getProperty(key.toString());
	}

    /**
     * SHA-1 of the password with a fixed suffix appended, turned to hex with Integer.toHexString
     * per byte. That call gives no leading zero, so a byte 0x0a yields "a" and the string can be
     * shorter than 40 characters. Stored hashes were produced the same way, so any change here
     * stops every saved password from matching. getBytes() uses the platform charset. Any failure
     * prints the trace and returns null.
     */
    private static String encodePassword (String password)
    {
    	try{
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update((password + "jkpg9mio3dlhwstt8sac1mba").getBytes());
        byte raw[] = md.digest();
        StringBuffer hash = new StringBuffer(raw.length);
        for (int i = 0; i < raw.length; ++i)
            hash.append(Integer.toHexString(0xFF & raw[i]));
        return hash.toString();
    	}catch (Throwable th){
    		th.printStackTrace();
    	}
    	
    	return null;
    }

    /**
     * Hashes the input and compares it with the stored hash. main always puts a hashedPassword
     * into configs, using a built-in default when the file has none, so the stored value is
     * present here.
     */
    private boolean verificaParolaConfigurare(String parola){
    	String verifHash = encodePassword(parola);
    	String hasholdPropertyValue = configs.getProperty(ECR_GUI_CONFIGS.hashedPassword.toString());
    	return hasholdPropertyValue.equals(verifHash);
    }
    
    /**
     * Moves each ecr_gui*.log file from the working directory into folder/<timestamp>. startup.log
     * is skipped because it is the log open at that moment. Returns false if the folder cannot be
     * made or any move fails; files that did move stay moved.
     */
    private static boolean backupLogs(String folder){
		File logsDir=FileUtils.getCurrentDirAsFile();
		// Matching is case-insensitive on both the prefix and the extension, so "ECR_GUI_1.LOG" is
		// taken and "ecr_gui.txt" is not.
		File[] logFiles=logsDir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				if (name.equalsIgnoreCase("startup.log")) return false;
				String nameLower=name.toLowerCase();
				if(!nameLower.startsWith("ecr_gui")) return false;
				if(!nameLower.endsWith(".log")) return false;
				return true;
			}
		});
		
		// The timestamp has millisecond resolution, so two backups in one run land in different
		// folders.
		SimpleDateFormat format=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
		String folderPath=folder+File.separator+format.format(new Date());
		File folderFile=new File(folderPath);
		folderFile.mkdirs();
		boolean backupFailed=false;
		if(!folderFile.exists()){
			System.err.println("Directory "+folderPath+" could not be created !!!!! ");	
			backupFailed=true;
		}else{
			if(folderFile.isDirectory()){
				for(File logFile:logFiles){
					String newPath=folderPath+File.separator+logFile.getName();
					
					boolean ok=false;
					try{
						// renameTo reports failure as false, which marks the backup failed but
						// does not stop the loop from moving the remaining files.
						ok=logFile.renameTo(new File(newPath));
						System.out.println("Log file "+logFile.getAbsolutePath()+" MOVED to "+newPath);
					}catch(Exception th){th.printStackTrace();}
					
					if(!ok){
						backupFailed=true;
						System.err.println("Log file "+logFile.getAbsolutePath()+" could not be moved to "+newPath);	
					}
				}
			}else{
				System.err.println("Directory "+folderPath+" is not a directory !!!!! ");
				backupFailed=true;
			}
		}
		return !backupFailed;
	}

	/**
	 * Startup order matters here. Configs are loaded and defaulted, the mode is decided, EcrLogic
	 * is built and given its callbacks, and only then does the resident daemon start or the single
	 * command file get processed. A single-file run ends in systemExit, while a resident run
	 * returns and leaves the frame and daemon running.
	 */
	public static final void main(String args[]) {

		FileUtils.deleteFile("lib/memshare_export.jar");
		final Object syncMonitor=new Object();
		// One-element array so the anonymous bonFinished listener can set the flag that the main
		// thread waits on under syncMonitor.
		final boolean[] bonDone=new boolean[1];
		
		FileUtils.buildTempDir();
		
		// Output goes to startup.log until the old logs are backed up. After that the logger is
		// switched to ecr_gui.log.
		Logger.grabOutput=true;
		Logger.getInstance(Logger.DEBUGVERBOSE, "startup.log");
		
		Properties configs = new Properties();
		// A missing or unreadable config file leaves configs empty. The defaults below then fill
		// in every key except ECR_TYPE, which has to be chosen.
		try (FileInputStream configIn = new FileInputStream(configFile)) {
			configs.load(configIn);
		} catch (IOException e) {}
		
		
		boolean singleFile=false;
		boolean resident = false;

		
		String forcedSingleFileCmd=null;
		String forcedSingleFileAnswer=null;
		
		// First argument is the command file, which may contain "*" wildcards resolved further
		// down; the second, optional, is the answer file. Any argument forces single-file mode.
		if(args.length>0){
			singleFile=true;
			forcedSingleFileCmd=args[0];
			if(args.length>1)forcedSingleFileAnswer=args[1];
		}
		
		
		
		File pidlock = null;

		// The returned lock file, when non-null, is removed on JVM exit so the next start does not
		// see a stale lock.
		pidlock = PidFileUtil.checkForRunningInstances("fiscalwirepid", false, false);

		if (pidlock != null) {
			pidlock.deleteOnExit();
		}
		
		{
			// Backup runs before the switch to ecr_gui.log, so the new log file is never among the
			// files moved.
			backupLogs("logs");
			Logger.getInstance(Logger.DEBUGVERBOSE, "ecr_gui.log");
		}
		
		{
			// With no model configured, the user picks one. The choice is stored and the program
			// exits either way, so the next start reads a complete config.
			String ecrTypeStr=configs.getProperty(ECR_GUI_CONFIGS.ECR_TYPE.toString());
			if(ecrTypeStr==null){
				Vector<EcrType> vec=new Vector<EcrType>();
				for(EcrType e:EcrType.values()){vec.add(e);}
				EcrType tip=(EcrType)DialogUtils.getItemChooserDialog(vec, 5,false);
				if(tip!=null){
					configs.setProperty(ECR_GUI_CONFIGS.ECR_TYPE.toString(), tip.toString());
					DialogUtils.okDialog(GuiUtils.currentFrame, "Programul se va inchide, trebuie repornit manual", LangRoAll.atentie);
					try {
						configs.store(new FileWriter(configFile), "");
					} catch (IOException e) {Logger.logException("EcrMainGui", e);;}
				}else{
					DialogUtils.errorDialog(GuiUtils.currentFrame, "NU Ati ales modelul de casa de marcat. Programul se va inchide, trebuie repornit manual", LangRoAll.atentie);
				}
				UtilsNoarch.systemExit();
			}
		}
		
	
		
		EcrType ecrType = EcrType.valueOf(configs.getProperty(ECR_GUI_CONFIGS.ECR_TYPE.toString()));
		
		String port = null;
		// Speed defaults to the model's preferred speed, e.g. "9600" if getPreferredSpeed()
		// returns 9600.
		String ecrSpeed = configs.getProperty(ECR_GUI_CONFIGS.ecrSpeed.toString(), ecrType.getPreferredSpeed()+ "");

		String osname = System.getProperty("os.name");
		
		String osnameLower = osname.toLowerCase();
		
		System.out.println("osname : "+osnameLower);
		
		String serialType = configs.getProperty(ECR_GUI_CONFIGS.SERIAL_TYPE.toString());
		// Without a configured serial library, Windows uses the model's preferred Windows library
		// and every other OS uses PureJava.
		if (serialType==null) {
			if (osnameLower.contains("windows"))
				serialType = ecrType.getPreferedSerialLibraryTypeWindows().toString();
			else
				serialType=SerialLibraryType.PureJava.toString();
		}
		
		// The port default depends on the OS name. An OS matching none of the three cases leaves
		// port null unless configured.
		if (osnameLower.contains("windows"))
			port = configs.getProperty(ECR_GUI_CONFIGS.ecrPort.toString(), "COM1");
		else if (osnameLower.contains("linux"))
			port = configs.getProperty(ECR_GUI_CONFIGS.ecrPort.toString(), "/dev/ttyS0");
		else if (osnameLower.contains("mac"))
			port = configs.getProperty(ECR_GUI_CONFIGS.ecrPort.toString(), "/dev/tt\u200c\u200by.usbserial-xxxx");


		// The three command-file defaults: a "bonuri" folder beside the working directory, an
		// empty charset, and extensions ".inp,.bon".
		final String nativeDirStr=configs.getProperty(ECR_GUI_CONFIGS.NATIVE_DIR.toString(), FileUtils.getCurrentDirAsFile().getAbsolutePath()+File.separator+"bonuri");
		final String nativeCharset=configs.getProperty(ECR_GUI_CONFIGS.NATIVE_CHARSET.toString(), "");
		final String nativeExtensions=configs.getProperty(ECR_GUI_CONFIGS.NATIVE_EXTENSIONS.toString(), ".inp,.bon");

		
		// First run: hash a built-in default password so verificaParolaConfigurare always has a
		// stored hash to compare against.
		String hashedPassword=configs.getProperty(ECR_GUI_CONFIGS.hashedPassword.toString());
		if(hashedPassword==null){
			String defaultPass="contoso";
			hashedPassword=encodePassword(defaultPass);
			configs.put(ECR_GUI_CONFIGS.hashedPassword.toString(), hashedPassword);
		}
		
		// Writes the effective values back into configs. The settings panels show them, and a
		// later save persists them even if they were only defaults.
		configs.put(ECR_GUI_CONFIGS.ECR_TYPE.toString(), configs.getProperty(ECR_GUI_CONFIGS.ECR_TYPE.toString()));
		configs.put(ECR_GUI_CONFIGS.ecrPort.toString(), port);
		configs.put(ECR_GUI_CONFIGS.ecrSpeed.toString(), ecrSpeed);
		configs.put(ECR_GUI_CONFIGS.SERIAL_TYPE.toString(), serialType);
		
		configs.put(ECR_GUI_CONFIGS.NATIVE_DIR.toString(), nativeDirStr);
		configs.put(ECR_GUI_CONFIGS.NATIVE_CHARSET.toString(), nativeCharset);
		
		configs.put(ECR_GUI_CONFIGS.NATIVE_EXTENSIONS.toString(), nativeExtensions);
		
		configs.put(ECR_GUI_CONFIGS.ECR_MAX_DPT.toString(), ecrType.getMaxDepartments()+"");
		
		// Price type defaults to PRICE_DENOMINATED. The enum then supplies three digit counts,
		// stored under plain string keys for the driver to read.
		final String pricetype=configs.getProperty(ECR_GUI_CONFIGS.PRICE_TYPE.toString(),EcrPriceType.PRICE_DENOMINATED.name());

		EcrPriceType priceType=EcrPriceType.valueOf(pricetype);
		
		configs.put("priceForcedDigits", priceType.getPriceForcedDigits()+"");
		configs.put("paymentForcedDigits", priceType.getPaymentForcedDigits()+"");
		configs.put("incarcaForcedDigits", priceType.getIncarcaForcedDigits()+"");
		configs.put(ECR_GUI_CONFIGS.PRICE_TYPE.toString(), priceType.name());
		
		
		// Each remaining setting follows the same read-default-then-put pattern, so every key
		// exists in configs before the driver and the frame read it.
		final String forcedSingleFileCmdDef=configs.getProperty(ECR_GUI_CONFIGS.SINGLEMODE_CMDFILE.toString(), "");
		configs.put(ECR_GUI_CONFIGS.SINGLEMODE_CMDFILE.toString(), forcedSingleFileCmdDef);
		final String forcedSingleFileAnswerDef=configs.getProperty(ECR_GUI_CONFIGS.SINGLEMODE_ANSWERFILE.toString(), "");
		configs.put(ECR_GUI_CONFIGS.SINGLEMODE_ANSWERFILE.toString(), forcedSingleFileAnswerDef);

		final String dirRaspuns=configs.getProperty(ECR_GUI_CONFIGS.RESIDENTMODE_ANSWERDIR.toString(), FileUtils.getCurrentDirAsFile().getAbsolutePath()+File.separator+"raspuns");
		configs.put(ECR_GUI_CONFIGS.RESIDENTMODE_ANSWERDIR.toString(), dirRaspuns);
		
		// Answer-file name template. %%file%%, %%date%% and %%time%% are replaced per answer,
		// using dateFormat and timeFormat below.
		final String filenameRaspuns=configs.getProperty(ECR_GUI_CONFIGS.RESIDENTMODE_ANSWERFILE.toString(), "%%file%%__%%date%%__%%time%%.txt");
		configs.put(ECR_GUI_CONFIGS.RESIDENTMODE_ANSWERFILE.toString(), filenameRaspuns);

		final String nativeDirMove=configs.getProperty(ECR_GUI_CONFIGS.NATIVE_DIR_MOVE.toString(), FileUtils.getCurrentDirAsFile().getAbsolutePath()+File.separator+"executate");
		configs.put(ECR_GUI_CONFIGS.NATIVE_DIR_MOVE.toString(), nativeDirMove);

		final String timeFormat=configs.getProperty(ECR_GUI_CONFIGS.ANSWERFILE_TIMEFORMAT.toString(), "HH-mm-ss");
		configs.put(ECR_GUI_CONFIGS.ANSWERFILE_TIMEFORMAT.toString(), timeFormat);
		final String dateFormat=configs.getProperty(ECR_GUI_CONFIGS.ANSWERFILE_DATEFORMAT.toString(), "yyyy-MM-dd");
		configs.put(ECR_GUI_CONFIGS.ANSWERFILE_DATEFORMAT.toString(), dateFormat);

		final String nrLogic=configs.getProperty(ECR_GUI_CONFIGS.nrLogic.toString(), "1");
		configs.put(ECR_GUI_CONFIGS.nrLogic.toString(), nrLogic);
		
		final String paymentRemapping=configs.getProperty(ECR_GUI_CONFIGS.paymentRemapping.toString(), "").trim();
		configs.put(ECR_GUI_CONFIGS.paymentRemapping.toString(), paymentRemapping);
		
		// Parsed as a long, so a non-numeric value here throws at startup. It is passed to
		// startDirDaemon in resident mode.
		final long fileAgeMillis=Long.parseLong(configs.getProperty(ECR_GUI_CONFIGS.fileAgeMillis.toString(),"200").trim());
		configs.put(ECR_GUI_CONFIGS.fileAgeMillis.toString(), fileAgeMillis+"");

		final String startMinimized=configs.getProperty(ECR_GUI_CONFIGS.startMinimized.toString(),"false").trim();
		configs.put(ECR_GUI_CONFIGS.startMinimized.toString(), startMinimized+"");
		
		final String reducereNewStyle=configs.getProperty(ECR_GUI_CONFIGS.reducereNewStyle.toString(),"true").trim();
		configs.put(ECR_GUI_CONFIGS.reducereNewStyle.toString(), reducereNewStyle+"");


		// The filled configs are registered in EcrFactory.launcherProperties under the driver
		// class name. That happens before EcrLogic.getInstance receives the same class name
		// through "-ecrType".
		String driverClass = ecrType.getDriverClass();
		
		EcrFactory.launcherProperties.put(driverClass, configs);
		
		String[] toNewArgs = new String[] { "-ecrType", driverClass };
		EcrLogic ecrLogic = EcrLogic.getInstance(toNewArgs,true,null);
		
		ecrLogic.setReducereNewStyle(Boolean.parseBoolean(reducereNewStyle));
		
		{
			
			// Parses "1=3, 2=4" into {1→3, 2→4}. Pairs without "=" or with a non-integer side are
			// skipped, and a repeated key keeps its last value. An empty string gives an empty
			// map.
			Map<Integer,Integer> newPaymentMap=new Hashtable<>();
			
			if( Validators.correctString(paymentRemapping) ){
				Vector<String> vec = UtilsNoarch.splitString(paymentRemapping, ',');
				for(String value:vec){
					value=value.trim();
					Vector<String> pair=UtilsNoarch.splitString(value, '=');
					if (pair.size()>1){
						String key=pair.get(0).trim();
						String val=pair.get(1).trim();
						if(Validators.correctInteger(key) && Validators.correctInteger(val)){
							int k=Integer.parseInt(key);
							int v=Integer.parseInt(val);
							newPaymentMap.put(k,v);
						}
					}
				}
			}
			
			ecrLogic.setPaymentRemappingMap(newPaymentMap);
		}
		
		
		// Resident mode is on when not in single-file mode and a command directory is configured.
		// The directory is created if needed, and if it still is not a directory the program
		// exits.
		File nativeDir = null;
		if(!singleFile){
			if( Validators.correctString(nativeDirStr)){
				nativeDir = new File(nativeDirStr);
				nativeDir.mkdirs();
				
				if( !nativeDir.exists() || !nativeDir.isDirectory() ){
					DialogUtils.errorDialog(GuiUtils.currentFrame, "Directorul "+nativeDir+" Nu exista sau este fisier. Programul se va inchide . Corectati si reporniti !!", LangRoAll.nuPotContinua);
					UtilsNoarch.systemExit();
				}
			
				resident=true;
			}else{
				resident=false;
			}
		
		}
		
		File moveDirFile=null;
		File residentDirFile=null;
		
		// In resident mode the move directory and the answer directory are created. Either one
		// failing ends the program; an empty setting leaves its File null.
		if(resident){
			if( Validators.correctString(nativeDirMove) ){
				moveDirFile = new File(nativeDirMove);
				moveDirFile.mkdirs();
			
				if( !moveDirFile.exists() || !moveDirFile.isDirectory() ){
					DialogUtils.errorDialog(GuiUtils.currentFrame, "Directorul "+nativeDirMove+" Nu exista sau este fisier. Programul se va inchide . Corectati si reporniti !!", LangRoAll.nuPotContinua);
					UtilsNoarch.systemExit();
				}
			}
			
			if( Validators.correctString(dirRaspuns)){
				residentDirFile = new File(dirRaspuns);
				residentDirFile.mkdirs();
				
				if( !residentDirFile.exists() || !residentDirFile.isDirectory() ){
					DialogUtils.errorDialog(GuiUtils.currentFrame, "Directorul "+dirRaspuns+" Nu exista sau este fisier. Programul se va inchide . Corectati si reporniti !!", LangRoAll.nuPotContinua);
					UtilsNoarch.systemExit();
				}
			}
			
		}
		
		// With no command-line file, a configured default command file turns on single-file mode.
		// If neither that nor resident mode is set, the user is warned but startup continues.
		if(!singleFile){
		if( Validators.correctString(forcedSingleFileCmdDef)){
			singleFile=true;
			forcedSingleFileCmd=forcedSingleFileCmdDef;
		}else{
			
			if(!resident){
				DialogUtils.errorDialog(GuiUtils.currentFrame, "Configurare eronata : Fisier de comanda implicit SAU Mod rezident neconfigurat !! . Corectati ! ", LangRoAll.atentie );
			}
		}
		}
		
		// Single-file mode needs an answer path: the command-line one first, then the configured
		// one. With neither, single-file mode is turned off again.
		if(singleFile){
			if(!Validators.correctString(forcedSingleFileAnswer)){
				if(Validators.correctString(forcedSingleFileAnswerDef)){
					forcedSingleFileAnswer=forcedSingleFileAnswerDef;
				}else{
					DialogUtils.errorDialog(GuiUtils.currentFrame, "Configurare eronata : Fisier de raspuns implicit . Corectati ! ", LangRoAll.atentie );
					singleFile=false;
				}
			}
				
		}

		

		
        Properties iProperties=UtilsNoarch.loadPropertiesFromClasspath("/build_ecr.number", EcrMainGui.class);
		String version = iProperties.getProperty("build.number", "0");			

		
		Logger.logDebug(EcrMainGui.class, "App version : "+version);
		
		
		// Single-file mode wins over resident mode, so the daemon never starts when a command file
		// is being processed.
		if(singleFile){
			resident=false;
		}

		// The frame is built only after the mode is settled, since its border colours reflect
		// resident and singleFile.
		final EcrMainGui mainFrame = new EcrMainGui(configs, version, singleFile, resident);
		
		mainFrame.setTitle("FiscalWire by Contoso - nici o licenta incarcata");
		
		// Driver messages are shown in the log as INFO. appendLog moves the work to the event
		// thread when called from elsewhere.
		ecrLogic.setEcrUserFeedbackInterface(new EcrUserFeedbackInterface() {
			
			@Override
			public void showTextToUser(String text) {
				mainFrame.appendLog(text,LOG_IMPORTANCE.INFO );
			}
			
		});

		ecrLogic.setEcrType(ecrType);
		
		// Final copies captured by the anonymous callbacks below.
		final boolean singleFileFinal=singleFile;
		final String forcedSingleFile=forcedSingleFileAnswer;
		final boolean residentFinal=resident;
		final File residentDirFileFinal=residentDirFile;
		
		// The formats build the %%date%% and %%time%% parts of answer-file names. An invalid
		// pattern in configs throws here at startup.
		final SimpleDateFormat timeFormatFinal=new SimpleDateFormat(timeFormat);
		final SimpleDateFormat dateFormatFinal=new SimpleDateFormat(dateFormat);
		
		// Called with the validation result of each command file. It writes the formatted result
		// to the answer file for the active mode, then lists every error and warning in the log.
		ecrLogic.setResponseInterface(new BonValidatorResponseInterface() {

			@Override
			public void processErrors(Map<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>> errorsMap, String text1,
					String text2, String fileName, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> globalErrors) {
				
				String rezult = BonValidator.createFprintLikeOutput(errorsMap, text1, text2, globalErrors);
				System.out.println(rezult);
				
				boolean containsErrors=false;
				
				try{
				// Resident answers go to the answer directory with the template filled in. For
				// example "%%file%%__%%date%%__%%time%%.txt" with file "bon1" becomes
				// "bon1__<date>__<time>.txt". answerFilePath refuses a name that resolves outside
				// that directory.
				if(residentFinal){
					String dir = residentDirFileFinal.getAbsolutePath();
					String dirSep = dir+File.separator;
					
					String fileToWrite = filenameRaspuns;
					
					String timeSuff = timeFormatFinal.format(new Date());
					String dateSuff = dateFormatFinal.format(new Date());
					
					fileToWrite=fileToWrite.replace("%%file%%", fileName);
					fileToWrite=fileToWrite.replace("%%date%%", dateSuff);
					fileToWrite=fileToWrite.replace("%%time%%", timeSuff);
					
					FileUtils.writeTextToFile(answerFilePath(dir, fileToWrite), rezult);	
				}
				
				// Single-file mode writes the same text to the one answer file fixed at startup.
				if(singleFileFinal){
					FileUtils.writeTextToFile(forcedSingleFile, rezult);
				}
				}catch(IOException e){Logger.logException(this, e);}
				
				

				
				// Per-line results: each ERROR is logged red as "<line>: <type>" and marks the
				// receipt as having errors, each WARNING is logged orange, and other function
				// kinds are ignored.
				Iterator<Integer> iter=errorsMap.keySet().iterator();
				while(iter.hasNext()){
					Integer lineNumber = iter.next();
					
					Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> vec=errorsMap.get(lineNumber);
					if(vec.size()>0){
						Iterator<Map<ERROR_FUNCTION, ERROR_TYPE>> it=vec.iterator();
						while(it.hasNext()){
							Map<ERROR_FUNCTION, ERROR_TYPE> map=it.next();
							Iterator<ERROR_FUNCTION> it2=map.keySet().iterator();
							while(it2.hasNext()){
								ERROR_FUNCTION f=it2.next();
								switch (f) {
								case ERROR:mainFrame.appendLog(lineNumber+": "+map.get(f).toString(),LOG_IMPORTANCE.ERROR); containsErrors=true; break;
								case WARNING:mainFrame.appendLog(lineNumber+": "+map.get(f).toString(),LOG_IMPORTANCE.WARNING); break;
								default:
									break;
								}
							}
						}
						
					}
				}
				
				// Same handling for errors not tied to a line, logged without a line prefix.
				Iterator<Map<ERROR_FUNCTION, ERROR_TYPE>> it=globalErrors.iterator();
				while(it.hasNext()){
					Map<ERROR_FUNCTION, ERROR_TYPE> map=it.next();
					Iterator<ERROR_FUNCTION> it2=map.keySet().iterator();
					while(it2.hasNext()){
						ERROR_FUNCTION f=it2.next();
						switch (f) {
						case ERROR:mainFrame.appendLog(map.get(f).toString(),LOG_IMPORTANCE.ERROR);  containsErrors=true; break;
						case WARNING:mainFrame.appendLog(map.get(f).toString(),LOG_IMPORTANCE.WARNING); break;
						default:
							break;
						}
					}
				}
				// Any ERROR cancels the receipt. The frame is then restored and brought to the
				// front so the operator sees the log.
				if(containsErrors){
					mainFrame.appendLog("BON ANULAT: "+fileName+" ("+Formatters.DATE_TIME_AND_SECONDS_FORMAT.format(new Date())+")",LOG_IMPORTANCE.ERROR);
					mainFrame.appendLog("------ Contactati suportul tehnic AL PROGRAMULUI DE GESTIUNE-VANZARE ------- ", LOG_IMPORTANCE.ERROR);
					mainFrame.appendLog(".",LOG_IMPORTANCE.ERROR);
					mainFrame.setVisible(true);
		        	mainFrame.setExtendedState(JFrame.NORMAL);
		        	mainFrame.toFront();
				}
				
				
			}

		});
		
		// The register instance EcrLogic created for the chosen driver. The serial-number and
		// receipt-finished callbacks are attached to it.
		final AbstractCashRegister ecr = ecrLogic.getEcr();
		
		// Runs once the register reports its fiscal serial. The serial is passed to EcrLogic and
		// to the licence verifier, and the result either opens the licence request or applies the
		// licence to the frame.
		ecr.setEcrSerialNumberReadInterface(new EcrSerialNumberReadInterface() {
			
			@Override
			public void licenseBySerieFiscala(String serieFiscala) {
				String msg="CASA DETECTATA : "+serieFiscala+" ("+Formatters.DATE_TIME_AND_SECONDS_FORMAT.format(new Date())+")";
				Logger.logInfo(this, msg);
				
				mainFrame.appendLog(msg, LOG_IMPORTANCE.ERROR);
				
				
				EcrLogic.getInstance().setSerieFiscala(serieFiscala);
				
				// A non-empty error list is logged and shown as one bulleted dialog. The code
				// below then still checks the licensed app and expiry.
				Vector<String> errors = EcrLicenseVerifier.getInstance().setSerieFiscalaCasaAndLicenseJson(serieFiscala);
				if (errors != null && errors.size() > 0) {

					for (String error : errors) {
						Logger.logError(EcrMainGui.class.getName(), error);
					}

					DialogUtils.bulletedErrorDialog(mainFrame, errors,"Erori de licentiere");

				}
				
				APP_TYPE licensedApp = EcrLicenseVerifier.getInstance().getLicensedApp();
				boolean expired = EcrLicenseVerifier.getInstance().isExpired();
				

				// No licensed app or an expired licence opens the request dialog through
				// cerereLicenta, which moves the click onto the event thread.
				if(licensedApp==null || expired){
					Logger.logInfo(this, "DIALOG CERERE LICENTA. LicensedApp : "+licensedApp+" Expired : "+expired );
					mainFrame.cerereLicenta();
				}else{
				
					String title="FiscalWire by Contoso[.ro] - Licenta "+licensedApp.toString();
				
					Logger.logInfo(this, title);
				
					mainFrame.setTitle(title);
				
					
					final JLabel expiraLaLine1=mainFrame.expiraLaLine1;
					final JLabel expiraLaLine2=mainFrame.expiraLaLine2;
					
					expiraLaLine1.setForeground(Color.RED);
					expiraLaLine2.setForeground(Color.RED);
					
					// With hideExpirationDate licensed, both labels are blanked. Otherwise they
					// show the free-use notice and the expiry date.
					if(EcrLicenseVerifier.getInstance().isFunctionLicensed(FUNCTION.hideExpirationDate)){
						expiraLaLine1.setText("");
						expiraLaLine2.setText("");
					}else{
						expiraLaLine1.setText("Folositi o aplicatie gratuita pana la data");
						expiraLaLine2.setText(Formatters.DATE_FORMAT.format(EcrLicenseVerifier.getInstance().getExpireDate()));
					}
				
					// The correctBonEnabled licence decides whether
					// CORECTEAZA_BONURI_DACA_SE_POATE may stay selected. Without it, a saved
					// correcting mode is downgraded to REJECT_BONURI_ERONATE in configs and in the
					// combo box. With no saved mode, the licence alone picks the default.
					boolean commissionOn = EcrLicenseVerifier.getInstance().isFunctionLicensed(FUNCTION.correctBonEnabled);
					
					EcrPrevalidareType prev=null;
					String prevConf = configs.getProperty(ECR_GUI_CONFIGS.PREVALIDARE_TYPE.toString());
					if(Validators.correctString(prevConf)){
						prev=EcrPrevalidareType.valueOf(prevConf);
					}
					
					if(prev!=null){
						if(prev==EcrPrevalidareType.CORECTEAZA_BONURI_DACA_SE_POATE && !commissionOn){
							configs.setProperty(ECR_GUI_CONFIGS.PREVALIDARE_TYPE.toString(), EcrPrevalidareType.REJECT_BONURI_ERONATE.name());
							mainFrame.tipuriPrevalidare.setSelectedItem(EcrPrevalidareType.REJECT_BONURI_ERONATE);
						}else{
							mainFrame.tipuriPrevalidare.setSelectedItem(prev);
						}
					}else{
						if(commissionOn){
							configs.setProperty(ECR_GUI_CONFIGS.PREVALIDARE_TYPE.toString(), EcrPrevalidareType.CORECTEAZA_BONURI_DACA_SE_POATE.name());
							mainFrame.tipuriPrevalidare.setSelectedItem(EcrPrevalidareType.CORECTEAZA_BONURI_DACA_SE_POATE);
						}else{
							configs.setProperty(ECR_GUI_CONFIGS.PREVALIDARE_TYPE.toString(), EcrPrevalidareType.REJECT_BONURI_ERONATE.name());
							mainFrame.tipuriPrevalidare.setSelectedItem(EcrPrevalidareType.REJECT_BONURI_ERONATE);
						}
					}
				
					
				}
				
				
			}
		});
		
		final Object finalMonitor=syncMonitor;
		
		// Called when a receipt is finished. Writes a ".nrb" status file for the active mode and,
		// in single-file mode with printBonUnic, wakes the main thread waiting for completion.
		ecr.addListener(new EcrFeedbackInterface() {
			
			@Override
			public void bonFinished(int idBon, int nrBon, int numarZ,
					int total, MP55Impl.CASA_EXPLAIN_MESSAGES mesaj,String uniqueId, boolean printBonUnic) {
				
				String bonNrText="";
				// The receipt number is reported only when raportareNrBonFiscalEnabled is
				// licensed. Otherwise the NR field carries the upgrade message instead of a
				// number.
				boolean bonNrEnabled=EcrLicenseVerifier.getInstance().isFunctionLicensed(FUNCTION.raportareNrBonFiscalEnabled);
				if(bonNrEnabled){
					bonNrText=nrBon+"";
				}else{
					bonNrText="Nu aveti acces la aceasta functie. Achizitionati un pachet superior";
				}
				
				// Result line such as "OK;Z=12|NR=345|UNIQUE_ID=abc|<timestamp>" for numarZ 12,
				// nrBon 345 and uniqueId "abc".
				String feedbackStr="OK;Z="+numarZ+"|NR="+bonNrText+
						"|UNIQUE_ID="+uniqueId;
				feedbackStr=feedbackStr+"|"+Formatters.DATE_TIME_SECONDS_MILLIS_FORMAT.format(new Date());

				if (residentFinal){
					try{
						String fileToWrite = filenameRaspuns;
						
						String dateSuff = dateFormatFinal.format(new Date());
						String timeSuff = timeFormatFinal.format(new Date());
						
						// The template is filled with uniqueId rather than the command file name.
						fileToWrite=fileToWrite.replace("%%file%%", uniqueId);
						fileToWrite=fileToWrite.replace("%%date%%", dateSuff);
						fileToWrite=fileToWrite.replace("%%time%%", timeSuff);
						
						// Everything after the last dot is replaced, so "abc__<date>__<time>.txt"
						// becomes "abc__<date>__<time>.nrb". The default date and time patterns
						// contain no dots, so the last dot is the one before the extension.
						fileToWrite=fileToWrite.substring(0,fileToWrite.lastIndexOf("."))+".nrb";
						
						String dir = residentDirFileFinal.getAbsolutePath();
						String dirSep = dir+File.separator;
						
						FileUtils.writeTextToFile(answerFilePath(dir, fileToWrite), feedbackStr);
					}catch(IOException e){Logger.logException(EcrMain.class.getName(), e);}
				}
				
				// Single-file mode writes the status beside the configured answer file, e.g.
				// "out.txt" becomes "out.nrb".
				if (singleFileFinal){
					String fileToWrite = forcedSingleFile;
					fileToWrite=fileToWrite.substring(0,fileToWrite.lastIndexOf("."))+".nrb";
					try{
						FileUtils.writeTextToFile(fileToWrite, feedbackStr);
					}catch(IOException e){Logger.logException(this, e);}
				}
				
				// Sets the flag before notify while holding the monitor. The waiting loop checks
				// the flag first, so a notify sent before the main thread starts waiting is not
				// lost.
				if( printBonUnic && singleFileFinal){
					synchronized (finalMonitor) {
						bonDone[0]=true;
						finalMonitor.notify();
					}
					
					return;
				}
				
			}

		});
		
		
		// Resident mode hands the directories, charset, extensions and the minimum file age to the
		// EcrLogic daemon. main then returns and the program keeps running on the UI and daemon
		// threads.
		if(resident){
			ecrLogic.startDirDaemon(nativeDir, ecr, nativeCharset, nativeExtensions, moveDirFile, fileAgeMillis);
		}

		
		// Single-file mode resolves the command file, waits for a licence, processes the file,
		// waits for completion and exits.
		if(singleFile){
			final Vector<String> matchingFiles=new Vector<String>();
			File forcedCmdFileIn=new File(forcedSingleFileCmd);
			
			// A bare file name has no parent, so it is looked up in the working directory.
			File parent=forcedCmdFileIn.getParentFile();
			if(parent==null) parent=FileUtils.getCurrentDirAsFile();
			String fileName=forcedCmdFileIn.getName();
			// Turns the name into a regex: dots are escaped first, then "*" becomes ".*". For
			// example "bon*.inp" becomes "bon.*\.inp", matched case-insensitively against the
			// whole name. Reversing the two replacements would escape the dot inside ".*".
			fileName=fileName.replace(".", "\\.");
			fileName=fileName.replace("*", ".*");
			final Pattern pattern=Pattern.compile(fileName, Pattern.CASE_INSENSITIVE);
			// the filter collects the matching names
			parent.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File arg0, String fName) {
					Matcher m=pattern.matcher(fName);
					if(m.matches()){
						matchingFiles.add(fName);
						return true;
					}
					return false;
				}

			});
			
			// Takes the first collected match. Without a match the path is the parent directory
			// itself, which fails the isFile check below.
			String actualFileName=parent.getAbsolutePath()+File.separator+((matchingFiles.size()>0)?matchingFiles.get(0):"");
			File actualFile=new File(actualFileName);
			
			if(!actualFile.exists() || !actualFile.isFile()){
				DialogUtils.errorDialog(GuiUtils.currentFrame, "Configurare eronata : Fisier de comanda implicit lipsa !! . Remediaza si apoi restart driver ! ", LangRoAll.atentie );
				return;
			}

			// Polls every 100 ms for up to 20 s for the licensed app that the fiscal-serial
			// callback determines. If none appears, the program reports the connection failure and
			// exits.
			long giveUpTime=System.currentTimeMillis()+20000;
			while(true){
				APP_TYPE appT = EcrLicenseVerifier.getInstance().getLicensedApp();
				
				if(appT!=null){
					break;
				}
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}
				
				if(System.currentTimeMillis()>giveUpTime) {
					break;
				}
				
			}

			if(EcrLicenseVerifier.getInstance().getLicensedApp()==null){
				DialogUtils.errorDialog(GuiUtils.currentFrame, "Conexiunea la casa nu s-a putut efectua. Remediaza si apoi restart driver ! ", LangRoAll.atentie );
				UtilsNoarch.systemExit();
				return;
			}

			
			// After this call the thread waits up to 20 s for bonFinished to set bonDone[0]. The
			// loop re-waits for the time left after early wake-ups. Time running out, or the flag
			// never being set because printBonUnic is false, still ends in the exit below.
			ecrLogic.processSigleNativeFile(ecr, actualFile, nativeCharset, null, false);

			synchronized (syncMonitor) {
				long waitEnd=System.currentTimeMillis()+20000;
				try {
					while(!bonDone[0]){
						long left=waitEnd-System.currentTimeMillis();
						if(left<=0) break;
						syncMonitor.wait(left);
					}
				} catch (InterruptedException e) {}
			}

			
			UtilsNoarch.systemExit();
		}
		
	}
	
	private static void writeErrorsToFile(File bon, String footerStr,
			String identifierStr, String dbIdStr,
			SimpleDateFormat timeFormatFinal2, SimpleDateFormat dateFormatFinal2) {
	}

	/**
	 * Resolves fileName inside dir after canonicalizing both, so ".." and links are resolved
	 * first. For example, dir "/x/raspuns" with "../a.txt" gives "/x/a.txt", which is not under
	 * the base and throws. An empty name resolving to dir itself also throws. Callers catch the
	 * IOException and only log it, so that answer is not written.
	 */
	private static String answerFilePath(String dir, String fileName) throws IOException {
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
			throw new IOException("Answer file " + fileName + " is outside directory " + base.getPath());
		}
		return target.getPath();
	}


	
	

	/**
	 * Communication group. Fields and combos are filled from configs, and tipPret is preselected
	 * here although it is placed in the Altele tab.
	 */
	private JPanel buildCommSettingsPanel() {
		JPanel commSettingsPanel = new JPanel(new MigLayout());
		commSettingsPanel.add(new JLabel("Model casa marcat"));
		commSettingsPanel.add(tipuriEcr, "");	
		commSettingsPanel.add(new JLabel("Librarie seriala"));
		commSettingsPanel.add(tipLibrarieSeriala, "wrap");	
		commSettingsPanel.add(new JLabel("Port"));
		commSettingsPanel.add(portField, "");	
		commSettingsPanel.add(new JLabel("Viteza"));
		commSettingsPanel.add(speedField, "wrap");
		
		portField.setText(configs.getProperty(ECR_GUI_CONFIGS.ecrPort.toString()));
		speedField.setText(configs.getProperty(ECR_GUI_CONFIGS.ecrSpeed.toString()));
		
		EcrType type = EcrType.valueOf(configs.getProperty(ECR_GUI_CONFIGS.ECR_TYPE.toString()));
		tipuriEcr.setSelectedItem(type);

		SerialLibraryType typeSer = SerialLibraryType.valueOf(configs.getProperty(ECR_GUI_CONFIGS.SERIAL_TYPE.toString()));
		tipLibrarieSeriala.setSelectedItem(typeSer);
		
		EcrPriceType priceType = EcrPriceType.valueOf(configs.getProperty(ECR_GUI_CONFIGS.PRICE_TYPE.toString()));
		tipPret.setSelectedItem(priceType);
		
		commSettingsPanel.setBorder(new TitledBorder("Comunicatie"));
		
		
		return commSettingsPanel;		
	}
	
	/**
	 * Resident-mode group: command directory, extensions, move directory, answer directory,
	 * answer-file template and date/time formats. Each "Alege" button only replaces the text when
	 * a folder was chosen.
	 */
	private JPanel buildDirectorySettingsPanel() {
		
		JButton button;
		
		JPanel directorySettingsPanel=new JPanel(new MigLayout());
		
		{
			JPanel panel = directorySettingsPanel;

			
			panel.add(new JLabel("Director fisiere comanda"));
			panel.add(nativeDir, "growx, span 3");
			
			nativeDir.setText(configs.getProperty(ECR_GUI_CONFIGS.NATIVE_DIR.toString()));			

			button = new JButton("Alege");
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					String chooserFolder = FileDialog.getLoadDialogFolder(panel, "Alege directorul");
					if( Validators.correctString(chooserFolder)){
						nativeDir.setText(chooserFolder);
					}
				}
			});
			panel.add(button, "wrap");
			
			panel.add(new JLabel("Extensii fisiere"));
			panel.add(nativeExtension, "wrap");
			
			nativeExtension.setText(configs.getProperty(ECR_GUI_CONFIGS.NATIVE_EXTENSIONS.toString()));
			
			panel.add(new JLabel("Muta fisiere comanda"));
			panel.add(nativeDirMove, "growx, span 3");
			
			nativeDirMove.setText(configs.getProperty(ECR_GUI_CONFIGS.NATIVE_DIR_MOVE.toString()));			

			
			button = new JButton("Alege");
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					String chooserFolder = FileDialog.getLoadDialogFolder(panel, "Alege directorul pentru mutarea fisierelor de comanda");
					if( Validators.correctString(chooserFolder)){
						nativeDirMove.setText(chooserFolder);
					}
				}
			});
			panel.add(button, "wrap");
			
			
			panel.add(new JLabel("Director fisiere raspuns"));
			panel.add(dirRaspuns, "growx, span 3");
			
			dirRaspuns.setText(configs.getProperty(ECR_GUI_CONFIGS.RESIDENTMODE_ANSWERDIR.toString()));
			
			
			button = new JButton("Alege");
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					String chooserFolder = FileDialog.getLoadDialogFolder(panel, "Alege directorul pentru fisierele raspuns");
					if( Validators.correctString(chooserFolder)){
						dirRaspuns.setText(chooserFolder);
					}
				}
			});
			panel.add(button, "wrap");	
			
			
			
			panel.add(new JLabel("Nume fisier raspuns"));
			panel.add(filenameRaspuns, "growx, span 3, wrap");
			
			filenameRaspuns.setText(configs.getProperty(ECR_GUI_CONFIGS.RESIDENTMODE_ANSWERFILE.toString()));	
			
			panel.add(new JLabel("Format data"));
			panel.add(dateFormatRaspuns, "growx");
			
			dateFormatRaspuns.setText(configs.getProperty(ECR_GUI_CONFIGS.ANSWERFILE_DATEFORMAT.toString()));	
		
			panel.add(new JLabel("Format ora"));
			panel.add(timeFormatRaspuns, "growx");
			
			timeFormatRaspuns.setText(configs.getProperty(ECR_GUI_CONFIGS.ANSWERFILE_TIMEFORMAT.toString()));	
		
			
			// The title is red when this run is in resident mode and grey otherwise, so the active
			// mode stands out.
			TitledBorder resTitle = new TitledBorder("Mod rezident");
			if(resident)resTitle.setTitleColor(Color.RED);
			else resTitle.setTitleColor(Color.LIGHT_GRAY);
			panel.setBorder(resTitle);
		}
				
		return directorySettingsPanel;
	}
	

	/**
	 * Single-file group: default command file and default answer file, each with a file chooser
	 * limited to the listed extensions.
	 */
	private JPanel buildSingleFileSettingsPanel() {
		JButton button;
		
		JPanel singleFileSettingsPanel=new JPanel(new MigLayout());
		
		{
			JPanel panel = singleFileSettingsPanel;
			
			panel.add(new JLabel("Fisier de comanda implicit"));
			panel.add(singleFileCmdField, "growx, span 3");
			
			singleFileCmdField.setText(configs.getProperty(ECR_GUI_CONFIGS.SINGLEMODE_CMDFILE.toString()));	
					
			button = new JButton("Alege");
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					String chooserFile = FileDialog.getLoadDialogLocation(panel, "Alege fisierul de comanda implicit","inp,bon,txt");
					if( Validators.correctString(chooserFile)){
						singleFileCmdField.setText(chooserFile);
					}
				}
			});
			panel.add(button, "wrap");
			
			panel.add(new JLabel("Fisier de raspuns implicit"));
			panel.add(singleFileAnswerField, "growx, span 3");
			
			singleFileAnswerField.setText(configs.getProperty(ECR_GUI_CONFIGS.SINGLEMODE_ANSWERFILE.toString()));	

			
			button = new JButton("Alege");
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					String chooserFile = FileDialog.getLoadDialogLocation(panel, "Alege fisierul de raspuns implicit",
							"ans,err,txt,inp,bon");
					if( Validators.correctString(chooserFile)){
						singleFileAnswerField.setText(chooserFile);
					}
				}
			});
			panel.add(button, "wrap");
			
			// Red title when this run is in single-file mode, grey otherwise.
			TitledBorder nonResTitle = new TitledBorder("Mod nerezident");
			if(singleFile)nonResTitle.setTitleColor(Color.RED);	
			else nonResTitle.setTitleColor(Color.LIGHT_GRAY);
			panel.setBorder(nonResTitle);
			
		}
		
		return singleFileSettingsPanel;
	}

	

	/**
	 * Miscellaneous settings. The prevalidation combo shows the saved type only when one is set;
	 * otherwise the combo keeps its own initial selection.
	 */
	private JPanel buildOtherSettingsPanel() {
		JPanel othersSettingsPanel = new JPanel(new MigLayout());
		
		othersSettingsPanel.setBorder(new TitledBorder("Altele"));
		
		othersSettingsPanel.add(new JLabel("Prevalidare bonuri"));
		
		othersSettingsPanel.add(tipuriPrevalidare, "span 3, wrap, growx");
		// The licence callback may narrow it later; until then the saved type is shown, so a save
		// keeps it.
		String prevalidareConf = configs.getProperty(ECR_GUI_CONFIGS.PREVALIDARE_TYPE.toString());
		if (Validators.correctString(prevalidareConf)) {
			tipuriPrevalidare.setSelectedItem(EcrPrevalidareType.valueOf(prevalidareConf));
		}
		
		othersSettingsPanel.add(new JLabel("Tip Pret"));
		othersSettingsPanel.add(tipPret, "span 3, growx, wrap");
		
		
		othersSettingsPanel.add(new JLabel("Numar logic"));
		othersSettingsPanel.add(nrLogicText, "");
		
		nrLogicText.setText(configs.getProperty(ECR_GUI_CONFIGS.nrLogic.toString()));

		othersSettingsPanel.add(new JLabel("Charset fisiere"));
		othersSettingsPanel.add(nativeCharset, "wrap");
		nativeCharset.setText(configs.getProperty(ECR_GUI_CONFIGS.NATIVE_CHARSET.toString()));
		
		othersSettingsPanel.add(new JLabel("Mapare tip plata"));
		othersSettingsPanel.add(mapareTipPlata, "span 3, growx, wrap");
		
		mapareTipPlata.setText(configs.getProperty(ECR_GUI_CONFIGS.paymentRemapping.toString()));
		
		return othersSettingsPanel;
	}

	
	
	/**
	 * Cash-back settings in three groups: general card and commission fields, the commission
	 * product, and the cash-release product. Every field is seeded through configDefault.
	 */
	private JPanel buildCashbackSettingsPanel(EcrType type) {
		JPanel cashbackSettingsPanel = new JPanel(new MigLayout());
		
		JPanel productPanel = new JPanel(new MigLayout());
		productPanel.add(new JLabel("Nume produs eliberare numerar (*)"));
		productPanel.add(cashbackProductName, "wrap");
		productPanel.add(new JLabel("Cod produs eliberare numerar"));
		productPanel.add(cashbackProductCode, "wrap");
		productPanel.add(new JLabel("Cod departament produs eliberare numerar"));
		productPanel.add(produsEliberareCodDepartament, "wrap");
		productPanel.add(new JLabel("Cod TVA produs eliberare numerar"));
		productPanel.add(cashbackVatCode, "wrap");
		productPanel.add(new JLabel("Cota TVA produs eliberare numerar"));
		productPanel.add(produsEliberareTvaCota, "wrap");
		productPanel.setBorder(new TitledBorder("Definire produs eliberare numerar"));
		
		cashbackProductName.setText(configDefault(ECR_GUI_CONFIGS.ELIBERARE_PRODUS_NUME, "Eliberare numerar"));
		cashbackProductCode.setText(configDefault(ECR_GUI_CONFIGS.ELIBERARE_PRODUS_COD, "-1"));
		produsEliberareCodDepartament.setText(configDefault(ECR_GUI_CONFIGS.ELIBERARE_PRODUS_CODDEPARTAMENT, "1"));
		cashbackVatCode.setText(configDefault(ECR_GUI_CONFIGS.ELIBERARE_TVA_COD, "A"));
		produsEliberareTvaCota.setText(configDefault(ECR_GUI_CONFIGS.ELIBERARE_TVA_COTA, "0.00"));

		
		JPanel productPanel2 = new JPanel(new MigLayout());
		productPanel2.add(new JLabel("Nume produs comision (*)"));
		productPanel2.add(commissionProductName, "wrap");
		productPanel2.add(new JLabel("Cod produs comision"));
		productPanel2.add(commissionProductCode, "wrap");
		productPanel2.add(new JLabel("Cod departament produs comision"));
		productPanel2.add(commissionDepartment, "wrap");
		productPanel2.add(new JLabel("Cod TVA produs comision"));
		productPanel2.add(commissionVatCode, "wrap");
		productPanel2.add(new JLabel("Cota TVA produs comision"));
		productPanel2.add(vatRate, "wrap");
		productPanel2.setBorder(new TitledBorder("Definire produs comision"));
		commissionProductName.setText(configDefault(ECR_GUI_CONFIGS.COMISION_PRODUS_NUME, "Comision"));
		commissionProductCode.setText(configDefault(ECR_GUI_CONFIGS.COMISION_PRODUS_COD, "-1"));
		commissionDepartment.setText(configDefault(ECR_GUI_CONFIGS.COMISION_PRODUS_CODDEPARTAMENT, "1"));
		commissionVatCode.setText(configDefault(ECR_GUI_CONFIGS.COMISION_TVA_COD, "A"));
		vatRate.setText(configDefault(ECR_GUI_CONFIGS.COMISION_TVA_COTA, "0.00"));
		
		JPanel generalPanel = new JPanel(new MigLayout());
		generalPanel.add(new JLabel("Tip Plata Card COD casa"));
		generalPanel.add(cardCode, "wrap");
		cardCode.setEditable(false);// cod casa nu se poate modifica
		generalPanel.add(new JLabel("Tip Plata Card NUME"));
		generalPanel.add(cardName, "wrap");
		generalPanel.add(new JLabel("Procent comision"));
		generalPanel.add(commissionPercent, "wrap");
		generalPanel.setBorder(new TitledBorder("General"));
		
		
		// Card payment code defaults to the code of the model's card payment type, turned into
		// text. The field is read-only, so the value only changes if configs already holds another
		// one.
		String cardCodStr= configDefault(ECR_GUI_CONFIGS.CARD_CODCASA, type.getTipPlataCardEnum().getCode()+"");
		cardCode.setText(cardCodStr);
		cardName.setText(configDefault(ECR_GUI_CONFIGS.CARD_NUME, "Card"));
		commissionPercent.setText(configDefault(ECR_GUI_CONFIGS.COMISION_PROCENT, "0"));

		
		cashbackSettingsPanel.add(generalPanel);
		
		cashbackSettingsPanel.add(productPanel2, "wrap");
		
		cashbackSettingsPanel.add(productPanel, "span, wrap");
		
		cashbackSettingsPanel.setBorder(new TitledBorder("Cash-back"));
		
		return cashbackSettingsPanel;
	}
	
	/**
	 * About panel. Static product lines, the reseller's contact details and free text, then the
	 * two expiry labels that the licence callback fills in later.
	 */
	private JPanel buildAboutPanel() {
		JPanel aboutPanel = new JPanel(new MigLayout());
		aboutPanel.setBorder(new TitledBorder("Despre"));

		JLabel label = new JLabel("FiscalWire - driver case de marcat Datecs");
		label.setForeground(Color.RED);
		aboutPanel.add(label, "wrap");
		label = new JLabel("Dezvoltat de Contoso [.ro] - versiunea "+ version);
		label.setForeground(Color.RED);
		aboutPanel.add(label, "wrap");
		
		

		JLabel label2 = new JLabel("Distribuit de "+resellerKey.getNumePartener());
		aboutPanel.add(label2, "wrap");
		
		label2= new JLabel("Website: "+resellerKey.getWww());
		aboutPanel.add(label2, "wrap");
		
		label2 = new JLabel("Tel: "+resellerKey.getTel());
		aboutPanel.add(label2, "wrap");
		
		label2 = new JLabel("Email: "+resellerKey.getEmail());
		aboutPanel.add(label2, "wrap");
		
		JTextArea textArea = new JTextArea();
		textArea.setText(resellerKey.getAltele());
		aboutPanel.add(textArea, "wrap");

		aboutPanel.add(expiraLaLine1, "span 2, wrap");
		aboutPanel.add(expiraLaLine2, "span 2, wrap");
		
		return aboutPanel;
	}

	/**
	 * Fiscal-code entry for the next receipt. It only takes effect when printCodFiscalEnabled is
	 * licensed.
	 */
	private JPanel buildCodFiscalPanel() {
		JPanel panel = new JPanel(new MigLayout());
		panel.add(new JLabel("Cod Fiscal - cu RO pt platitor TVA"));
		final JTextField codFiscalField = new JTextField(15);
		panel.add(codFiscalField, "wrap");
		JButton button = new JButton("Confirma");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				if(EcrLicenseVerifier.getInstance().isFunctionLicensed(FUNCTION.printCodFiscalEnabled)){
					String cui = codFiscalField.getText();
					if( Validators.correctString(cui)){
						// The text is passed with a "CUI " prefix, e.g. "RO123" becomes "CUI
						// RO123", and the field is cleared. Empty input does nothing.
						EcrLogic.getInstance().setNextBonCUI("CUI "+cui);
						codFiscalField.setText("");
						
						DialogUtils.okDialog(EcrMainGui.this.panel, "CUI-ul va fi folosit la urmatorul bon fiscal trimis catre driver", LangRoAll.succes);
					}
				}else{
					DialogUtils.errorDialog(EcrMainGui.this.panel, "Nu aveti acces la aceasta functie. Achizitionati un pachet superior", LangRoAll.nuPotContinua);
					codFiscalField.setText("");
					
				}
			}
		});
		panel.add(button);
		button = new JButton("Anuleaza");
		
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				codFiscalField.setText("");
			}
		});
		panel.add(button);
		panel.setBorder(new TitledBorder("Cod fiscal"));
		
		return panel;
	}

	/**
	 * Log panel. The text pane is read-only HTML, with a 200×150 minimum and preferred size inside
	 * a scroll pane that grows with the panel.
	 */
	private JPanel buildLogPanel() {
		JPanel logPanel = new JPanel(new MigLayout("", "grow", "grow"));

		
		area.setEditable(false);	
		area.setContentType("text/html");
		
		Dimension d = new Dimension(200, 150);
		area.setMinimumSize(d);
		area.setPreferredSize(d);
		logScrollPane = new JScrollPane(area);
		
		logPanel.add(logScrollPane, "grow, wrap");

		return logPanel;
	}
	
	/**
	 * Safe to call from any thread: off the event thread the same call is re-queued with
	 * invokeLater, so Swing is only touched on the event thread and messages keep their order.
	 */
	public void appendLog(final String str, final LOG_IMPORTANCE importance){
		if(!SwingUtilities.isEventDispatchThread()){
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					appendLog(str, importance);
				}
			});
			return;
		}
		
		
		
		String colorStr = "";
		
		// Wraps the message in a font tag by severity and ends it with a line break. INFO stays
		// uncoloured.
		switch (importance) {
		case ERROR: colorStr="<font color=\"red\">"+str+"</font><br>"; break;
		case WARNING: colorStr="<font color=\"orange\">"+str+"</font><br>"; break;
		case OK: colorStr="<font color=\"blue\">"+str+"</font><br>"; break;
		case INFO: colorStr=str+"<br>"; break;
		default:
			break;
		}
		
		// The whole document is replaced each time, so the cost grows with the log length until
		// resetLog clears it.
		areaText=areaText+colorStr;
		
		area.setText("<html>"+areaText+"</html>");
		
		// Selecting all and collapsing the selection to its end moves the caret to the end, which
		// scrolls the view to the newest line.
		area.selectAll();        
        int position = area.getSelectionEnd();
        area.select(position, position);
	}
	
	/**
	 * Empties the buffer and the view. Called after a Z report.
	 */
	private void resetLog(){
		areaText="";
		area.setText("<html>"+areaText+"</html>");
	}

	/**
	 * Cash in/out group. Both fields are read on one confirm, so one click can deposit and
	 * withdraw, each with its own confirmation.
	 */
	private JPanel buildDepuneScoatePanel() {
		JPanel jpanel2 = new JPanel(new MigLayout());
		final JTextField depune = new JTextField(10);
		final JTextField scoate = new JTextField(10);
		jpanel2.add(new JLabel("Depune bani in casa"));
		jpanel2.add(depune, "wrap");
		jpanel2.add(new JLabel("Scoate bani din casa"));
		jpanel2.add(scoate, "wrap");
		
		// Shared reset used after confirm and by the cancel button. It only clears the two fields.
		final Callable<?> resetButtonActionPerformed = new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				scoate.setText("");
				depune.setText("");
				return null;
			}
		};

		JButton button = new JButton("Confirma");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				
				// Requires incarcaCasaEnabled. A field that does not hold a valid number is
				// silently skipped.
				if(EcrLicenseVerifier.getInstance().isFunctionLicensed(FUNCTION.incarcaCasaEnabled)){
					if (Validators.correctDouble(depune.getText())) {
						double suma = Double.parseDouble(depune.getText());
						// Amounts are rounded to two decimals with roundDoubleUp before the
						// confirmation shows them.
						suma=FloatUtils.roundDoubleUp(suma, 2);
						if (DialogUtils.confirmDialog(panel, 
								"Introducem "+suma+" RON in casa",
								LangRoAll.confirmare)){
							EcrLogic.getInstance().getEcr().introduNumerar(suma);
						}
					}
					if (Validators.correctDouble(scoate.getText())) {
						double suma = Double.parseDouble(scoate.getText());
						suma=FloatUtils.roundDoubleUp(suma, 2);
						if (DialogUtils.confirmDialog(panel, 
								"Scoatem "+suma+" RON din casa",
								LangRoAll.confirmare)){
							// Withdrawals go through the same call with a negated amount, e.g. 50
							// becomes introduNumerar(-50.0).
							EcrLogic.getInstance().getEcr().introduNumerar(-suma);
						}
					}
					try {
						resetButtonActionPerformed.call();
					} catch (Exception e) {}
				}else{
					DialogUtils.errorDialog(panel, "Nu aveti acces la aceasta functie. Achizitionati un pachet superior", LangRoAll.nuPotContinua);
					
				}
				
			}
		});
		jpanel2.add(button);
		button = new JButton("Anuleaza");
		
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					resetButtonActionPerformed.call();
				} catch (Exception ex) {}
			}
		});
		jpanel2.add(button);
		jpanel2.setBorder(new TitledBorder("Operatiuni numerar casa"));
		
		return jpanel2;
	}

	
	/**
	 * Action buttons: X and Z reports, receipt copy, exit and help. The reports first check that
	 * the model supports them, then the licence.
	 */
	private JPanel buildActiuniPanel() {
		JPanel actiuniPanel = new JPanel(new MigLayout("", "[grow]", "[grow][]"));
		
		JButton button = new JButton("Raport X");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				EcrType type = EcrLogic.getInstance().getEcrType();
				
				if (type.isSupportsX()) {
					
					if(EcrLicenseVerifier.getInstance().isFunctionLicensed(FUNCTION.xzReportsEnabled)){
						EcrLogic.getInstance().getEcr().printX();
					}else{
						DialogUtils.errorDialog(panel, "Nu aveti acces la aceasta functie. Achizitionati un pachet superior", LangRoAll.nuPotContinua);
						
					}
					
				} else {
					DialogUtils.errorDialog(panel, "Functie nesuportata de acest model de casa de marcat", LangRoAll.nuPotContinua);
				}
				
			}
		});
		actiuniPanel.add(button, "grow");
		button = new JButton("Raport Z");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				EcrType type = EcrLogic.getInstance().getEcrType();
				
				if (type.isSupportsZ()) {
					
					if(EcrLicenseVerifier.getInstance().isFunctionLicensed(FUNCTION.xzReportsEnabled)){
						// The log is cleared after the Z call returns.
						EcrLogic.getInstance().getEcr().printZ();
						resetLog();
					}else{
						DialogUtils.errorDialog(panel, "Nu aveti acces la aceasta functie. Achizitionati un pachet superior", LangRoAll.nuPotContinua);
						        
					}
					
				} else {
					DialogUtils.errorDialog(panel, "Functie nesuportata de acest model de casa de marcat", LangRoAll.nuPotContinua);
				}		
			}
		});

		actiuniPanel.add(button, "grow, wrap");
		button = new JButton("Copie bon");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				EcrLogic.getInstance().getEcr().copieBon();
			}
		});
		actiuniPanel.add(button);
		button = new JButton("Inchide aplicatie");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				inchideApp();
			}
		});
		actiuniPanel.add(button, "wrap, growx");
		
		
		button = new JButton("Ajutor"); 
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
					String helpurl = "https://docs.google.com/document/d/HELP_DOCUMENT_ID";
				
				boolean opened=GuiUtils.openLinkInBrowser(helpurl);
				
				if(!opened){
					DialogUtils.errorDialog(GuiUtils.currentFrame, "Deschideti MANUAL linkul "+helpurl+" !!! ", LangRoAll.atentie);
					
				}
			}
		});
		actiuniPanel.add(button, "growx");
		
		actiuniPanel.setBorder(new TitledBorder("Actiuni"));
		return actiuniPanel;
	}
	
	/**
	 * Exit only after the user confirms, since receipts can no longer be printed once the driver
	 * stops.
	 */
	private void inchideApp() {
		if (DialogUtils.confirmDialog(panel, 
				"ATENTIE ! Driverul se va inchide . Nu va mai putea tipari bonuri la casa de marcat ! Sunteti sigur ",
				LangRoAll.confirmare)){

			UtilsNoarch.systemExit();
		}
	}
	
	/**
	 * Cash-back group. Typing updates a preview from cashbackCompute; confirm checks the licence
	 * and the range, then calls EcrLogic.cashback with configs.
	 */
	private JPanel buildCashBackPanel() {
		JPanel cashbackPanel = new JPanel(new MigLayout());
			
		final JLabel suma = new JLabel("");
		final JTextField amount = new JTextField(10);
		final JLabel plus = new JLabel("");
		final JLabel total = new JLabel("");
		new JCheckBox();
		
		final Callable<?> resetButtonActionPerformed = new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				amount.setText("");
				suma.setText("");
				plus.setText("");
				total.setText("");
				return null;
			}
		};
		cashbackPanel.add(new JLabel("SUMA"));
		cashbackPanel.add(amount, "wrap");
		// Runs after every key release. A valid number refreshes the three preview labels;
		// anything else shows an error, clears the group and returns focus to the amount field.
		amount.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				String inString = amount.getText();
				if (Validators.correctDouble(inString)) {
					double valoare = Double.parseDouble(inString);
					
					EcrLogic logic = EcrLogic.getInstance();
					// Preview labels take results[3] for "Comision %", results[1] for "Comision
					// calculat" and results[2] for "Total de plata client". Index 0 is not shown.
					double[] results = logic.cashbackCompute(valoare,configs);
					
					suma.setText("" + results[3]);
					plus.setText("" + results[1]);
					total.setText("" + results[2]);
				} else {
					DialogUtils.errorDialog(panel, "Introduceti un numar", LangRoAll.nuPotContinua);
					
					try {
						resetButtonActionPerformed.call();
					} catch (Exception e1) {}
					amount.requestFocus();
				}
				
				
			}
		});
		cashbackPanel.add(new JLabel("Comision %"));
		cashbackPanel.add(suma, "wrap");
		cashbackPanel.add(new JLabel("Comision calculat"));
		cashbackPanel.add(plus, "wrap");
		cashbackPanel.add(new JLabel("Total de plata client"));
		cashbackPanel.add(total, "wrap");

		JButton button = new JButton("Confirma");
		
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				// Without cashbackEnabled, nothing else runs.
				if(!EcrLicenseVerifier.getInstance().isFunctionLicensed(FUNCTION.cashbackEnabled)){
					DialogUtils.errorDialog(panel, "Nu aveti acces la aceasta functie. Achizitionati un pachet superior", LangRoAll.nuPotContinua);
						
					return;
				}
					
				double valoare=0;
				String inString=amount.getText();
				if (Validators.correctDouble(inString)){
					valoare=Double.parseDouble(inString);
				}
				
				// A number outside the accepted range is rejected, e.g. 250 or 0, as is any value
				// isValueGreaterThanZero rejects. The field is then cleared and focused again.
				if (Validators.correctDouble(inString) && (!Utils.isValueGreaterThanZero(valoare)||(valoare>200)) ){
					DialogUtils.errorDialog(panel, "Suma eronata ( 1-200 )", LangRoAll.nuPotContinua);
					
					try {
						resetButtonActionPerformed.call();
					} catch (Exception ex) {}
					
					amount.requestFocus();
					return;
				}
				

					
					
				// Text that is not a number ends with the same error and reset. A valid amount
				// continues to the cash-back call.
				if (!Validators.correctDouble(inString)) {
					DialogUtils.errorDialog(panel, "Introduceti un numar", LangRoAll.nuPotContinua);
					
					try {
						resetButtonActionPerformed.call();
					} catch (Exception ex) {}
					
					amount.requestFocus();
					
				} else {
					// The answer to "Doriti copie bon" is passed as printBonUnic. The fields are
					// cleared after the call.
					boolean printBonUnic=DialogUtils.confirmDialog(panel, 
							"Doriti copie bon",
							LangRoAll.confirmare);
				
					EcrLogic.getInstance().cashback(valoare, printBonUnic,configs);
					
					try {
						resetButtonActionPerformed.call();
					} catch (Exception ex) {}
				}
			}
		});
		cashbackPanel.add(button);
		
		button = new JButton("Anuleaza");
		
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					resetButtonActionPerformed.call();
				} catch (Exception ex) {}
			
			}
		});
		cashbackPanel.add(button);
		cashbackPanel.setBorder(new TitledBorder("Cash-Back"));
		
		return cashbackPanel;
	}
	

	/**
	 * Returns the bean parsed from license.json when the file has content and parses. Otherwise it
	 * returns a fresh bean with empty client fields, sequence 1, hardware id set to the register's
	 * fiscal serial, and an expiry 366 days from now.
	 */
	private LicenseBean getExistingLicenseBean() {
		LicenseBean prefillBean = null;

		String fileLicJsonStr=ExportUtils.readFile(new File("license.json"));
		if(Validators.correctString(fileLicJsonStr)){
			prefillBean = ExportUtils.getLicenseBeanFromJson(fileLicJsonStr);
		}
		
		if(prefillBean==null){
			prefillBean=ExportLicense.composeNewLicenseBean(new LicenseBeanInterface() {
				
				@Override
				public String getSocietate() {
					return "";
				}
				
				@Override
				public String getMobileNumber() {
					return "";
				}
				
				@Override
				public int getCurrentSequence() {
					return 1;
				}
				
				@Override
				public String getClientName() {
					return "";
				}

				@Override
				public Vector<String> getChosenModules() {
					return new Vector<String>();
				}
				
				@Override
				public String getChosenApp() {
					return "";
				}
				
				@Override
				public String getBrand() {
					return "";
				}
				
				@Override
				public String getEmailAddress() {
					return "";
				}
				
				// The hardware id is the fiscal serial the licence verifier holds, which
				// requestNewLicense later checks against the six-digit pattern.
				@Override
				public String getHDDId() {
					String serieFiscala = EcrLicenseVerifier.getInstance().getSerieFiscalaCasa(); 
					return serieFiscala;
				}
				
				@Override
				public String getMajorVersion() {
					return "2016";
				}
				
				@Override
				public Date getExpireDate() {
					return DateUtils.addDaysToDate(new Date(), 366);
				}
				
				@Override
				public String getDBId() {
					return "";
				}

				@Override
				public String getCui() {
					return "";
				}
			},new LicensingPcNameInterface() {
				
				// PC names are prefixed, e.g. "POS1" becomes "ecr_POS1". requestNewLicense passes
				// the same rule to the request panel.
				@Override
				public String getPCName(String pcName) {
					String newPcName="ecr_"+pcName;
					return newPcName;
				}
			});
		}
		return prefillBean;
	}
	
	/**
	 * Shows the request form in a dialog and reads its result once setVisible returns. A non-null
	 * result with a six-digit hardware id is submitted, and the program then exits.
	 */
	public void requestNewLicense(LicenseBean prefillBean){
		final EcrLicensePanel licenseRequestPanel = new EcrLicensePanel(prefillBean,
				"http://arhiva.contoso.example/fiscalwireapps.txt",
				"http://arhiva.contoso.example/fiscalwiremodules.txt",
				new LicensingPcNameInterface() {
					
					@Override
					public String getPCName(String pcName) {
						String newPcName="ecr_"+pcName;
						return newPcName;
					}
				});
		final JDialog dialog = DialogUtils.getJDialog(licenseRequestPanel, GuiUtils.currentFrame, "Cerere licenta", 1.2);
		licenseRequestPanel.setDialog(dialog);

		dialog.setVisible(true);
		if (licenseRequestPanel.getResultLicense() == null) {
			return; // the form was cancelled
		}
		
		// Hardware id from the first Licenta_App entry of the result's attributes, read as a list
		// of maps keyed by enum names.
		String hddId = (String)((Map)((List)licenseRequestPanel.getResultLicense().getAttributes().get(ExportEnums.LicenseMicrosheet.Licenta_App.name())).get(0)).get(ExportEnums.Licenta_App.hdd_id.name());
		
		// A bad id stops the request before anything is sent; "000000" is accepted.
		boolean match = checkPattern(PATTERN_HDDID, hddId);
		if(!match){
			DialogUtils.errorDialog(GuiUtils.currentFrame, "Identificatorul hardware trebuie sa fie de forma 123456 (000000 pt case nefiscalizate)", LangRoAll.nuPotContinua);
			return;
		}
		
		ExportLicenseInterface iface = new ExportLicenseInterface() {
			
			@Override
			public void showOkDialog(String title, String text) {
				DialogUtils.okDialog(GuiUtils.currentFrame, title, text);
			}
			
			@Override
			public void showErrorDialog(String title, String text) {
				DialogUtils.errorDialog(GuiUtils.currentFrame, title, text);
			}
			
			@Override
			public void checkGlobalConfigs() {
			}
			
			// A positive node id means the request was registered. The user then gets step-by-step
			// instructions including the request number and where to save license.json. Otherwise
			// a generic failure is shown.
			@Override
			public void registerLicenseRequest(ExportLicense.RequestType type, long nodeId) {
				
				if (nodeId > 0) {
					Logger.logDebug("EcrMainGui", "LicenseRequest node id : " + nodeId);
					
					Vector<String> strings = new Vector<String>();
					strings.add("Notati numarul cererii de licenta : \""+nodeId+"\"");
					strings.add("Daca ati cerut o licenta gratuita, veti primi fisierul pe mail in aproximativ 30 min, in timpul programului de lucru.");
					strings.add("Daca ati cerut o licenta platita, veti fi contactat in aproximativ 30 min, in timpul programului de lucru.");
					strings.add("Descarcati licenta primita pe email. Daca nu ati primit mail, verificati Spam");
					strings.add("Daca nu gasiti mailul nici in Spam, sunati la "+resellerKey.getTel()+" cu numarul cererii de licenta");
					strings.add("Salvati fisierul de licenta cu numele \"license.json\" in directorul \""+FileUtils.getCurrentDir()+"\"");
					strings.add("Reporniti programul");

					
					DialogUtils.bulletedErrorDialog(licenseRequestPanel, strings, LangRoAll.instructiuni);
				} else {
					DialogUtils.errorDialog(licenseRequestPanel, LangRoAll.operatieEsuata, LangRoAll.nuPotContinua);
				}
			}
			
			@Override
			public void openOnlineShopUrl(String paymentMethodUrl) {
				if(!GuiUtils.openLinkInBrowser(paymentMethodUrl)){
					DialogUtils.errorDialog(licenseRequestPanel, "Deschideti MANUAL linkul "+paymentMethodUrl+" !!! ", LangRoAll.atentie);
				}
			}
		};
		
		// The result is known non-null here because of the earlier return. The program exits after
		// the request call, and the new license.json is picked up on restart.
		LicenseBean license = licenseRequestPanel.getResultLicense();
		if(license!=null){
			ExportLicense.getInstance().requestNewLicense(license, iface, resellerKey);
			UtilsNoarch.systemExit();
		}
	}

	/**
	 * Queues a click on the "Cere licenta" button on the event thread, so callers on other
	 * threads, such as the fiscal-serial callback, run the same handler as a manual click.
	 */
	public void cerereLicenta(){
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				cereLicenta.doClick();
			}
		});
	}
	
	/**
	 * True only when the whole string matches the pattern, not just a part of it.
	 */
	private static boolean checkPattern(Pattern pattern, String val) {
		Matcher matcher = pattern.matcher(val);
		boolean matches = matcher.matches();
		if (matches) {
			return true;
		}
		return false;
	}

	
}
