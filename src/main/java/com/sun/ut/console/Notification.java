package com.sun.ut.console;

/**
 * The session's notice that a warm or a cold restart is required
 */
public class Notification {

  private boolean restartRequired;
  private boolean coldRestartRequired;

  public void setRestartRequired(boolean restartRequired) 
  {
    this.restartRequired = restartRequired;
  }

  public void setColdRestartRequired(boolean coldRestartRequired) 
  {
    this.coldRestartRequired = coldRestartRequired;
  }
}
