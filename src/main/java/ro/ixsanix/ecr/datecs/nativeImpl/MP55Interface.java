/*
 * Adds to Ecr the switches for forced totals, receipt cancelling, filters and error notifications,
 * a list of feedback listeners, and operations on unprinted receipts and stored order feedback.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.util.Vector;

import ro.ixsanix.ecr.EcrFeedbackInterface;
import ro.ixsanix.utils.tricky.NonPrintedBonInterface;

/**
 * Driverul casei de marcat folosit de datecs.Generic.
 */
public interface MP55Interface extends Ecr {

    public void setForceTotal(boolean forceTotal);

    public void setAnulareBon(boolean anulareBon);

    public void setFilters(Vector filters);

    public void setErrorNotifications(boolean status);

    public Vector<EcrFeedbackInterface> getListeners();

    public void addListener(EcrFeedbackInterface ecrFeedbackInterface);

    public int getNoOfBonsToPrint();

    public void deleteNonPrintedBons(NonPrintedBonInterface nonPrintedBons);

    public void deleteByIdentifier(String identifier);

    public String getFeedback(String orderIdentifier);

    public void clearFeedbackFile();
}
