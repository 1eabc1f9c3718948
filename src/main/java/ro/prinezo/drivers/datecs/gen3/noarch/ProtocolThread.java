/*
 * Runs a single-threaded state machine that talks to the ECR over the input and output streams. It
 * connects through the subclass, drains stale bytes, and checks the ECR with a diagnostic request.
 * It then takes bons (groups of commands) from bonsQueue and sends their commands one at a time,
 * reading one framed reply per command. Parsed replies are passed to logerInterface. No-paper,
 * command-not-allowed and open-receipt errors switch the machine into recovery states. The run
 * loop shares state, pendingCommands, currentBon, sequenceNumber and licensed with its handlers,
 * while other threads only add bons to the queue or stop the loop.
 */
package ro.prinezo.drivers.datecs.gen3.noarch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import ro.prinezo.drivers.datecs.gen3.noarch.Constants.ERROR_TYPE;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Response;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.dailyClosure.RaportX;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.dailyClosure.RaportZ;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost.DiagnosticInformation;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost.ReadingDate;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost.ReadingLastDocumentPrinted;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others.CloseNonFiscalReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others.InternalDebitingCrediting;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others.OpenNonFiscalReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others.PrintNonFiscalReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others.SeparatorLine;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.CancelReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.ClosingFiscalReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.DuplicateReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.OpenFiscalReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.Total;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.dailyClosure.Raport;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.DiagnosticResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.InfoCurentReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.LastDocumentPrinted;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.ReadingDateResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.TaxRegistrationNumber;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.CloseNonFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.DebetingCrediting;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.OpenNonFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.reports.ItemReportResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.reports.TaxRatesDruingPeriodResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.ClosingFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.OpeningFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.SubtotalResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.TotalResponse;

/**
 * Class that handles all low level communication with Ecr
 * The class itself uses a bonQueue that is populated with Bons (Vector<Command>)
 */
public abstract class ProtocolThread extends Thread {

  /**
   * hasTooManyErrors compares a bon's error count against this with >=, so with the value 1 a
   * single failure is enough to send the bon to the discard prompt.
   */
  protected int PERMANENT_ERROR_BON_RETRIES = 1;
  /**
   * sendNextCommand clears every pending command once the head command's error count reaches this;
   * with 1, a command that failed once is dropped instead of being sent again.
   */
  protected int PERMANENT_ERROR_COMMAND_RETRIES = 1;

  /**
   * States of the run loop; each handler returns the state the loop runs on its next pass.
   */
  enum EcrState {

    MUST_CHECK_ECR,// check the ECR with read diagnostic info
    MUST_CLEAN_PIPE,
    MUST_CONNECT,
    CONNECTION_LOST,
    WAITING_FOR_COMMANDS,
    SENDING,
    RECEIVED_SYN,
    RECEIVED_NO_PAPER_ERR,
    RECEIVED_FISCAL_RECEIPT_OPEN_ERR,
    RECEIVED_CMD_NOT_ALLOWED_ERR,
    MUST_UNLOCK_ECR,
  };
  /**
   * Also prefixed to every log line by log(), so logs show which handler produced them.
   */
  private EcrState state = EcrState.MUST_CONNECT;
  /**
   * Commands of currentBon still to be accepted by the ECR; index 0 is always the next one sent,
   * and it is removed only after an accepted reply.
   */
  private Vector<Command> pendingCommands = new Vector<Command>();
  /**
   * Volatile so that a stopRunning call from another thread is seen by the loop in run.
   */
  protected volatile boolean mustRun = true;
  protected InputStream inputStream;
  protected OutputStream outputStream;
  protected QueBoonAbstract bonsQueue;
  /**
   * Two-digit day, month and year followed by 24-hour time.
   */
  public static final SimpleDateFormat ecrDateFormat = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
  protected LogerInterface logerInterface;
  /**
   * Starts at 0, so the first value from nextSequenceNumber is 1.
   */
  private int sequenceNumber = 0;
  /**
   * Quiet period in milliseconds that cleanPipe waits for before it treats the line as drained.
   */
  private long pipeCleanTimeout = 1000;
  /**
   * Bon whose commands fill pendingCommands; set to null once it is discarded or dropped during
   * recovery.
   */
  private Bon currentBon;
  /**
   * Set to true only in dispatchResponse when licenceDriver accepts the fiscal module number;
   * until then checkEcr keeps returning MUST_CHECK_ECR.
   */
  private boolean licensed = false;

  /**
   * Returns whether the connection came up; on false, MUST_CONNECT notifies the user and tries
   * again on the next pass.
   */
  public abstract boolean restartSocket();

  /**
   * Receives the last six characters of the fiscal module number from a diagnostic reply;
   * returning true unlocks command sending.
   */
  public abstract boolean licenceDriver(String registration);

  /**
   * Only flags the loop to end, so run exits after the current handler returns; a handler waiting
   * in readResponse finishes first.
   */
  public void stopRunning() {
    setConnected(false);
    mustRun = false;
  }

  private void setConnected(boolean stare) {
    log("SET CONNECTED TO : " + stare);
    logerInterface.connected(stare);
  }

  /**
   * This method is called after thread starts checks for ECR state connected at
   * start ; we need to check for ecr and PC out of sync
   */
  private EcrState checkEcr() {
    // Sends a diagnostic request and maps the reply to the next state: a timeout or an IOException
    // gives CONNECTION_LOST, and a missing or unrecognised reply gives MUST_CLEAN_PIPE. No paper,
    // an open receipt and command-not-allowed give their recovery states in that order of
    // priority. Otherwise the licence flag decides between WAITING_FOR_COMMANDS and another check.
    Response response = null;
    try {
      sendCommand(new DiagnosticInformation(), nextSequenceNumber());
      response = readResponse();
      if (response != null && response.isTimeout()) {
        return EcrState.CONNECTION_LOST;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      return EcrState.CONNECTION_LOST;
    }
    // readResponse returns null for an unknown first byte or a broken frame, so leftover bytes are
    // drained before the next attempt.
    if (response == null) {
      return EcrState.MUST_CLEAN_PIPE;
    }
    // A NAK changes nothing here and falls through to the licence check below.
    if (response.isNakResponse()) {// nack 
      log("NACK !!");
    } else if (response.isCorectResponse()) {// check err if any
      boolean noPaperErr = false;
      boolean cmdNotAllowedErr = false;
      boolean fiscalReceiptOpenErr = false;
      Vector<ERROR_TYPE> infos = response.getInfos();
      if (infos.size() > 0) {
        for (ERROR_TYPE infoEr : infos) {
          log("INFO : " + infoEr);
          // The open-receipt condition arrives among the infos, not the errors, so it is tracked
          // in a separate loop.
          fiscalReceiptOpenErr = infoEr == ERROR_TYPE.msg23_FISCAL_RECEIPT_OPEN ? true : fiscalReceiptOpenErr;
        }
      }
      Vector<ERROR_TYPE> warnings = response.getWarnings();
      if (warnings.size() > 0) {
        for (ERROR_TYPE warningEr : warnings) {
          log("WARNING : " + warningEr);
        }
      }
      Vector<ERROR_TYPE> errors = response.getErrors();
      if (errors.size() > 0) {
        for (ERROR_TYPE err : errors) {
          log("ERROR/WARNING : " + err);
          cmdNotAllowedErr = err == ERROR_TYPE.msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE ? true : cmdNotAllowedErr;
          noPaperErr = err == ERROR_TYPE.msg20_NO_PAPER ? true : noPaperErr;
        }
      }
      if (cmdNotAllowedErr || noPaperErr || fiscalReceiptOpenErr) {
        if (noPaperErr) {
          return EcrState.RECEIVED_NO_PAPER_ERR;
        } else if (fiscalReceiptOpenErr) {
          // drop the pending commands and unlock the ECR
          pendingCommands.clear();
          // The bon being sent is charged with one error before it is released, so
          // hasTooManyErrors sees the failure if the same bon object is examined again.
          if (currentBon != null){
            currentBon.increaseErrCount();
          }
          currentBon = null;
          return EcrState.MUST_UNLOCK_ECR;
        } else if (cmdNotAllowedErr) {
          return EcrState.RECEIVED_CMD_NOT_ALLOWED_ERR;
        }
      } else {
        log("NO ERRORS :) ");
        Object raspuns = null;
        // A clean diagnostic reply is dispatched with no bon; its case in dispatchResponse is
        // where licensed can become true.
        raspuns = Response.buildResponse(response.getData());
        //verificam raspunsurile
        if (raspuns != null) {
          dispatchResponse(raspuns, null);
        }
      }
    } else {
      log("Unknown state : start clean");
      return EcrState.MUST_CLEAN_PIPE;
    }
    // While unlicensed the machine re-checks once a second and never reaches WAITING_FOR_COMMANDS.
    if (licensed) {
      return EcrState.WAITING_FOR_COMMANDS;
    } else {
      try {
        sleep(1000);
      } catch (InterruptedException ex) {
      }
      return EcrState.MUST_CHECK_ECR;
    }
  }

  /**
   * Builds a non-fiscal bon with one open command, one print command per string, one separator
   * line and one close, then queues it for the run loop. An empty vector still yields the open,
   * separator and close commands.
   */
  public void printNonFiscal(Vector<String> stringCollection) {
    Bon bon = new Bon("Nefiscal " + new Date(), "Comanda");
    Command com = new OpenNonFiscalReceipt();
    bon.addCommand(com);
    for (String linie : stringCollection) {
      com = new PrintNonFiscalReceipt(linie);
      bon.addCommand(com);
    }
    com = new SeparatorLine('1');
    bon.addCommand(com);

    CloseNonFiscalReceipt cnfr = new CloseNonFiscalReceipt();
    // Marking the close as last makes sendNextCommand remove the bon from the queue once the close
    // is accepted.
    cnfr.setLast(true);
    bon.addCommand(cnfr);
    bonsQueue.addBon(bon);

  }

  /**
   * Sends the head pending command and reads its reply. It returns SENDING to keep going,
   * WAITING_FOR_COMMANDS when nothing is pending or the retry limit was hit, and a connection or
   * recovery state on failure.
   */
  private EcrState sendNextCommand() {
    boolean cmdNotAllowed;
    boolean noPaperErr;
    boolean receiptOpenErr;
    if (pendingCommands.size() > 0) {
      // get next command
      Command comand = pendingCommands.get(0);
      if (comand.getErrCount() >= PERMANENT_ERROR_COMMAND_RETRIES) {
        // STERGEM TOT !
        pendingCommands.clear();
        return EcrState.WAITING_FOR_COMMANDS;
      }
      // send the command for this bon and wait for the response
      Response response = null;
      try {
        // Each send takes a fresh sequence number; readResponse compares the number echoed by the
        // ECR against it and logs any mismatch.
        sendCommand(comand, nextSequenceNumber());
        response = readResponse();
        if (response != null && response.isTimeout()) {
          return EcrState.CONNECTION_LOST;
        }
      } catch (IOException ex) {
        ex.printStackTrace();
        return EcrState.CONNECTION_LOST;
      }
      if (response == null) {
        return EcrState.MUST_CLEAN_PIPE;
      }
      // After a NAK the command stays at the head and the method returns SENDING, so it is sent
      // again with the next sequence number.
      if (response.isNakResponse()) {// nack 
        log("NACK !!");
      } else if (response.isCorectResponse()) {// check err if any
        boolean errorsOk = false;
        cmdNotAllowed = false;
        noPaperErr = false;
        receiptOpenErr = false;
        Vector<ERROR_TYPE> infos = response.getInfos();
        if (infos.size() > 0) {
          for (ERROR_TYPE infoEr : infos) {
            log("INFO : " + infoEr);
            receiptOpenErr = infoEr == ERROR_TYPE.msg23_FISCAL_RECEIPT_OPEN ? true : receiptOpenErr;
          }
        }
        Vector<ERROR_TYPE> warnings = response.getWarnings();
        if (warnings.size() > 0) {
          for (ERROR_TYPE warningEr : warnings) {
            log("WARNING : " + warningEr);
          }
        }
        Vector<ERROR_TYPE> errors = response.getErrors();
        if (errors.size() > 0) {
          for (ERROR_TYPE err : errors) {
            log("ERROR : " + err);
            cmdNotAllowed = err == ERROR_TYPE.msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE ? true : cmdNotAllowed;
            noPaperErr = err == ERROR_TYPE.msg20_NO_PAPER ? true : noPaperErr;
          }
          if (noPaperErr) {
            return EcrState.RECEIVED_NO_PAPER_ERR;
          } else if (cmdNotAllowed) {
            // Here a close refused while no receipt is open falls through with cmdNotAllowed still
            // true, so the block below removes it like a success.
            if (comand instanceof ClosingFiscalReceipt && (!receiptOpenErr)) {
              // a close refused while no receipt is open : the receipt was
              // already closed, so it is treated below as executed
            } else {
              if (receiptOpenErr) {
                log("CMD NOT ALLOWED AND RECEIPT OPEN !!");
              }
              // Both the bon and the command are charged. If the bon reaches
              // PERMANENT_ERROR_BON_RETRIES, discardBon asks the user, and currentBon is cleared
              // whatever the answer.
              if (currentBon != null){
                currentBon.increaseErrCount();
                comand.increaseErrCount();
                if (hasTooManyErrors(currentBon)){
                  discardBon(currentBon, "Too many errors !");
                  currentBon = null;
                }
              }
              return EcrState.RECEIVED_CMD_NOT_ALLOWED_ERR;
            }
          } else if (currentBon != null) {
            currentBon.increaseErrCount();
            comand.increaseErrCount();
          }
        } else {
          errorsOk = true;
        }
        // Errors other than no-paper and command-not-allowed reach neither branch. Nothing is
        // removed here; the error counts are raised, so the retry limits apply on the next pass.
        if (errorsOk || cmdNotAllowed) {
          log("NO ERRORS :) ");
          if (cmdNotAllowed) {
            log("RECOVERY : previousCloseFiscalResponseAndExecutedCorrectly");
          }
          // Removed only now, so any failure above leaves the command queued for the next pass.
          pendingCommands.remove(0);
          // save context
          Bon tempBon = currentBon;
          // The command marked last finishes the bon, so the bon is removed from the queue without
          // prompting because the reason is null.
          if (currentBon != null && comand.isLast()) {
            discardBon(currentBon, null);
            currentBon = null;
          }
          Object raspuns;
          raspuns = Response.buildResponse(response.getData());
          if (raspuns != null) {
            dispatchResponse(raspuns, tempBon);
          } else {
            log("ACK OR UNKNOWN RESPONSE ");
          }
        }
      } else {
        // A reply that is neither NAK nor correct leaves the command at the head, and SENDING
        // resends it.
        log("NOT A CORRECT RESPONSE ");
      }
    } else {
      return EcrState.WAITING_FOR_COMMANDS;
    }
    return EcrState.SENDING;
  }

  /**
   * With a reason, asks the user whether to retry. On yes it clears the bon's errors, syncs the
   * queue to disk and returns false, keeping the bon. On no it removes the bon and returns true.
   * With a null reason it removes the bon and returns true without asking.
   */
  private boolean discardBon(Bon bon, String eroare) {
    boolean isBonProperly = false;
    // only for errors we ask the user
    if (eroare != null) {
      if (logerInterface.addLogAndASKUser("BONUL ARE DEJA " + PERMANENT_ERROR_BON_RETRIES + " INCERCARI DE TIPARIRE . VREI SA MAI INCERC (daca apesi NU voi sari peste acest bon) ")) {
        logerInterface.addLogAndNotifyUser("REMEDIAZA CAUZA SI APASA OK . DACA PROBLEMA PERSISTA SARI PESTE BON ");
        bon.clearErrors();
        bonsQueue.syncMemoryQueueToDisk();
        isBonProperly = false;
      } else {
        log("Bonul s-a sters din fisierul 'outQue'.  Reason : " + eroare + " . Bon follows " + bon + " \n");
        // Prints the stack of a fresh exception so the call path that dropped the bon shows up on
        // standard error.
        new Exception().printStackTrace();
        bonsQueue.removeBon(bon);
        isBonProperly = true;
      }
      return isBonProperly;
    } else {
      log("Bonul s-a sters din fisierul 'outQue'.  Reason : normal operation. Bon follows " + bon + "\n");
      bonsQueue.removeBon(bon);
      isBonProperly = true;
      return isBonProperly;
    }
  }

  private void log(String log) {
    logerInterface.addLog(state + ": " + log);
  }

  public abstract String getThreadName();

  @Override
  public void run() {
    // The thread name comes from the subclass, and every run starts by connecting.
    setName(getThreadName());
    state = EcrState.MUST_CONNECT;
    while (mustRun) {
      switch (state) {
        case MUST_CONNECT:
          boolean init = restartSocket();
          setConnected(init);
          // A successful connection drains the line first, so bytes left from an earlier session
          // are not read as replies.
          if (init) {
            state = EcrState.MUST_CLEAN_PIPE;
            log("Connected !");
          } else {
            logerInterface.addLogAndNotifyUser("CONFIGURARE ERONATA PORT SAU PORT INDISPONIBIL ! Remediati si apasati OK !");
            // Stays in MUST_CONNECT, so the connect attempt repeats on the next pass after the
            // user is notified.
            state = EcrState.MUST_CONNECT;// retry
          }
          break;
        case MUST_CLEAN_PIPE:
          state = cleanPipe();
          break;
        case MUST_CHECK_ECR:
          state = checkEcr();
          break;
        case RECEIVED_NO_PAPER_ERR:
          logerInterface.addLogAndNotifyUser("Lipsa hartie Casa marcat. Apasa OK dupa ce schimbi hartia !");
          // After the user is told about the paper, the ECR is checked again before any command is
          // resent.
          state = EcrState.MUST_CHECK_ECR;
          break;
        case RECEIVED_CMD_NOT_ALLOWED_ERR:
          log("CMD NOT ALLOWED : MOD FISCAL INCORECT sau GENERAL ERROR !!");
          logerInterface.addLogAndNotifyUser("Comanda nepermisa - DEPASIRE 24h ( Z nescos ) sau MOD FISCAL INCORECT sau EROARE DE COMANDA !");
          // Command-not-allowed always leads to the cancel and close procedure in unlockEcr.
          state = EcrState.MUST_UNLOCK_ECR;
          break;
        case RECEIVED_FISCAL_RECEIPT_OPEN_ERR:
          state = EcrState.MUST_UNLOCK_ECR;
          break;
        case MUST_UNLOCK_ECR:
          state = unlockEcr();
          break;
        case CONNECTION_LOST:
          log(" > CONNECTION LOST ");
          logerInterface.addLogAndNotifyUser("Casa de marcat NECONECTATA sau INCORECT CONFIGURATA ! Remediati si apasati OK !");
          // Reconnecting passes through MUST_CLEAN_PIPE and MUST_CHECK_ECR again before sending
          // resumes.
          state = EcrState.MUST_CONNECT;
          break;
        case WAITING_FOR_COMMANDS:
          state = waitForCommands();
          break;
        case SENDING:
          state = sendNextCommand();
          break;
      }
    }
    System.out.println("Stopping thread : "+getName());
  }

  /**
   * Leftover pending commands are sent before a new bon is taken from the queue. When the queue is
   * empty it sleeps 100 ms and stays in WAITING_FOR_COMMANDS, which makes the loop poll the queue.
   */
  private EcrState waitForCommands() {
    // first check pending
    if (pendingCommands.size() > 0) {
      // we have pending commands
      return EcrState.SENDING;
    }
    // take the next bon from the queue, skipping discarded ones
    while (bonsQueue.getQueBoonSize() > 0) {
      Bon bon = (Bon) bonsQueue.getBon();
      if (bon != null) {
        // A bon at the error limit goes to the user prompt. If it is removed, the loop moves to
        // the next bon. If the user chose to retry, its errors were cleared and it is loaded
        // below.
        if (hasTooManyErrors(bon)){
          if (discardBon(bon , "BON IN COADA CU EROARE PERMANENTA !")){
            continue;
          }
        } 
        // Copies the bon's commands into the pending list, and records the bon so a command marked
        // last can remove it from the queue.
        pendingCommands.addAll(bon.getBonVector());
        currentBon = bon;
        return EcrState.SENDING;
      }
    }
    // nothing in queue we sleep a little
    try {
      sleep(100);
    } catch (InterruptedException ex) {
    }
    return EcrState.WAITING_FOR_COMMANDS;
  }

  private boolean hasTooManyErrors(Bon bon){
    // For example, with the limit at 1, a bon with one recorded error returns true.
    if (bon.getErrorCount() >= PERMANENT_ERROR_BON_RETRIES) {
      return true;
    } 
    return false;
  }
  /**
   * Must synchonize multi threads
   */
  public synchronized EcrState unlockEcr() {
    // Tries three recoveries in order and stops at the first reply that canProceed accepts: a
    // cancel, then a close, then a Total request followed by a second close. A timeout or
    // IOException at any step gives CONNECTION_LOST. Every other outcome, including all three
    // failing, returns MUST_CHECK_ECR, so the diagnostic check may lead back here.
    log("Incepem procedura de anulare");

    try {
      // first try cancel
      sendCommand(new CancelReceipt(), nextSequenceNumber());
      Response cancelResponse = readResponse();
      if (cancelResponse != null && cancelResponse.isTimeout()) {
        return EcrState.CONNECTION_LOST;
      }
      boolean cancelOk = false;
      cancelOk = canProceed(cancelResponse);
      if (cancelOk){
        // After a cancel, the pending commands of the bon are dropped but currentBon is not
        // cleared here.
        pendingCommands.clear();
        return EcrState.MUST_CHECK_ECR;
      }
      // second try close fiscal receipt
    
      sendCommand(new ClosingFiscalReceipt(), nextSequenceNumber());
      Response rspClFiscRcpt = readResponse();
      if (rspClFiscRcpt != null && rspClFiscRcpt.isTimeout()) {
        return EcrState.CONNECTION_LOST;
      }
      boolean closeFiscalReceiptOk = false;
      closeFiscalReceiptOk = canProceed(rspClFiscRcpt);
      if (closeFiscalReceiptOk){
        pendingCommands.clear();
        // After a successful close, the pending commands and the current bon are both dropped
        // without calling discardBon.
        currentBon = null;  
        return EcrState.MUST_CHECK_ECR;
      }
      // third try total + close fiscal receipt

      sendCommand(new Total(null, null,'P', null), nextSequenceNumber());
      Response totalRcprResponse = readResponse();
      if (totalRcprResponse != null && totalRcprResponse.isTimeout()) {
        return EcrState.CONNECTION_LOST;
      }
      boolean totalOk = false;
      totalOk = canProceed(totalRcprResponse);
      if (totalOk){
        sendCommand(new ClosingFiscalReceipt(), nextSequenceNumber());
        Response rspClFiscRcptSecond = readResponse();
        if (rspClFiscRcptSecond != null && rspClFiscRcptSecond.isTimeout()) {
          return EcrState.CONNECTION_LOST;
        }
        boolean closeSecondFiscReceiptOk = false;
        closeSecondFiscReceiptOk = canProceed(rspClFiscRcptSecond);
        if (closeSecondFiscReceiptOk){
          // bonul trebuie sters din lista 
          if (pendingCommands.size() > 0){
           pendingCommands.remove(0);
          }
          Bon tempBon = currentBon;
          if (currentBon != null) {
            discardBon(currentBon, null);
            currentBon = null;
          }
          Object raspuns;
          // The second close's reply is dispatched with the saved bon, as sendNextCommand does for
          // a normal close.
          raspuns = Response.buildResponse(rspClFiscRcptSecond.getData());
          if (raspuns != null) {
            dispatchResponse(raspuns, tempBon);
          } else {
            log("ACK OR UNKNOWN RESPONSE ");
          }
        return EcrState.MUST_CHECK_ECR;
        } 
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      return EcrState.CONNECTION_LOST;
    }
    return EcrState.MUST_CHECK_ECR;
  }
  
  /**
   * Returns false when there is no response, or when the errors contain command-not-allowed and
   * the infos contain receipt-open. Any other error, or none, counts as success.
   */
  private boolean canProceed(Response response){
      if (response == null) {
        return false;
      }
      boolean cmdNotAllowedErr = false;
      boolean fiscalReceiptOpenErr = false;
      Vector<ERROR_TYPE> infos = response.getInfos();
      if (infos.size() > 0) {
        for (ERROR_TYPE infoEr : infos) {
          log("INFO : " + infoEr);
          fiscalReceiptOpenErr = infoEr == ERROR_TYPE.msg23_FISCAL_RECEIPT_OPEN ? true : fiscalReceiptOpenErr;
        }
      }
      Vector<ERROR_TYPE> warnings = response.getWarnings();
      if (warnings.size() > 0) {
        for (ERROR_TYPE warningEr : warnings) {
          log("WARNING : " + warningEr);
        }
      }
      Vector<ERROR_TYPE> errors = response.getErrors();
      if (errors.size() > 0) {
        for (ERROR_TYPE err : errors) {
          log("ERROR : " + err);
          cmdNotAllowedErr = err == ERROR_TYPE.msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE ? true : cmdNotAllowedErr;
        }
        // For example, errors {command not allowed} with infos {receipt open} give false, while
        // command-not-allowed without receipt-open gives true.
        if (cmdNotAllowedErr && fiscalReceiptOpenErr) {
          log("CMD NOT ALLOWED AND RECEIPT OPEN !!");
          return false;
        } 
      } 
      return true;      
  }

  private EcrState cleanPipe() {
    // Reads and logs everything that arrives until the line has been quiet for pipeCleanTimeout,
    // then moves on to the ECR check. Any exception sends the machine back to MUST_CONNECT.
    StringBuilder str = new StringBuilder();
    try {
      // read until nothing arrives for pipeCleanTimeout ms
      long timeToWait = pipeCleanTimeout;
      long lastInputTime = System.currentTimeMillis();

      // The deadline moves forward with every chunk read. For example, with 1000 ms, data at 0 ms
      // and at 900 ms keeps the loop running until at least 1900 ms.
      while (lastInputTime + timeToWait > System.currentTimeMillis()) {
        int count = inputStream.available();

        if (count <= 0) {
          try {
            sleep(100);
          } catch (InterruptedException ignore) {
          }

          continue;
        }
        lastInputTime = System.currentTimeMillis();

        byte[] data = new byte[count];
        int ii = inputStream.read(data);
        for (int i = 0; i < ii; i++) {
          // Integer.toHexString sign-extends negative bytes, so byte 0x80 is logged as ffffff80.
          str.append(Integer.toHexString(data[i])).append(" ");
        }
      }
      log("PipeCleaned [" + str.toString() + " ]");
    } catch (Exception ex) {
      log(ex.getMessage());
      ex.printStackTrace();
      return EcrState.MUST_CONNECT;
    }
    return EcrState.MUST_CHECK_ECR;
  }

  private synchronized int nextSequenceNumber() {
    // For example, 126 becomes 127, and the next call gives 128, which resets to 1, so values stay
    // in the range 1 to 127.
    sequenceNumber++;
    if (sequenceNumber >= 128) {
      sequenceNumber = 1;
    }
    return sequenceNumber;
  }

  private synchronized int currentSequenceNumber() {
    return sequenceNumber;
  }

  private void sendCommand(Command command, int sequenceNumber) throws IOException {
    // The log shows the frame without its first 4 and last 6 bytes. For example, a 30-byte frame
    // logs bytes 4 to 23 as text, followed by the whole frame in hex.
    byte[] request = command.getBytes(sequenceNumber);
    byte[] parameters = new byte[request.length-10];
    System.arraycopy(request, 4, parameters, 0, parameters.length);
    StringBuilder s = new StringBuilder();
    String params= Utils.getStringFromAscii(parameters);
    s.append("(send cmd) >> ").append(command.getClass().getSimpleName()).append(" (parameters send) > ").append(params).append(" [");
    for (byte b : request) {
      s.append(Integer.toHexString(b)).append(" ");
    }
    s.append("]\n\n");
    log(s.toString());
    outputStream.write(request, 0, request.length);
    outputStream.flush();
  }

  /**
   * Waits up to 10 seconds for amount bytes to be available in receiver
   * @param inputStream
   * @param amount
   * @return the number of available bytes
   */
  private static int waitForBytes(InputStream inputStream, int amount, long timeout) throws IOException {
    // Polls every 100 ms until amount bytes are available or 10 seconds pass. It returns the last
    // count seen, which may be below amount; callers compare the result with what they need.
    long now = System.currentTimeMillis();
    int available = -1;
    while (now + 10000 > System.currentTimeMillis() && (available = inputStream.available()) < amount) {
      try {
        sleep(100);
      } catch (InterruptedException ex) {
      }
    }
    return available;
  }

  /**
   * Reads one reply. A frame starting with the preamble is parsed field by field, and NAK gives a
   * NAK response. SYN loops to wait for another byte. A missing first byte gives a timeout
   * response. Any other first byte, or a frame that breaks off, gives null.
   */
  private Response readResponse() throws IOException {
    int bytesAvailable;
    boolean ignoredFiledRead = false;
    Response response = null;
    do {
      StringBuilder str = new StringBuilder();
      str.append(" (response) << ");
      ignoredFiledRead = false;
      if ((bytesAvailable = waitForBytes(inputStream, 1, 10000)) <= 0) {
        log("TIMEOUT FIRST BYTE : Expected to read " + 1 + " but found " + bytesAvailable);
        Response r = new Response();
        r.setTimeout(true);
        str.append("\n");
        log(str.toString());
        return r;
      }

      int code = inputStream.read();
      switch (code) {
        case 0x01:// preamble
          str.append(Integer.toHexString(0x01)).append(" ");
          // read length
          int packageLength = inputStream.read();
          str.append(Integer.toHexString(packageLength)).append(" ");
          // read sequence 
          int ecrSequence = inputStream.read() - 0x20;
          str.append(Integer.toHexString(ecrSequence + 0x20)).append(" ");
          int currentSequence = currentSequenceNumber();
          // A sequence mismatch is only logged; the reply is still used.
          if (ecrSequence != currentSequence) {
            log("OUT OF SEQUENCE !!! ( our sequence : " + currentSequence + " ecr sequence : " + ecrSequence);
          }
          // For example, a length byte of 0x3A (58) gives 58 - 32 - 10 = 16 payload bytes.
          int commandLenghtPayload = packageLength - 0x20 - 10; // 10 is the lenght of remaining package without contents
          if (commandLenghtPayload < 0) {
            log("INVALID PACKAGE LENGTH : " + packageLength);
            response = null;
            break;
          }
          // Running out of bytes partway through a frame sets response to null, and callers then
          // go to MUST_CLEAN_PIPE rather than CONNECTION_LOST.
          if ((bytesAvailable = waitForBytes(inputStream, commandLenghtPayload, 10000)) < commandLenghtPayload) {
            log("TIMEOUT PACKAGE BYTES : Expected to read " + commandLenghtPayload + " but found " + bytesAvailable);
            Response r = new Response();
            r.setTimeout(true);
            response = null;
            break;
          }
          byte[] packageBytes = new byte[commandLenghtPayload];
          inputStream.read(packageBytes);
          for (byte b : packageBytes) {
            str.append(Integer.toHexString(b)).append(" ");
          }
          // SEPARATOR 
          if ((bytesAvailable = waitForBytes(inputStream, 1, 10000)) <= 0) {
            log("TIMEOUT SEPARATOR : Expected to read " + 1 + " but found " + bytesAvailable);
            Response r = new Response();
            r.setTimeout(true);
            response = null;
            break;
          }
          int separator = inputStream.read();
          // A wrong separator is only logged, and parsing continues.
          if (separator != 4) {
            log("SEPARATOR : Expected to read " + 4 + " but found " + separator);
          }
          str.append(Integer.toHexString(separator)).append(" ");
          // STATUS BYTES
          int statusByteLenght = 6;
          if ((bytesAvailable = waitForBytes(inputStream, statusByteLenght, 10000)) < statusByteLenght) {
            log("TIMEOUT STATUS BYTES : Expected to read " + statusByteLenght + " but found " + bytesAvailable);
            Response r = new Response();
            r.setTimeout(true);
            response = null;
            break;
          }
          byte[] statusBytes = new byte[statusByteLenght];
          inputStream.read(statusBytes, 0, statusByteLenght);
          for (byte b : statusBytes) {
            str.append(Integer.toHexString(b));
            str.delete(str.length() - 8, str.length() - 2);
            str.append(" ");
          }
          if ((bytesAvailable = waitForBytes(inputStream, 1, 10000)) <= 0) {
            log("TIMEOUT POSTAMBLE : Expected to read " + 1 + " but found " + bytesAvailable);
            Response r = new Response();
            r.setTimeout(true);
            response = null;
            break;
          }
          int postamble = inputStream.read();
          if (postamble != 5) {
            log("POSTAMBLE : Expected to read " + 5 + " but found " + postamble);
          }
          str.append(Integer.toHexString(postamble)).append(" ");
          // CRC
          int crcBytesLength = 4;
          if ((bytesAvailable = waitForBytes(inputStream, crcBytesLength, 10000)) < crcBytesLength) {
            log("TIMEOUT CRC BYTES : Expected to read " + crcBytesLength + " but found " + bytesAvailable);
            Response r = new Response();
            r.setTimeout(true);
            response = null;
            break;
          }
          byte[] crc = new byte[crcBytesLength];
          inputStream.read(crc);
          for (byte b : crc) {
            str.append(Integer.toHexString(b)).append(" ");
          }
          if ((bytesAvailable = waitForBytes(inputStream, 1, 10000)) <= 0) {
            log("TIMEOUT END SEPARATOR : Expected to read " + 1 + " but found " + bytesAvailable);
            Response r = new Response();
            r.setTimeout(true);
            response = null;
            break;
          }
          // The closing byte is read and logged but not checked.
          int n = inputStream.read();
          str.append(Integer.toHexString(n));
          response = new Response(packageBytes, statusBytes);
          // A CRC mismatch is only logged, and the response is still returned to the caller.
          boolean verifyByteArray = Utils.verifyByteArray(response.getCrc(ecrSequence), crc);
          if (!verifyByteArray) {
            log("WARNING : CRC ERROR");
          }
          break;
        case 0x15:// NAK
          str.append(" NAK ");
          response = new Response();
          response.setNakResponse(true);
          break;
        case 0x16:// SYN : the ECR is still working, read again
          ignoredFiledRead = true;
          break;
        // Any other first byte gives null and consumes nothing further; the caller drains the line
        // afterwards.
        default:
          response = null;
          break;
      }
      str.append("\n");
      // SYN iterations are not logged, so only the final reply appears in the log.
      if (!ignoredFiledRead) {
        log(str.toString());
      }
    } while (ignoredFiledRead);
    return response;
  }

  /**
   * Passes a built response to the logger by its response type
   * @param response
   * @param sourceBon
   */
  private void dispatchResponse(Object response, Bon sourceBon) {
    // Casts the reply to its concrete type by the number from getTipRaspuns and hands it to the
    // matching logerInterface method; numbers not listed are ignored.
    TipRaspuns raspuns = (TipRaspuns) response;
    switch (raspuns.getTipRaspuns()) {
      case 14:
        ReadingDateResponse date = (ReadingDateResponse) response;
        logerInterface.translateGetDateRaspuns(date);
        break;
      case 15:
        DiagnosticResponse resp = (DiagnosticResponse) response;
        String fiscalModNumber = resp.getNumberFiscalModule();
        if (fiscalModNumber != null) {
          // For example, a ten-character number yields substring(4), its last six characters,
          // which are both logged and used for the licence check.
          String lastSixDigits = fiscalModNumber.substring(fiscalModNumber.length() - 6);
          logerInterface.translateDiagnostic(resp);
          if (licenceDriver(lastSixDigits)) {
            licensed = true;
          }
        } else {
          log("REGISTRATION NUMBER IS NULL !!");
        }
        break;
      case 10:
        ClosingFiscalReceiptResponse closingResponse = (ClosingFiscalReceiptResponse) response;
        logerInterface.translateClosingFiscalReceipt(closingResponse);
        break;
      case 11:
        OpeningFiscalReceiptResponse openingResponse = (OpeningFiscalReceiptResponse) response;
        logerInterface.translateOpeningFiscalReceipt(openingResponse);
        break;
      case 1:
        Raport rr = (Raport) response;
        logerInterface.translateRaportRaspuns(rr);
        break;
      case 4:
        TaxRegistrationNumber taxRegistrationNumber = (TaxRegistrationNumber) response;
        logerInterface.translateTaxRegistrationNumber(taxRegistrationNumber);
        break;
      case 8:
        ItemReportResponse itemReport = (ItemReportResponse) response;
        logerInterface.translateItemReport(itemReport);
        break;
      case 3:
        LastDocumentPrinted lastDocument = (LastDocumentPrinted) response;
        String currentId = null;
        if (sourceBon != null) {
          currentId = sourceBon.getKey();
        }
        // isLast is true only when the queue is empty at the moment this reply arrives.
        boolean isLast = bonsQueue.getQueBoonSize() > 0 ? false : true;
        logerInterface.translateLastDocumentPrint(lastDocument, currentId, isLast);
        break;
      case 12:
        SubtotalResponse subtotal = (SubtotalResponse) response;
        logerInterface.translateSubtotal(subtotal);
        break;
      case 13:
        TotalResponse total = (TotalResponse) response;
        logerInterface.translateTotal(total);
        break;
      case 9:
        TaxRatesDruingPeriodResponse taxRates = (TaxRatesDruingPeriodResponse) response;
        logerInterface.translateTaxRateDruingPeriod(taxRates);
        break;
      case 7:
        OpenNonFiscalReceiptResponse openNonFiscalResponse = (OpenNonFiscalReceiptResponse) response;
        logerInterface.translateOpenNonFiscalReceipt(openNonFiscalResponse);
        break;
      case 6:
        DebetingCrediting debitingCrediting = (DebetingCrediting) response;
        logerInterface.translateDebitingCrediting(debitingCrediting);
        break;
      case 5:
        CloseNonFiscalReceiptResponse closeNonFiscalResponse = (CloseNonFiscalReceiptResponse) response;
        logerInterface.translateCloseNonFiscalReceipt(closeNonFiscalResponse);
        break;
      case 2:
        InfoCurentReceipt infoBon = (InfoCurentReceipt) response;
        logerInterface.translateInfoCurentReceipt(infoBon);
        break;
    }
  }

  /**
   * Queues two bons with the same ID. The first opens a fiscal receipt, reads the date, runs the
   * caller's commands and closes with a command marked last. The second only reads the last
   * printed document, whose reply is dispatched together with that ID.
   */
  public synchronized void addBon(Vector<Command> comandaBon, String feedbackBonID) {
    Bon rec = new Bon(feedbackBonID, "Comanda");
    rec.addCommand(new OpenFiscalReceipt(1, "1", 1, false));
    rec.addCommand(new ReadingDate());
    for (Command command : comandaBon) {
      rec.addCommand(command);
    }
    ClosingFiscalReceipt cls = new ClosingFiscalReceipt();
    cls.setLast(true);
    rec.addCommand(cls);
    bonsQueue.addBon(rec);

    Bon feedbackBon = new Bon(feedbackBonID, "Feedback");
    ReadingLastDocumentPrinted lst = new ReadingLastDocumentPrinted();
    lst.setLast(true);
    feedbackBon.addCommand(lst);
    bonsQueue.addBon(feedbackBon);
  }

  /**
   * The prepare methods build a one-command bon marked last and only return it; it runs once
   * passed to printAuxiliaryBon.
   */
  public Bon prepareRaportX() {
    Command comand = new RaportX();
    Bon rapoartX = new Bon("X_" + new Date(), "Comanda");
    rapoartX.addCommand(comand);
    comand.setLast(true);
    return rapoartX;
  }

  public Bon prepareRaportZ() {
    Command comand = new RaportZ();
    Bon rapoartX = new Bon("Z_" + new Date(), "Comanda");
    rapoartX.addCommand(comand);
    comand.setLast(true);
    return rapoartX;
  }

  public Bon prepareDebitingCrediting(double amount) {
    Command comand = new InternalDebitingCrediting(amount);
    Bon rapoartX = new Bon("Credit/Debit " + amount + " " + new Date(), "Comanda");
    rapoartX.addCommand(comand);
    comand.setLast(true);
    return rapoartX;
  }

  public Bon prepareDuplicat() {
    Bon rapoartX = new Bon("Duplicat_" + new Date(), "Comanda");
    DuplicateReceipt comand = new DuplicateReceipt((byte) '1');
    rapoartX.addCommand(comand);
    comand.setLast(true);
    return rapoartX;
  }

  /**
   * Queues a prepared bon unchanged; the run loop picks it up in waitForCommands.
   */
  public synchronized void printAuxiliaryBon(Bon service) {
    bonsQueue.addBon(service);
  }

  /**
   * Counts bons still in the queue, including the one currently being sent if the queue still
   * holds it.
   */
  public int getUnprintedBons() {
    return bonsQueue.getQueBoonSize();
  }
}
