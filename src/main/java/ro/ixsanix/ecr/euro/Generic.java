/*
 * Builds a receipt as semicolon-separated records of seven fields and passes the text to
 * processBonFiscal with the number of copies. Sale records (01) come first, then numbered comment
 * records (03), then payment records (02). An optional payment record with no amount, for the
 * initial payment type, closes the payment block. The configuration decides whether that record is
 * always added.
 */
package ro.ixsanix.ecr.euro;

import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister{
    /**
     * Read from the "forceTotal" property, "false" by default. When set, the record with no amount
     * is appended even if the payments already cover the total.
     */
    private boolean forceTotalFlag;
    @Override
    public void buildConfiguration(Properties props) {
        super.buildConfiguration(props);
        forceTotalFlag = Boolean.parseBoolean(props.getProperty("forceTotal", "false"));
    }

    @Override
    public void printBonFiscal(Vector prods, double totalBon,
                               Vector plati, TipPlata platainit,
                               Vector comentarii, String ziCaracterMasuraCantitate,
                               int nrCopii) {
        // comenzi
        // 01 ; text1 ; pp ; cant ; cat ; procent/valoare ; text2 ;
        StringBuffer buf = new StringBuffer();
        for (int i=0;i<prods.size();i++){
            EcrSale as = (EcrSale) prods.elementAt(i);
            //comanda
            long cotaTva = FloatUtils.convertToLong(as.getCotaTva(),2);
            // The text1 field of a sale is only "." padded to 14. The product name goes in the
            // last field, 25 characters wide.
            String comanda = "01;"
                    + UtilsNoarch.getStringMaxSize(14,".",' ',false)
                    // extra de 2 zecimale
                    + ";"+UtilsNoarch.getStringMaxSize(14,Utils.getString2DecimalsNoTrunc(as.getPpuDupaDiscount()),'0',true)
                    //extra de 4 zecimale
                    + ";"+UtilsNoarch.getStringMaxSize(11,Utils.getString4DecimalsNoTrunc(as.getQuantity()),'0',true)

                    + ";"+UtilsNoarch.getStringMaxSize(2,as.getDepartament(),'0',true)
                    //extra de 2 zecimale
                    + ";"+UtilsNoarch.getStringMaxSize(5,Utils.getString2DecimalsNoTrunc(cotaTva),'0',true)
                    + ";"+UtilsNoarch.getStringMaxSize(25,as.getProduct(),' ',false)
                    + ";\n";
            buf.append(comanda);
        }

        for (int i=0;i<comentarii.size();i++){
            String com = (String)comentarii.elementAt(i);
            // Comments are numbered from 1 in the first field. Every other field is blank except
            // the comment text.
            String comanda = "03;"
                    //nr comentariului
                    + UtilsNoarch.getStringMaxSize(14,""+(i+1),' ',false)

                    + ";"+UtilsNoarch.getStringMaxSize(14," ",' ',false)

                    + ";"+UtilsNoarch.getStringMaxSize(11," ",' ',false)

                    + ";"+UtilsNoarch.getStringMaxSize(2," ",' ',false)
                    + ";"+UtilsNoarch.getStringMaxSize(5," ",' ',false)

                    + ";"+UtilsNoarch.getStringMaxSize(25,com,' ',false)
                    + ";\n";
            buf.append(comanda);
        }
        // The payment type defaults to mapping "1" when no initial payment type is given.
        String tipPlata = "1";
        if (platainit!=null) tipPlata = platainit.getEcrMapping();
        // With no payments, the only payment record is the one with an empty amount.
        if ((plati == null) || (plati.size() == 0)){
            buf.append(buildPaymentLine(tipPlata , ""));
        }
        else{
            double totalPlati = 0;
            for (int i = 0; i < plati.size(); i++) {
                EcrPlata ep = (EcrPlata) plati.elementAt(i);
                buf.append(buildPaymentLine(ep.getEcrMapping(),Utils.getString2DecimalsNoTrunc(ep.getSuma())));
                totalPlati += ep.getSuma();
            }
            // For example, a total of 50 with 30 paid adds the record with no amount for the
            // initial payment type.
            if (forceTotalFlag || totalPlati < totalBon){
                buf.append(buildPaymentLine(tipPlata , ""));
            }
        }
        // Only the command text and the copy count are passed. The other arguments are empty or
        // null.
        processBonFiscal(buf.toString(),"",nrCopii,null,null,null,null);
    }

    /**
     * Builds one 02 record: the method mapping in 14 characters, the amount zero-padded to 14,
     * then blank fields.
     */
    private static String buildPaymentLine(String metoda, String suma){
        String linie =  "02;"
        //nr metodei
        + UtilsNoarch.getStringMaxSize(14,metoda,' ',false)
        + ";"+UtilsNoarch.getStringMaxSize(14,suma,'0',true)

        + ";"+UtilsNoarch.getStringMaxSize(11," ",' ',false)

        + ";"+UtilsNoarch.getStringMaxSize(2," ",' ',false)
        + ";"+UtilsNoarch.getStringMaxSize(5," ",' ',false)
        + ";"+UtilsNoarch.getStringMaxSize(25," ",' ',false)
        + ";\n";
        return linie;
    }
    @Override
    public void forceTotal() {
    }
}
