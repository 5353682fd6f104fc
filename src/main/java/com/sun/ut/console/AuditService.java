/*
 * Looks up console texts by key and writes formatted audit records to one shared logger.
 */
package com.sun.ut.console;

import java.util.logging.Logger;

/**
 * Writes the audit records of the console
 */
public class AuditService {

  private static final Logger auditLogger = Logger.getLogger("com.sun.ut.console.audit");

  public String getMessage(String key) 
  {
    return I18N.getResource(key);
  }

  /**
   * Each entry of args fills its placeholder of the text; the record is logged at INFO level.
   */
  public void publishEvent(String key, String[] args) 
  {
    auditLogger.info(I18N.getResource(key, args));
  }
}
