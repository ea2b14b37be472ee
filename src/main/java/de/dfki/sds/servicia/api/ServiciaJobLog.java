/*
 * Job log kept as a list of lines, parsed from and rendered to text joined with CRLF. The tail
 * methods keep the last N lines, either as a list view or as a new log built from re-joined text.
 */
package de.dfki.sds.servicia.api;

import de.dfki.commons.array.Easy;

import java.util.ArrayList;
import java.util.List;

public class ServiciaJobLog {
  
  public static final int NO_LIMIT = Integer.MAX_VALUE;
  
  public static final String LINE_DELIMITER = "\r\n";

  private List<String> logMessages;


  public ServiciaJobLog() {
    this(null);
  }

  /**
   * Null or empty text gives an empty list; otherwise the text is split on CRLF.
   */
  public ServiciaJobLog(String messages) {
    if (Easy.isEmpty(messages))
      this.logMessages = new ArrayList<>();
    else
      this.logMessages = Easy.nullToEmpty(messages.split(LINE_DELIMITER));
  }

  public void addLine(String text) {
    logMessages.add(text);
  }



  public String getLogMessagesAsText(int limit) {
    return getLogMessages(limit).getLogMessagesAsText();
  }

  public List<String> getLogMessagesAsList() {
    return logMessages;
  }

  public List<String> getLogMessagesAsList(int lastNLines) {
    List<String> logMsgs = getLogMessagesAsList();
    if (lastNLines < logMsgs.size()) {
      logMsgs = logMsgs.subList(logMsgs.size() - lastNLines, logMsgs.size());
    }
    return logMsgs;
  }

  public static String getLogMessagesAsText(List<String> lines) {
    return String.join(LINE_DELIMITER, lines);
  }

  public String getLogMessagesAsText() {
    return String.join(LINE_DELIMITER, logMessages);
  }
  
  
  protected String msgsToString(List<String> msgs) {
    return String.join(LINE_DELIMITER, msgs);
  }

  /**
   * Same tail selection, but the lines are joined and split again into a separate log, so later
   * additions to this log do not reach the copy.
   */
  public ServiciaJobLog getLogMessages(int lastNLines) {
    List<String> logMsgs = getLogMessagesAsList();
    if (lastNLines < logMsgs.size()) {
      logMsgs = logMsgs.subList(logMsgs.size() - lastNLines, logMsgs.size());
    }
    return new ServiciaJobLog(msgsToString(logMsgs));
  }

}
