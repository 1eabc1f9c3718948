/*
 * Builds a Swing form that requests a renewed license, prefilled from an existing LicenseBean, and
 * turns the submitted values into a new LicenseBean. The constructor reads the original's first
 * application entry, contact entries and common attributes. It loads license types and extra
 * modules from two URLs and lays out labelled fields with MigLayout. Pressing send checks the
 * fields in order and stops at the first problem with an error or confirmation dialog. It then
 * passes the values through a LicenseBeanInterface to ExportLicense.composeNewLicenseBean and
 * closes the dialog set through setDialog.
 */
package ro.ixsanix.ecr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import ro.ixsanix.utils.DateUtils;
import ro.ixsanix.utils.gui.MultiboxList;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.prinezo.licensing.noarch.ExportEnums;
import ro.prinezo.licensing.noarch.ExportLicense;
import ro.prinezo.licensing.noarch.LicenseBean;
import ro.prinezo.licensing.noarch.LicenseBeanInterface;
import ro.prinezo.licensing.noarch.LicenseTypeBean;
import ro.prinezo.licensing.noarch.LicensingPcNameInterface;
import ro.prinezo.utils.noarch.Formatters;
import ro.prinezo.utils.noarch.UtilsNoarch;

@SuppressWarnings("WeakerAccess")
public class EcrLicensePanel extends JPanel {

  JTextField bdID;
  JTextField clientName;
  JTextField brand;
  JTextField societate;
  JTextField cui;
  JTextField hddId;
  JTextField sequence;
  JTextField dataExpirare;
  JTextField mainVersion;
  JTextField emailAddress;
  JTextField mobileNumber;
  JComboBox<LicenseTypeBean> chosenApp;
  MultiboxList modulesMultichoiceCombo;
  JDialog       dialog;
  /**
   * Null until every check in the send handler passes; a cancel or a failed check leaves it unset.
   */
  LicenseBean   resultLicense;
  /**
   * Written back into mainVersion when that field is found empty on send.
   */
  public static final String defaultMainVersion = "2016";
  /**
   * Limit on the new expiry date, counted from the moment send is pressed: a later date is clamped
   * to today plus 380 days, but only after confirmation.
   */
  public static final int    maxLicenseDays    = 380;
  LicensingPcNameInterface pcNameInterface;

  /**
   * The original license must hold an application list and a contact list; if either is missing,
   * the lookups below throw.
   */
  public EcrLicensePanel(LicenseBean originalLicense, String appUrl, String moduleUrl, LicensingPcNameInterface pcNameInterface) {
    this.pcNameInterface = pcNameInterface;
    setLayout(new MigLayout());

    Map<String,List<Map<String,String>>> attributes = originalLicense.getAttributes();
    List<Map<String,String>> appList = attributes.get(ExportEnums.LicenseMicrosheet.Licenta_App.name());
    // Only the first application entry is used; an empty list throws here.
    Map<String,String> originalApp = appList.get(0);
    Map<String,String> commonAttributes = originalLicense.getCommonAttr();

    emailAddress = new JTextField(30);
    emailAddress.setEditable(true);
    add(new JLabel("Adresa email - aici veti primi licenta (*)"));
    add(emailAddress, "wrap, growx");

    mobileNumber = new JTextField(20);
    mobileNumber.setEditable(true);
    add(new JLabel("Telefon mobil - daca avem neclaritati (*)"));
    add(mobileNumber, "wrap, growx");

    List<Map<String,String>> contactList = attributes.get(ExportEnums.LicenseMicrosheet.DateContact.name());
    // An Email or Tel entry fills the matching field, and a later entry of the same type
    // overwrites an earlier one; an unknown type name makes valueOf throw.
    for (Map<String,String> d : contactList) {
      String type = d.get(ExportEnums.DateContact.tip.name());
      String value = d.get(ExportEnums.DateContact.valoare.name());
      ExportEnums.DateContact_Tip tip = ExportEnums.DateContact_Tip.valueOf(type);
      switch (tip) {
        case Email:
          emailAddress.setText(value);
          break;
        case Tel:
          mobileNumber.setText(value);
          break;
        default:
          break;
      }
    }
    // Captured after prefill, so a failed check on send restores the loaded value rather than an
    // empty one.
    final String initialMobile = mobileNumber.getText();
    final String initialEmail  = emailAddress.getText();

    clientName = new JTextField(20);
    clientName.setEditable(true);
    add(new JLabel("Client / Grup (*)"));
    add(clientName, "wrap, growx");
    final String    beanClientName   = originalLicense.getClientName();
    clientName.setText(beanClientName);

    bdID = new JTextField(20);
    bdID.setEditable(true);
    add(new JLabel("Locatie / Punct de lucru (*)"));
    add(bdID, "wrap, growx");
    final String    beanBdID   = originalLicense.getBdID();
    bdID.setText(beanBdID);

    brand = new JTextField(20);
    brand.setEditable(true);
    add(new JLabel("Brand (*)"));
    add(brand, "wrap, growx");
    final String brandValue = commonAttributes.get(ExportEnums.Licenta_Attr_Comune.brand.name());
    brand.setText(brandValue);

    societate = new JTextField(20);
    societate.setEditable(true);
    add(new JLabel("Societate (*)"));
    add(societate, "wrap, growx");
    final String societateValue = commonAttributes.get(ExportEnums.Licenta_Attr_Comune.societate.name());
    societate.setText(societateValue);

    cui = new JTextField(20);
    cui.setEditable(true);
    add(new JLabel("CUI (*)"));
    add(cui, "wrap, growx");
    final String cuiValue = commonAttributes.get(ExportEnums.Licenta_Attr_Comune.cui.name());
    cui.setText(cuiValue);

    add(new JLabel("Tip licenta (*)"));
    Vector<LicenseTypeBean> appOptions = ExportLicense.parseFileFromUrl(appUrl);
    chosenApp = new JComboBox<LicenseTypeBean>(appOptions);
    final String originalAppTip = originalApp.get(ExportEnums.Licenta_App.tip_aplicatie.name());
    chosenApp.setSelectedItem(originalAppTip);
    add(chosenApp, "wrap, growx");

    Vector<LicenseTypeBean> moduleOptions = ExportLicense.parseFileFromUrl(moduleUrl);
    modulesMultichoiceCombo = new MultiboxList(moduleOptions, 10);
    // The modules field and its label are added only when the module list is not empty.
    if (moduleOptions.size()>0) {
      modulesMultichoiceCombo.setSelectedItems(moduleOptions, false);
      add(new JLabel("Module suplimentare (*)"));
      add(modulesMultichoiceCombo, "wrap, growx");
    }

    hddId = new JTextField(20);
    hddId.setEditable(true);
    add(new JLabel("Identificator hardware (*)"));
    add(hddId, "wrap, growx");
    final String hddIdValue = originalApp.get(ExportEnums.Licenta_App.hdd_id.name());
    hddId.setText(hddIdValue);

    sequence = new JTextField(5);
    sequence.setEditable(true);
    add(new JLabel("Secventa curenta (*)"));
    final String seq = originalApp.get(ExportEnums.Licenta_App.sequence.name());
    // The loaded sequence must be a decimal integer, or the panel cannot be built; it is also the
    // lower bound checked on send.
    final int sequenceNumber = Integer.parseInt(seq);
    sequence.setText(seq);
    // Made read-only after being filled, so the user cannot change the sequence here.
    sequence.setEditable(false);
    add(sequence, "wrap, growx");

    dataExpirare = new JTextField(10);
    dataExpirare.setEditable(true);
    add(new JLabel("Noua licenta va fi valabila pana la (*)"));
    add(dataExpirare, "wrap, growx");
    final String dataExpirareOrig = originalApp.get(ExportEnums.Licenta_App.data_expirare.name());
    // An expiry that does not match Formatters.DATE_FORMAT leaves the field empty, so send fails
    // to parse it and fills in the maximum date instead.
    if (Validators.correctDate(dataExpirareOrig, Formatters.DATE_FORMAT)) {
      dataExpirare.setText(dataExpirareOrig);
    }

    mainVersion = new JTextField(10);
    mainVersion.setEditable(false);
    add(new JLabel("Versiune majora (*)"));
    add(mainVersion, "wrap, growx");
    final String mainVersionText = originalApp.get(ExportEnums.Licenta_App.main_version.name());
    mainVersion.setText(mainVersionText);

    JButton send = new JButton("Trimite cererea");
    send.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Checks run in field order. Each failure shows a dialog, restores that field's loaded
        // value and returns, leaving the dialog open so send can be pressed again.
        String email = null;
        Date finalDate;
        if (!Validators.correctString(email = emailAddress.getText())) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "Adresa email incorecta", LangRoAll.nuPotContinua);
          emailAddress.setText(initialEmail);
          return;
        } else if (!UtilsNoarch.isValidEmailAddress(email) && !DialogUtils.confirmDialog(EcrLicensePanel.this, "Confirmati ca adresa \"" + email
          + "\" este corecta", LangRoAll.confirmare)) {
          emailAddress.setText(initialEmail);
          return;
        }

        if (!Validators.correctString(mobileNumber.getText())) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "Numar mobil incorect", LangRoAll.nuPotContinua);
          mobileNumber.setText(initialMobile);
          return;
        }

        if (!Validators.correctString(clientName.getText())) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "Client incorect", LangRoAll.nuPotContinua);
          clientName.setText(beanClientName);
          return;
        }

        if (!Validators.correctString(bdID.getText())) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "Identificator baza incorect", LangRoAll.nuPotContinua);
          bdID.setText(beanBdID);
          return;
        }

        if (!Validators.correctString(brand.getText())) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "Brand incorect", LangRoAll.nuPotContinua);
          brand.setText(brandValue);
          return;
        }

        if (!Validators.correctString(societate.getText())) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "Societate incorecta", LangRoAll.nuPotContinua);
          societate.setText(societateValue);
          return;
        }

        if (!Validators.correctString(cui.getText())) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "CUI incorect", LangRoAll.nuPotContinua);
          cui.setText(cuiValue);
          return;
        }

        if (!Validators.correctString(hddId.getText())) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "Identificator hardware incorect", LangRoAll.nuPotContinua);
          hddId.setText(hddIdValue);
          return;
        }

        if (!Validators.correctInteger(sequence.getText())) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "Secventa incorecta", LangRoAll.nuPotContinua);
          sequence.setText(sequenceNumber + "");
          return;
        } else if (Integer.parseInt(sequence.getText()) < sequenceNumber) {
          int value = Integer.parseInt(sequence.getText());
          if (!DialogUtils.confirmDialog(EcrLicensePanel.this, "Secventa introdusa " + value + " este mai mica decat ultima secventa "
            + sequenceNumber + " . Doriti sa continuati ", LangRoAll.confirmare)) {
            sequence.setText(sequenceNumber + "");
            return;
          }
        }

        // Example: a date 400 days ahead is after today plus 380, so the user is asked. Accepting
        // replaces it with the limit; declining writes the limit into the field and stops, so the
        // next send passes this check.
        Date maxDate = DateUtils.addDaysToDate(new Date(), maxLicenseDays);
        try {
          Date result = Formatters.DATE_FORMAT.parse(dataExpirare.getText());
          Date limitDate = DateUtils.addDaysToDate(new Date(), maxLicenseDays);
          if (result.after(limitDate)) {
                    if (!DialogUtils.confirmDialog(EcrLicensePanel.this, "Licenta se acorda pe maxim " + maxLicenseDays + " zile, adica pana la " + Formatters.DATE_FORMAT.format(limitDate)
                              + " . Folosim aceasta data ", LangRoAll.confirmare)) {
              dataExpirare.setText(Formatters.DATE_FORMAT.format(maxDate));
              return;
            }
            result = limitDate;
          }
          finalDate = result;
        } catch (ParseException ex) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "Data expirare incorecta", LangRoAll.nuPotContinua);
          dataExpirare.setText(Formatters.DATE_FORMAT.format(maxDate));
          return;
        }

        if (!Validators.correctString(mainVersion.getText())) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "Versiune majora incorecta", LangRoAll.nuPotContinua);
          mainVersion.setText(defaultMainVersion);
          return;
        }

        final LicenseTypeBean selectedType = (LicenseTypeBean) chosenApp.getSelectedItem();
        // Category headings in the type list are not licensable products; with no list loaded
        // nothing is chosen.
        if (selectedType == null || selectedType.isCategoryTitle()) {
          DialogUtils.errorDialog(EcrLicensePanel.this, "Alegeti un produs nu o categorie de produse", LangRoAll.nuPotContinua);
          return;
        }

        // email is assigned inside a condition and is not effectively final, so it is copied for
        // the anonymous class below.
        final String finalEmail = email;
        // Most getters read the text fields when they are called; only the expiry date, the chosen
        // type and the email are fixed at this point.
        resultLicense = ExportLicense.composeNewLicenseBean(new LicenseBeanInterface() {
          @Override
          public Date getExpireDate() {
            return finalDate;
          }

          @Override
          public String getChosenApp() {
            return selectedType.getName();
          }

          @Override
          public Vector<String> getChosenModules() {
            // Joins the selected items' string forms with commas, then splits them again, giving
            // one string per item: for items A and B it builds "A,B" and returns [A, B].
            Vector<LicenseTypeBean> selectedItems = modulesMultichoiceCombo.getSelectedItems();
            String componentsList = "";
            for (int i = 0; i < selectedItems.size(); ++i) {
              LicenseTypeBean li = selectedItems.elementAt(i);
              componentsList+=li;
              if (i<(selectedItems.size()-1)) {
                componentsList+=",";
              }
            }
            Vector<String> result = UtilsNoarch.splitString(componentsList, ',');
            return result;
          }

          @Override
          public String getBrand() {
            return brand.getText();
          }

          @Override
          public String getSocietate() {
            return societate.getText();
          }

          @Override
          public String getCui() {
            return cui.getText();
          }

          @Override
          public String getDBId() {
            return bdID.getText();
          }

          @Override
          public String getClientName() {
            return clientName.getText();
          }

          @Override
          public String getHDDId() {
            return hddId.getText();
          }

          @Override
          public int getCurrentSequence() {
            // Parses the field again; it holds the sequence already checked as an integer above.
            return Integer.parseInt(sequence.getText());
          }

          @Override
          public String getMajorVersion() {
            return mainVersion.getText();
          }

          @Override
          public String getEmailAddress() {
            return finalEmail;
          }

          @Override
          public String getMobileNumber() {
            return mobileNumber.getText();
          }
        }, pcNameInterface);
        // Closes the dialog only after the new license is built, so getResultLicense now returns
        // it.
        dialog.dispose();
      }
    });
    add(send);
    JButton cancel = new JButton("Renunta");
    cancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Closes without composing a license, so resultLicense is not set.
        dialog.dispose();
      }
    });
    add(cancel, "wrap");
  }

  /**
   * Must be called before either button is used, since both dispose this dialog.
   */
  public void setDialog(JDialog dialog) {
    this.dialog = dialog;
  }

  public LicenseBean getResultLicense() {
    return resultLicense;
  }
}
