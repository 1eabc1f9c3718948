/*
 * Formats a sale as a text command made of semicolon-separated records, one per line, and passes
 * the whole command to pt in a single addToQueue call. Sale records start with 1, price
 * adjustments with 7, free text with 2 and payments with 5. Non-fiscal receipts are handled
 * differently: a prepared file is moved to a numbered path. buildConfiguration must run before
 * printNonFiscalBon, because it sets the destination mask. printX, introduNumerar and forceTotal
 * are empty.
 */
package ro.ixsanix.ecr.optima;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister {
   private String defaultTvaCode  = "1";
   private int    receiptNumber   = 1;
   private String nonFiscalReceiptMask;

   public Generic() {
   }

   @Override
   public void printZ() {
      pt.addToQueue( "15" );
   }

   @Override
   public void printX() {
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
      // The default mask puts the file in onlineDirectory, and %%nrbon%% is the slot that
      // printNonFiscalBon fills.
      nonFiscalReceiptMask = p.getProperty( "nonfiscalReceiptDestinationMask", onlineDirectory + File.separator + "Online_nf_%%nrbon%%.txt" );
   }

   @Override
   public void printBonFiscal( Vector<EcrSale> sales, double amount, Vector<EcrPlata> checksAndCards, TipPlata tipPlata, Vector<String> bonusList, String description, int noOfCopies ) {
      String str = "";
      // mpy is 10 to the power of onlineDecimalPlaces. With 2 places, 12.34 becomes 1234.
      long mpy = 1;
      for( int i = 0; i < onlineDecimalPlaces; i++ ) {
         mpy *= 10;
      }

      Vector normalSales = new Vector();
      Vector returnSales = new Vector();
      // Becomes true as soon as any sale has a negative quantity, and then suppresses discount
      // records for every normal sale below.
      boolean isTotalReturn = false;
      Iterator iterator = sales.iterator();
      while( iterator.hasNext() ) {
         EcrSale sale = (EcrSale) iterator.next();
         // Negative-quantity lines never get their own 1 record; they only feed the return
         // matching further down.
         if( sale.getQuantity() < 0 ) {
            returnSales.add( sale );
            isTotalReturn = true;
         } else {
            normalSales.add( sale );
         }

      }

      iterator = normalSales.iterator();
      while( iterator.hasNext() ) {
         EcrSale sale = (EcrSale) iterator.next();
         String product = sale.getProduct();
         double qty = sale.getQuantity();

         double ppuSaleInit = sale.getPpuOriginal();
         double ppuSaleAfterDiscount = sale.getPpuDupaDiscount();
         if( isTotalReturn ) {
            //keep price the same (no discount)
            ppuSaleInit = ppuSaleAfterDiscount;
         }

         // Price is scaled by mpy but quantity by a fixed 100000, so 1.5 units are sent as 150000
         // whatever onlineDecimalPlaces is.
         long ppuInit = Math.round( ppuSaleInit * mpy );
         long qtyInit = Math.round( qty * 100000 );

         String tva = "" + defaultTvaCode;
         if( Validators.correctString( sale.getCodTva() ) ) {
            tva = sale.getCodTva();
         }

         product = UtilsNoarch.getStringMaxSize( 18, product, ' ', false );
         // Record 1 carries the product, a constant 1, the VAT code (defaultTvaCode when the
         // sale's code is rejected), the scaled unit price and the scaled quantity.
         str += "1;" + product + ";1;" + tva + ";" + ppuInit + ";" + qtyInit;
         str += "\n";

         // add discount
         if( ppuSaleInit != ppuSaleAfterDiscount ) {
            ppuInit = Math.round( ppuSaleInit * mpy );
            long ppuAfterDiscount = Math.round( ppuSaleAfterDiscount * mpy );

            String addsub = "1";
            // At 2 places, a price of 10.00 reduced to 8.50 gives 1000 - 850 = 150 with addsub 1.
            // A raise from 8.50 to 10.00 gives the same 150 with addsub 0.
            long discount = ppuInit - ppuAfterDiscount;
            if( ppuSaleInit > ppuSaleAfterDiscount ) {
               // cazul normal (cand e discount)!
            } else {
               addsub = "0";
               discount = ppuAfterDiscount - ppuInit;
            }
            str += "7;" + addsub + ";0;1;0;" + discount + ";1";
            str += "\n";
         }

         // update returns/subtract discount
         double subtractQty = 0.0;
         // Matches the sale's returPending against the return lines in order. Equal amounts zero
         // the return and stop. A larger sale amount zeroes the return, lowers the sale's pending
         // amount and moves on. A smaller one lowers the return and stops. Example: a sale with 5
         // pending against returns of 2 and 4 ends at 3, with returns at 0 and 1 and subtractQty
         // 5.
         for( Iterator iter2 = returnSales.iterator(); iter2.hasNext(); ) {
            EcrSale retSale = (EcrSale) iter2.next();
            if( retSale.getReturPending() > 0 ) {
               double qty2scade = sale.getReturPending();
               double qtyretur = retSale.getReturPending();
               if( qty2scade == qtyretur ) {
                  retSale.setReturPending( 0 );
                  subtractQty += qtyretur;
                  break;
               } else if( qty2scade > qtyretur ) {
                  sale.setReturPending( qty2scade - qtyretur );
                  retSale.setReturPending( 0 );
                  subtractQty += qtyretur;
               } else if( qty2scade < qtyretur ) {
                  retSale.setReturPending( qtyretur - qty2scade );
                  subtractQty += qty2scade;
                  break;
               }
            }
         }

         if( subtractQty > 0.0 ) {
            // subtractQty sums returPending, which EcrSale holds as a line value, so it is only
            // scaled by mpy: 2.00 at 2 places gives 200.
            long subQty = Math.round( subtractQty * mpy );
            str += "7;" + 1 + ";0;1;0;" + subQty + ";1";
            str += "\n";
         }
      }

      // bonuses
      for( int i = 0; i < bonusList.size(); i++ ) {
         String bonus = bonusList.elementAt( i );

         // Bonus text is upper-cased, and anything Validators.correctString rejects is printed as
         // a single "*".
         if( !Validators.correctString( bonus = bonus.toUpperCase() ) ) {
            bonus = "*";
         }

         int i2 = 0;

         // Cuts the text into 20-character slices, each padded to 32 for a 2 record. A
         // 45-character bonus yields slices 0-20, 20-40 and 40-45, so three lines.
         while( i2 < bonus.length() ) {
            int i3;
            if( i2 + 20 > bonus.length() ) {
               i3 = bonus.length();
            } else {
               i3 = i2 + 20;
            }
            String str2 = bonus.substring( i2, i3 );
            str2 = UtilsNoarch.getStringMaxSize( 32, str2, ' ', false );

            String bonusLine = "2;" + str2;
            str += bonusLine;
            str += "\n";
            i2 = i3;
         }
      }

      // plata
      if( checksAndCards == null || checksAndCards.size() == 0 ) {
         // With no checks or cards, the whole amount goes out as one payment with mapping 1.
         str += "5;" + Math.round( amount * mpy ) + ";" + 1 + ";1;0";
         str += "\n";
      } else {
         double checksValue = 0.0;
         for( Iterator iter3 = checksAndCards.iterator(); iter3.hasNext(); ) {
            EcrPlata plata = (EcrPlata) iter3.next();
            String paymentAmount = Math.round( plata.getSuma() * mpy ) + "";
            str += "5;" + paymentAmount + ";" + plata.getEcrMapping() + ";1;0;";
            str += "\n";
            checksValue += plata.getSuma();
         }

         // Whatever the checks and cards leave uncovered goes to tipPlata's mapping, or to 1 when
         // there is no tipPlata. Amount 100 with a 60 card sends 6000 and then 4000.
         if( checksValue < amount ) {
            double totalAmount = amount - checksValue;
            String paymentAmount = Math.round( totalAmount * mpy ) + "";
            str += "5;" + paymentAmount + ";" + (tipPlata != null ? tipPlata.getEcrMapping() : "1") + ";1;0;";
            str += "\n";
         }
      }

      pt.addToQueue( str );
   }

   @Override
   public void forceTotal() {
   }

   @Override
   public void printNonFiscalBon( String textOfBill ) {
      File sourceFile = new File( textOfBill );
      // "%%nrbon%%" is replaced: with the default mask and receipt number 1, the name ends
      // "Online_nf_1.txt".
      String destinationFileName = nonFiscalReceiptMask.replaceAll( "%%nrbon%%", receiptNumber++ + "" );
      File destinationFile = new File( destinationFileName );
      // Makes up to 10 rename attempts, pausing 300 ms after each failure, so about 3 s at most.
      // An interrupt only cuts the current pause short. receiptNumber has already advanced even if
      // every attempt fails.
      int cnt = 10;
      boolean b = false;
      while( !b && cnt > 0 ) {
         b = sourceFile.renameTo( destinationFile );
         cnt--;
         if( !b ) {
            try {
               Thread.sleep( 300 );
            } catch( InterruptedException e ) {}
         }
      }

      if( !b ) {
         Logger.logError( this, "EROARE LA MUTARE FISIER !" );
      }
   }
}
