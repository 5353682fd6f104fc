package com.sun.ut.console.server;

import com.sun.ut.console.AdminContext;
import com.sun.ut.service.Host;
import com.sun.ut.service.ServiceException;

import java.util.logging.Logger;

/**
 * Restarts the services of a server off the request thread and leaves the result in its status
 */
public class RestartServicesTask extends Thread {

  private AdminContext adminContext;
  private Host host;
  private boolean cold;

  public RestartServicesTask(AdminContext adminContext, Host host, boolean cold) 
  {
    this.adminContext = adminContext;
    this.host = host;
    this.cold = cold;
  }

  public void run() 
  {
    try {
      adminContext.getProvider().restartServices(host.getName(), cold);
      host.setRestartStatus("restarted");
    } catch (ServiceException se) {
      Logger.getLogger("com.sun.ut.console").severe(se.toString());
      host.setRestartStatus("restart_failed");
    }
  }
}
