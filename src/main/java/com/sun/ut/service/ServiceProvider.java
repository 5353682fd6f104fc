package com.sun.ut.service;

import java.util.List;

/**
 * The service calls of the server software
 */
public interface ServiceProvider {

  /** The name of the host this console runs on */
  String getCurrentHostName();

  /** The servers of the group, as Host objects */
  List getHosts() throws ServiceException;

  /** 1 standalone, 2 primary, 4 secondary */
  int getReplicationRole(String hostName);

  int getCurrentDTUsNumber(String hostName);

  /** user, user disconnected, greeter, greeter disconnected */
  int[] getSessionNumbers(String hostName) throws ServiceException;

  /** {total, used, free} in KB */
  long[] getDiskSpace(String path) throws ServiceException;

  /** {total, used, free} in KB */
  long[] getSwapSpace() throws ServiceException;

  String getSoftwareVersion();

  void restartServices(String hostName, boolean cold) throws ServiceException;
}
