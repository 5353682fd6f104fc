package com.sun.ut.service;

/**
 * A failed call to the server software
 */
public class ServiceException extends Exception {

  public ServiceException(String message) 
  {
    super(message);
  }
}
