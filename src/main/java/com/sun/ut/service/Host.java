/*
 * Holds a server of the group by its name, with its type and the status and type of its last
 * restart, all as strings.
 */
package com.sun.ut.service;

/**
 * A server of the group, with the state of its last restart
 */
public class Host {

  private String name;
  private String type;
  /**
   * RestartServicesTask sets this to restarted or restart_failed when its run ends.
   */
  private String restartStatus;
  private String lastRestartType;

  /**
   * Only the name is set here; type and restart fields stay null until their setters run.
   */
  public Host(String name) 
  {
    this.name = name;
  }

  public String getName() 
  {
    return name;
  }

  public String getType() 
  {
    return type;
  }

  public void setType(String type) 
  {
    this.type = type;
  }

  public String getRestartStatus() 
  {
    return restartStatus;
  }

  public void setRestartStatus(String restartStatus) 
  {
    this.restartStatus = restartStatus;
  }

  public String getLastRestartType() 
  {
    return lastRestartType;
  }

  public void setLastRestartType(String lastRestartType) 
  {
    this.lastRestartType = lastRestartType;
  }
}
