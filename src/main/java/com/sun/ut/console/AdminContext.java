package com.sun.ut.console;

import com.sun.ut.service.ServiceProvider;

/**
 * What a task needs off the request thread
 */
public class AdminContext {

  private ServiceProvider provider;

  public AdminContext(ServiceProvider provider) 
  {
    this.provider = provider;
  }

  public ServiceProvider getProvider() 
  {
    return provider;
  }
}
