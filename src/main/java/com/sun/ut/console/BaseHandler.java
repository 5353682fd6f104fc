package com.sun.ut.console;

import com.sun.ut.service.ServiceProvider;
import com.sun.ut.service.StateFileServiceProvider;

import java.util.logging.Logger;

/**
 * Base class of the console's page handlers
 */
public class BaseHandler {

  public static final String NOTIFICATION = "Notification";
  // The one provider of the console, shared by every handler and task
  private static final AdminContext adminContext =
      new AdminContext(new StateFileServiceProvider());
  private static final Logger logger = Logger.getLogger("com.sun.ut.console");
  private static final StatusMessage statusMessage = new StatusMessage();
  private static final AuditService auditService = new AuditService();

  public ServiceProvider getProvider() 
  {
    return adminContext.getProvider();
  }

  public Logger getLogger() 
  {
    return logger;
  }

  public StatusMessage getStatusMessage() 
  {
    return statusMessage;
  }

  public AdminContext getAdminContext() 
  {
    return adminContext;
  }

  public AuditService getAuditService() 
  {
    return auditService;
  }

  /**
   * Get the restart notice of the session, created on first use
   */
  public Notification getNotification() 
  {
    Notification notification = (Notification) Context.getSessionAttribute(NOTIFICATION);
    if (notification == null) {
      notification = new Notification();
      Context.setSessionAttribute(NOTIFICATION, notification);
    }
    return notification;
  }
}
