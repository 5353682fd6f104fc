package com.sun.ut.service;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the thin-client server software, which commands the group's servers and is not
 * rebuilt here. Every call reads the group's state from a properties file, its path from the
 * system property servers.file (default stubs/servers.properties):
 *   servers=alpha,beta       the servers of the group
 *   alpha.role=2             1 standalone, 2 primary, 4 secondary
 *   alpha.dtus=3             desktop units on the server
 *   alpha.sessions=5,2,1,0   user, user disconnected, greeter, greeter disconnected
 *   version=4.0              the software version
 *   restart.delay=5          the seconds a restart takes
 * Disk space, swap and the host name are this machine's own.
 */
public class StateFileServiceProvider implements ServiceProvider {

  public String getCurrentHostName() 
  {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      return "localhost";
    }
  }

  public List getHosts() throws ServiceException 
  {
    List hosts = new ArrayList();
    for (Object name : getNames(load())) {
      hosts.add(new Host((String) name));
    }
    return hosts;
  }

  public int getReplicationRole(String hostName) 
  {
    return getNumber(hostName + ".role");
  }

  public int getCurrentDTUsNumber(String hostName) 
  {
    return getNumber(hostName + ".dtus");
  }

  public int[] getSessionNumbers(String hostName) throws ServiceException 
  {
    Properties state = load();
    String sessions = state.getProperty(hostName + ".sessions");
    if (!getNames(state).contains(hostName) || sessions == null) {
      throw new ServiceException("No session numbers for " + hostName);
    }
    String[] parts = sessions.split(",");
    int[] numbers = new int[4];
    for (int i = 0; i < numbers.length; i++) {
      numbers[i] = Integer.parseInt(parts[i].trim());
    }
    return numbers;
  }

  public long[] getDiskSpace(String path) throws ServiceException 
  {
    load();
    File file = new File(path);
    long total = file.getTotalSpace() / 1024;
    long free = file.getFreeSpace() / 1024;
    return new long[] {total, total - free, free};
  }

  public long[] getSwapSpace() throws ServiceException 
  {
    load();
    long total = 0;
    long free = 0;
    try {
      for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
        String[] fields = line.split("\\s+");
        if (fields[0].equals("SwapTotal:")) {
          total = Long.parseLong(fields[1]);
        } else if (fields[0].equals("SwapFree:")) {
          free = Long.parseLong(fields[1]);
        }
      }
    } catch (IOException e) {
      throw new ServiceException("Cannot read swap space: " + e.getMessage());
    }
    return new long[] {total, total - free, free};
  }

  public String getSoftwareVersion() 
  {
    try {
      return load().getProperty("version", "");
    } catch (ServiceException e) {
      return "";
    }
  }

  /**
   * Waits the restart delay, then fails if the server has left the group
   */
  public void restartServices(String hostName, boolean cold) throws ServiceException 
  {
    try {
      Thread.sleep(1000 * Long.parseLong(load().getProperty("restart.delay", "0").trim()));
    } catch (InterruptedException e) {
      throw new ServiceException("Restart of " + hostName + " interrupted");
    }
    if (!getNames(load()).contains(hostName)) {
      throw new ServiceException(hostName + " is not a server of the group");
    }
  }

  private Properties load() throws ServiceException 
  {
    String path = System.getProperty("servers.file", "stubs/servers.properties");
    Properties state = new Properties();
    try (Reader reader = new FileReader(path)) {
      state.load(reader);
    } catch (IOException e) {
      throw new ServiceException("Cannot read " + path + ": " + e.getMessage());
    }
    return state;
  }

  private List getNames(Properties state) 
  {
    return Arrays.asList(state.getProperty("servers", "").trim().split("\\s*,\\s*"));
  }

  private int getNumber(String key) 
  {
    try {
      return Integer.parseInt(load().getProperty(key, "0").trim());
    } catch (ServiceException | NumberFormatException e) {
      return 0;
    }
  }
}
