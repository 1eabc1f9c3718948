/*
 * Builds one CRLF-separated command of semicolon-separated records and queues it with a single
 * pt.addToQueue call. The command holds a 1 header, then an S record per sale, optionally followed
 * by a K percentage adjustment, then D records for free text and a single T payment record.
 * buildConfiguration sets the name width pnl and the text department, and forces
 * onlineDecimalPlaces to 2 over whatever the base configuration set. introduNumerar and forceTotal
 * are empty, and numerarInputReady always returns false.
 */
package ro.ixsanix.ecr.optima;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Optikey extends AbstractCashRegister {
   private int    pnl                = 12;
   private String commentDepartment  = "3";

   public Optikey() {
   }

   @Override
   public void introduNumerar( double suma ) {
   }

   @Override
   public boolean numerarInputReady() {
      return false;
   }

   @Override
   public void buildConfiguration( Properties p ) {
      super.buildConfiguration( p );
      // A non-integer denumireCharLength makes Integer.parseInt throw NumberFormatException here.
      pnl = Integer.parseInt( p.getProperty( "denumireCharLength", "12" ) );
      onlineDecimalPlaces = 2;
      commentDepartment = p.getProperty( "departamentComentarii", "3" );
   }

   @Override
   public void printBonFiscal( Vector sales, double amount, Vector checksAndCards, TipPlata tipPlata, Vector bonusList, String description, int noOfCopies ) {
      String crlf = "\r\n";
      String nextCmd = "";
      nextCmd = "1;" + crlf;
      long mpy = 1;
      for( int i = 0; i < onlineDecimalPlaces; i++ ) {
         mpy *= 10;
      }

      for( Iterator iterator = sales.iterator(); iterator.hasNext(); ) {
         EcrSale sale = (EcrSale) iterator.next();
         String product = sale.getProduct();
         // Semicolons in the name would split the record, so they become underscores before the
         // name is fitted to pnl characters.
         product = product.replace( ';', '_' );
         product = UtilsNoarch.getStringMaxSize( pnl, product, null, false );
         String dept = UtilsNoarch.getStringMaxSize( 2, sale.getDepartament(), null, false );
         double qty = FloatUtils.roundDoubleUp( sale.getQuantity(), 2 );
         double ppuSaleAfterDiscount = FloatUtils.roundDoubleUp( sale.getPpuDupaDiscount(), 2 );
         double ppuSaleInit = FloatUtils.roundDoubleUp( sale.getPpuOriginal(), 2 );

         // The unit price is sent in hundredths (mpy 100) after the two-decimal round-up, so 12.34
         // goes out as 1234.
         long ppuInit = (long) FloatUtils.roundDouble(( ppuSaleInit * mpy ), 2);

         // Quantity keeps up to three decimals, with a comma separator and no grouping: 1.5 prints
         // as 1,5 and 2 as 2.
         DecimalFormat qtyFormat = new DecimalFormat( "###0.###" );
         DecimalFormatSymbols symbols = new DecimalFormatSymbols( Locale.getDefault() );
         symbols.setDecimalSeparator( ',' );
         qtyFormat.setDecimalFormatSymbols( symbols );

         nextCmd += "S;" + product + ";" + ppuInit + ";" + qtyFormat.format( qty ) + ";" + dept + ";" + crlf;

         // add discount
         if( Utils.isValueGreaterThanZero( Math.abs( ppuSaleInit - ppuSaleAfterDiscount ) ) ) {
            String currentDiscountInfo = "K;";
            double discPercent;
            if( ppuSaleInit > ppuSaleAfterDiscount ) {
               String sign = "-%";
               // A drop from 10.00 to 8.50 gives 1.5 * 100 / 10 = 15 percent with sign -%.
               discPercent = FloatUtils.roundDoubleUp( ( ( ( ppuSaleInit - ppuSaleAfterDiscount ) * 100 ) / ppuSaleInit ), 2 );
               if( discPercent == 100 ) { // ERROR value = 100
                  discPercent = 99.99;
               }
               currentDiscountInfo += Utils.getString2DecimalsNoTrunc( discPercent ) + ";" + sign + ";;;;;;;" + crlf;
            } else {
               String sign = "+%";
               // A raise from 10.00 to 12.00 gives 12 * 100 / 10 - 100 = 20 percent with sign +%.
               discPercent = FloatUtils.roundDoubleUp( ( (ppuSaleAfterDiscount * 100) / ppuSaleInit) - 100, 2 );
               if( discPercent == 100 ) { // ERROR value = 100
                  discPercent = 99.99;
               }
               currentDiscountInfo += Utils.getString2DecimalsNoTrunc( discPercent ) + ";" + sign + ";;;;;;;" + crlf;
            }

            nextCmd += currentDiscountInfo;
         }
      }

      for( int i = 0; i < bonusList.size(); i++ ) {
         String bonus = (String) bonusList.elementAt( i );

         if( !Validators.correctString( bonus = bonus.toUpperCase() ) ) {
            bonus = "*";
         }
         bonus = bonus.replace( ';', '_' );

         int i2 = 0;
         // Text is cut into slices of pnl characters, each sent as a D record with a fixed 100 and
         // 1,00 in commentDepartment. With pnl 12, a 30-character line gives three records.
         int fieldLength = pnl;

         while( i2 < bonus.length() ) {
            int i3;
            if( i2 + fieldLength > bonus.length() ) {
               i3 = bonus.length();
            } else {
               i3 = i2 + fieldLength;
            }
            String str2 = bonus.substring( i2, i3 );
            str2 = UtilsNoarch.getStringMaxSize( pnl, str2, ' ', false );

            nextCmd += "D;" + str2 + ";100;1,00;" + commentDepartment + ";" + crlf;
            i2 = i3;
         }
      }

      // plata
      if( checksAndCards == null || checksAndCards.size() == 0 ) {
         // With no checks or cards, the T record carries no amounts at all.
         nextCmd += "T;;;;;;;;;;;;;" + crlf;

      } else {
         double checksValue = 0.0;
         int cnt = 0;

         nextCmd += "T";
         for( Iterator iter3 = checksAndCards.iterator(); iter3.hasNext(); cnt++ ) {
            EcrPlata plata = (EcrPlata) iter3.next();

            double sumaNum = FloatUtils.roundDoubleUp( plata.getSuma(), 2 );
            long paymentAmount = (long) (FloatUtils.roundDouble((sumaNum * mpy), 2));
            // Each payment adds a pair of amount in hundredths and mapping, and the loop's cnt++
            // counts the pairs.
            nextCmd += ";" + paymentAmount + ";" + plata.getEcrMapping();
            checksValue += sumaNum;
         }

         double totalAmount;
         // Only a leftover that Utils.isValueGreaterThanZero accepts adds a pair, using tipPlata's
         // mapping, or 1 when there is no tipPlata.
         if( Utils.isValueGreaterThanZero( totalAmount = ( amount - checksValue ) ) ) {
            totalAmount = FloatUtils.roundDoubleUp( totalAmount, 2 );
            long paymentAmount = (long) (FloatUtils.roundDouble((totalAmount * mpy), 2));
            nextCmd += ";" + paymentAmount + ";" + (tipPlata != null ? tipPlata.getEcrMapping() : "1");
            cnt++;
         }
         // Pads with empty pairs up to seven in total: with two pairs written, five empty ones are
         // added, and with seven or more nothing is added.
         for( int i = cnt; i <= 6; i++ ) {
            nextCmd += ";;";
         }
         nextCmd += ";";
         nextCmd += crlf;
      }

      pt.addToQueue( nextCmd );
   }

   @Override
   public void forceTotal() {
   }
}
