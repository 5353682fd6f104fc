/*
 * Queues status messages on the current faces context; the summary comes from a resource key or
 * from an exception's own message.
 */
package com.sun.ut.console;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * The status messages shown on the page
 */
public class StatusMessage {

  public void info(String key, String detail) 
  {
    add(FacesMessage.SEVERITY_INFO, I18N.getResource(key), detail);
  }

  public void error(Exception e) 
  {
    // The exception's message becomes the summary, with no detail.
    add(FacesMessage.SEVERITY_ERROR, e.getMessage(), null);
  }

  public void error(String key, Exception e) 
  {
    error(key, e.getMessage());
  }

  public void error(String key, String detail) 
  {
    add(FacesMessage.SEVERITY_ERROR, I18N.getResource(key), detail);
  }

  private void add(FacesMessage.Severity severity, String summary, String detail) 
  {
    // A null client id makes the message global, not bound to any one component.
    FacesContext.getCurrentInstance().addMessage(null,
        new FacesMessage(severity, summary, detail));
  }
}
