/*
 * Holds one receipt as an ordered list of device messages plus a markup percentage, and the
 * printing thread sends the messages in list order.
 */
package ro.ixsanix.ecr.incotex.noarch;

import java.io.Serializable;
import java.util.Vector;

import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessage;

public class Bon implements Serializable {

	private Vector<IncotexMessage> sales = new Vector<IncotexMessage>();
	private double adaosTotal;
	
	private String feedbackFile, feedbackUrl;

	public void addSale(IncotexMessage sale) {
		// Null messages are dropped, so the list never holds null and the send loop can use every
		// entry directly.
		if (sale != null) {
			sales.add(sale);
		}
	}

	public Vector<IncotexMessage> getSales() {
		return sales;
	}
	
	public double getAdaosTotal() {
		return adaosTotal;
	}

	public void setAdaosTotal(double adaosTotal) {
		this.adaosTotal = adaosTotal;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Bon {");

		for (int i = 0; i < sales.size(); i++) {
			sb.append("\n\t" + sales.get(i));
		}
		
		sb.append("\n\tadaos all: " + adaosTotal + "%");

		sb.append("\n}");
		return sb.toString();
	}
}
