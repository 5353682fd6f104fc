package com.sun.ut.console.server;

import com.sun.data.provider.TableDataProvider;
import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.Context;
import com.sun.ut.console.I18N;
import com.sun.ut.console.dtus.DesktopUnitHelper;
import com.sun.ut.console.dtus.SearchCriteria;
import com.sun.ut.service.Host;
import com.sun.ut.service.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Handler class for Server Details page
 */
public class ServerDetailsHandler extends BaseHandler {

  public static final String RESTART_TASK = "RestartTask";
  public static final String RESTARTED_HOST = "RestartedHost";
  public static final String RESTART_TIME = "RestartTime";
  public static final String TOTAL_DTUS = "TotalDtus";
  public static final String TOTAL_USER_SESSIONS = "TotalUserSessions";
  public static final String TOTAL_DISCONNECTED_USER_SESSIONS = "TotalDisconnectedUserSessions";
  public static final String TOTAL_GREETER_SESSIONS = "TotalGreeterSessions";
  public static final String TOTAL_DISCONNECTED_GREETER_SESSIONS = "TotalDisconnectedGreeterSessions";
  public static final String DISK_SPACE_PROVIDER = "DiskSpaceProvider";
  public static final String CACHED_DATA = "CachedData";
  public static final String HOSTNAME = "DetailsHostname";
  public static final int ONE_SECOND = 1000;
  public static final int USER_SESSIONS = 0;
  public static final int USER_SESSIONS_DISC = 1;
  public static final int IDLE_SESSIONS = 2;
  public static final int IDLE_SESSIONS_DISC = 3;
  private String name;
  private Host host;
  private long elapsedTime;
  private boolean bLocalhost;
  private ObjectListDataProvider diskSpaceProvider;
  private int totalDtus;
  private int totalUserSessions;
  private int totalDisconnectedUserSessions;
  private int totalGreeterSessions;
  private int totalDisconnectedGreeterSessions;
  private HashMap cachedServer;

  /**
   * Constructor for ServerDetailsHandler class
   */
  public ServerDetailsHandler() 
  {
    // getDiskSpaceInfo reads host and cachedServer, which getServerInfo sets, so this order is
    // required.
    getServerInfo();
    getDiskSpaceInfo();
  }

  /**
   * Get the information of the selected server
   */
  public void getServerInfo() 
  {
    // The selected server name is the key for every lookup below: the per-server cache entry, the
    // session host lists and the provider queries.
    name = ServerHelper.getSelectedId();

    String currentHostName = getProvider().getCurrentHostName();
    // This is a prefix match: the selected name only has to start the current host name, not equal
    // it.
    if (currentHostName.indexOf(name) == 0) {
      bLocalhost = true;
    } else {
      bLocalhost = false;
    }

    /* Try and find the data in the cache */
    HashMap cachedData = (HashMap) Context.getSessionAttribute(CACHED_DATA);
    if (cachedData != null) {
      // CACHED_DATA maps a server name to its own map of DTU and session counts, the disk space
      // provider and the restart start time.
      cachedServer = (HashMap) cachedData.get(name);
    }
    if (cachedServer == null) {
      cachedServer = new HashMap();
    }

    /* There can be many servers - we should only search for the one if 
     * this details page is being refreshed for a server that has been 
     * restarted.  */
    if (host == null) {
      
      // Only an entry still marked "restarting" is taken from the session list, so the status
      // shown is the one restart() set rather than a fresh one.
      ObjectListDataProvider allHostsProvider = 
          (ObjectListDataProvider) Context.getSessionAttribute("AllServers");
      if (allHostsProvider != null) {
         List allHosts = allHostsProvider.getList();
          Iterator it = allHosts.iterator();
          while (it.hasNext()) {
            Host nextHost = (Host) it.next();
            if (name.compareTo(nextHost.getName()) == 0) {
              if (nextHost.getRestartStatus() != null &&
                  nextHost.getRestartStatus().equals("restarting")) {
                host = nextHost;
                break;
              }
            } 
          }
      }
    }

    
    // @TODO cache the all servers and restarting servers lists. Check to make sure
    // that this isn't slowing things down  
    if (host == null ||
        !host.getName().equals(name)) {

      // When no restarting entry was found, or the held host has another name, the host list is
      // read from the provider. If no name matches, no host is held.
      List hosts = null;

      try {
        hosts = this.getProvider().getHosts();

        if (hosts != null) {
          boolean found = false;
          Iterator it = hosts.iterator();
          while (it.hasNext()) {
            host = (Host) it.next();
            if (name.compareTo(host.getName()) == 0) {
              found = true;
              break;
            }
          }

          // The role is only looked up when the selected server was found; otherwise no host is held
          if (found) {
            // Role codes 1, 2 and 4 map to standalone, primary and secondary; any other value is
            // shown as unknown.
            int role = this.getProvider().getReplicationRole(host.getName());
            switch (role) {
              case 1:
                host.setType(I18N.getResource("server_type_standalone"));
                break;

              case 2:
                host.setType(I18N.getResource("server_type_primary"));
                break;

              case 4:
                host.setType(I18N.getResource("server_type_secondary"));
                break;

              default:
                host.setType(I18N.getResource("server_type_unknown"));
                break;
            }
          } else {
            host = null;
          }
        }

      } catch (ServiceException se) {
        this.getLogger().severe(se.toString());
        this.getStatusMessage().error(se);
      }
    }
    
   /* While the server is restarting the DTU and session numbers are
    * taken from the cache */
    if ((host != null) && (host.getRestartStatus() != null) 
        && host.getRestartStatus().equals("restarting")) {
      // While restarting, each count is taken from the snapshot made in restart(). A missing key
      // leaves the field unchanged, which is 0 on a new handler.
      if (cachedServer.get(TOTAL_DTUS) != null) {
        totalDtus = ((Integer) cachedServer.get(TOTAL_DTUS)).intValue();
      }

      if (cachedServer.get(TOTAL_USER_SESSIONS) != null) {
        totalUserSessions = ((Integer) cachedServer.get(TOTAL_USER_SESSIONS)).
            intValue();
      }
      if (cachedServer.get(TOTAL_DISCONNECTED_USER_SESSIONS) != null) {
        totalDisconnectedUserSessions = ((Integer) cachedServer.get(TOTAL_DISCONNECTED_USER_SESSIONS)).
            intValue();
      }
      if (cachedServer.get(TOTAL_GREETER_SESSIONS) != null) {
        totalGreeterSessions = ((Integer) cachedServer.get(TOTAL_GREETER_SESSIONS)).
            intValue();
      }
      if (cachedServer.get(TOTAL_DISCONNECTED_GREETER_SESSIONS) != null) {
        totalDisconnectedGreeterSessions = ((Integer) cachedServer.get(TOTAL_DISCONNECTED_GREETER_SESSIONS)).
            intValue();
      }
    } else {
      totalDtus = getProvider().getCurrentDTUsNumber(name);
      try {
        // The array is indexed by the USER_SESSIONS to IDLE_SESSIONS_DISC constants (0 to 3). A
        // null result leaves the counts unchanged.
        int[] sessions = getProvider().getSessionNumbers(name);
        if (sessions != null) {
          totalUserSessions = sessions[USER_SESSIONS];
          totalDisconnectedUserSessions = sessions[USER_SESSIONS_DISC];
          totalGreeterSessions = sessions[IDLE_SESSIONS];
          totalDisconnectedGreeterSessions = sessions[IDLE_SESSIONS_DISC];
        }
      }
      catch (ServiceException se) {
        getLogger().severe(se.toString());
        getStatusMessage().error("sessions_alert_get_numbers", se);
      }
    }
  }

  /**
   * Get the disk space information for the given server
   */
  public TableDataProvider getDiskSpaceInfo() 
  {
    // A restarting server shows the disk space captured before the restart. If that entry is
    // absent, the values are read again below.
    if ((host != null) && (host.getRestartStatus() != null) &&
        host.getRestartStatus().equals("restarting")) {
      diskSpaceProvider =
          (ObjectListDataProvider) cachedServer.get(DISK_SPACE_PROVIDER);
    }
      
    if (diskSpaceProvider == null) {
      ArrayList list = new ArrayList();
      try {
        long used, free, total;
        long[] info;

        info = getProvider().getDiskSpace("/");  // NO I18N
        // Layout of the returned array: [0] total, [1] used, [2] free. DiskSpaceInfo takes them as
        // free, used, total.
        used = info[1];
        free = info[2];
        total = info[0];

        list.add(new DiskSpaceInfo(
              I18N.getResource("serverDetails_root"),
              free, used, total));

        info = getProvider().getDiskSpace("/tmp");   // NO I18N
        used = info[1];
        free = info[2];
        total = info[0];

        list.add(new DiskSpaceInfo(
              I18N.getResource("serverDetails_tmp"),
              free, used, total));

        info = getProvider().getSwapSpace();
        used = info[1];
        free = info[2];
        total = info[0];

        list.add(new DiskSpaceInfo(
              I18N.getResource("serverDetails_swap"),
              free, used, total));

      } catch (ServiceException se) {
        this.getLogger().severe(se.toString());
        this.getStatusMessage().error(se);
      }
      // After a ServiceException the provider still holds any rows added before the failure, so it
      // may have fewer than three rows or none.
      diskSpaceProvider = new ObjectListDataProvider(list);
    }

    return diskSpaceProvider;
  }

  /**
   * Get the server name
   */
  public String getName() 
  {
    return this.name;
  }

  /**
   * Get the server host info
   */
  public Host getHost() 
  {
    return host;
  }

  /**
   * Get the software version of the server
   */
  public String getSoftwareVersion() 
  {
    return getProvider().getSoftwareVersion();
  }

  /**
   * Get the operating system of the server
   */
  public String getOperatingSystem() 
  {
    // These are properties of the JVM running this code, giving text such as "SunOS 5.10 (sparc)".
    // Parts whose property is null are skipped.
    StringBuffer buffer = new StringBuffer();

    // getting system information from within the JVM
    // NO I18N

    String nameOS = "os.name";                          // e.g., "SunOS"
    String versionOS = "os.version";                    // e.g., "5.6"
    String architecture = "os.arch";                    // e.g., "sparc"

    String osProperty;

    osProperty = System.getProperty(nameOS);
    if (osProperty != null) {
      buffer.append(osProperty);
    }

    osProperty = System.getProperty(versionOS);
    if (osProperty != null) {
      buffer.append(" ");
      buffer.append(osProperty);
    }

    osProperty = System.getProperty(architecture);
    if (osProperty != null) {
      buffer.append(" (");
      buffer.append(osProperty);
      buffer.append(")");
    }

    return buffer.toString();
  }

  /**
   * Get the elapsed time of the server being restarted
   */
  public String getElapsedTime() 
  {
    elapsedTime = 0;
    Long startTime = (Long) cachedServer.get(RESTART_TIME);
    if (startTime != null) { 
      // RESTART_TIME is in milliseconds. Integer division gives whole seconds, for example 125900
      // ms becomes "125". With no restart time recorded the result is "0".
      elapsedTime = (System.currentTimeMillis() - 
          startTime.longValue()) / ONE_SECOND;
    }
    return String.valueOf(elapsedTime);
  }

  /**
   * Get the total desktop units for the given server
   */
  public int getTotalDtus() 
  {
    return totalDtus;
  }

  /**
   * Get the total user sessions for the given server
   */
  public int getTotalUserSessions() 
  {
    // Connected plus disconnected, for example 5 + 2 = 7. getUserSessions returns only the
    // connected 5.
    return totalUserSessions + totalDisconnectedUserSessions;
  }

  public int getUserSessions()
  {
    return totalUserSessions;
  }

  /**
   * Get the total greeter sessions for the given server
   */
  public int getTotalGreeterSessions() 
  {
    return totalGreeterSessions + totalDisconnectedGreeterSessions;
  }

  /**
    * Navigate to the viewServerDesktopUnits page
    */
  public String showDTUs() 
  {
    SearchCriteria criteria = DesktopUnitHelper.getSearchCriteria();
    // The DTU page is left searching current units by this server's name, with no unit
    // preselected.
    criteria.setFilter("current");
    criteria.setSearchString(getName());
    DesktopUnitHelper.setSelectedId(null);
    return "viewServerDesktopUnits";
  }
  
  public boolean isLocalHost()
  {
    return bLocalhost;
  }

  /**
   * All the restart functionality lives here
   *
   * @param isColdRestart if true, a cold restart is suggested
   */
  protected void restart(boolean isColdRestart) 
  {
    if (this.host != null) {
      RestartServicesTask task =
          new RestartServicesTask(getAdminContext(), this.host, isColdRestart);

      ObjectListDataProvider dataProvider =
            (ObjectListDataProvider)Context.getSessionAttribute("AllServers");

      /*
       * Get the list of servers being restarted
       */
      ArrayList restarting = (ArrayList)Context.getSessionAttribute("ServersRestarting");
      // The restart list keeps one entry per server name. A repeat restart replaces that entry
      // with this host object.
      if (restarting == null) {
          restarting = new ArrayList();
          restarting.add(this.host);
        }
        else {
          /* 
           * Check to see if this server has already been added to the list
           */
          boolean isNewRestarter = true;
          for(int i = 0; i < restarting.size(); i++) {
            Host nextHost = (Host) restarting.get(i);
            if (this.host.getName().compareTo(nextHost.getName()) == 0) {
              /*
               * Update the entry in the list of servers that are 
               * being restarted 
               */
               restarting.set(i, this.host);
               isNewRestarter = false;
            }
          }

          if (isNewRestarter) {
            restarting.add(this.host);
          }
      }
            
      /*
       * Get the list of all servers
       */    
      List hosts = new ArrayList();
      // The session list is preferred. If a fetch fails, the empty list is stored as AllServers
      // below.
      if (dataProvider == null) {
         try {
          hosts = getProvider().getHosts();
        } catch (ServiceException se) {
          this.getLogger().severe(se.toString());
          this.getStatusMessage().error(se);
        }
      } else {
          hosts = dataProvider.getList();
      } 
      
      /* 
       * Find the restarting server being restarted in the list of servers
       *and update the status */
      for(int i = 0; i < hosts.size(); i++) {
        Host nextHost = (Host) hosts.get(i);
        if (this.host.getName().compareTo(nextHost.getName()) == 0) {
          // @TODO eliminate rebuilding the list here
          hosts.set(i, this.host);
        }
      }

      /* 
       * Cache the detailed information for this server 
       */
      HashMap cachedData = (HashMap) Context.getSessionAttribute(CACHED_DATA);
      if (cachedData == null) {
        cachedData = new HashMap();
      }
      // The counts and disk space provider are cached before the status changes, so refreshes
      // during the restart show the values from before it.
      cachedServer.put(TOTAL_DTUS, new Integer(totalDtus));
      cachedServer.put(TOTAL_USER_SESSIONS, new Integer(totalUserSessions));
      cachedServer.put(TOTAL_DISCONNECTED_USER_SESSIONS, new Integer(totalDisconnectedUserSessions));
      cachedServer.put(TOTAL_GREETER_SESSIONS, new Integer(totalGreeterSessions));
      cachedServer.put(
          TOTAL_DISCONNECTED_GREETER_SESSIONS, 
          new Integer(totalDisconnectedGreeterSessions));
      cachedServer.put(DISK_SPACE_PROVIDER, diskSpaceProvider);
      
      /* Store the updated list of servers */
      Context.setSessionAttribute("AllServers", 
          new ObjectListDataProvider(hosts));
      // The same host object is stored in both session lists, so setting its restart status below
      // also updates those entries.
      Context.setSessionAttribute("ServersRestarting", restarting);
      // The start time read by getElapsedTime.
      cachedServer.put(RESTART_TIME, new Long(System.currentTimeMillis()));
      cachedData.put(this.host.getName(), cachedServer);
      Context.setSessionAttribute(CACHED_DATA, cachedData);
      this.host.setRestartStatus("restarting");
      if (isColdRestart) {
        this.host.setLastRestartType("cold_restart");
      } else {
        this.host.setLastRestartType("warm_restart");
      }
      // The task starts only after all session state is in place, so a refresh during the restart
      // finds the cached data.
      task.start();
    }
  }

  /**
   * Do a warm restart and return success page
   */
  public String warmRestart() 
  {
    // The pending-restart notice is cleared before the restart is issued.
    getNotification().setRestartRequired(false);
    restart(false);
    return "success";
  }

  /**
   * Do a cold restart and return success page
   */
  public String coldRestart() 
  {
    getNotification().setColdRestartRequired(false);
    restart(true);
    return "success";
  }

  /**
   * Update the status of an restarting server when done with the restart
   */
  public boolean isRestartInProgress() 
  {
    boolean restartInProgress = false;
    ArrayList serversRestarting = (ArrayList) Context.getSessionAttribute(
        "ServersRestarting");

    // A server missing from the restart list, or not found at all, has no restart to report.
    if ((serversRestarting == null) || (host == null) ||
        !isServerInRestartList(serversRestarting)) {
      restartInProgress = false;
    } else if (isCurrentServerRestarting(serversRestarting)) {
      restartInProgress = true;
    } else {
        // The restart has ended, so it is audited and reported once, its cached data is dropped,
        // and the details are reloaded.
        Host restartedHost = getServerFromRestartList(serversRestarting);
        String restartedHostName = "";
        if (restartedHost != null) {
          restartedHostName = restartedHost.getName();
        }
         
        String statusRestartType, auditRestartType;
        statusRestartType = I18N.getResource("servers_table_warm_restart_button");
        auditRestartType = this.getAuditService().getMessage("restart_warm");
        // Any last restart type other than "warm_restart" is reported as cold.
        if (isColdRestart(restartedHost)) {
          auditRestartType = this.getAuditService().getMessage("restart_cold");
          statusRestartType = I18N.getResource("servers_table_cold_restart_button");
        }
        if (isRestartSuccessful(restartedHost)) {
          // show restart message
          String[] auditArgs = {auditRestartType, restartedHostName};
          this.getAuditService().publishEvent("servers_restart", auditArgs);
          String[] args = {statusRestartType, restartedHostName};
          this.getStatusMessage().info("server_restart_done",
              I18N.getResource("restart_success_single", args));
        } else {
                  // show restart failed message
          String[] auditArgs = {auditRestartType, restartedHostName};
          this.getAuditService().publishEvent("servers_restart_failed", auditArgs);
          String[] args = { restartedHostName };
          this.getStatusMessage().error(
              "server_restart_failed_alert", I18N.getResource("restart_failed_single", args));
        }
        // This removes the server from the restart list, so later calls take the first branch and
        // report no restart again.
        updateCachedData();
        restartInProgress = false;
        // reset query for dtus
        getServerInfo();
    }
    return restartInProgress;
  }

  /**
   * Handler for warm restart action. Call confirmation method
   */
  public String getWarmRestartOnClick() 
  {
    // The action proceeds unless the confirm function returns false.
    return "javascript: " +
        "if (confirmWarmRestart(\"" + 
            I18N.getResource("server_restart_warm_popup2") +
        "\" ) == false) return false";
  }

  /**
   * Handler for cold restart action. Call confirmation method
   */
  public String getColdRestartOnClick() 
  {
    return "javascript: " +
        "if (confirmColdRestart(\"" + 
            I18N.getResource("server_restart_cold_popup2") +
        "\" ) == false) return false";
  }


  /**
   * Check if a server's restart was successful
   *
   * @param server the server to check the restart status of
   */
  private boolean isRestartSuccessful(Host server) 
  {
    // Any status other than "restart_failed", including null, counts as success.
    return !"restart_failed".equals(server.getRestartStatus());
  }
  
  private void updateCachedData()
  {
    ObjectListDataProvider allServers = 
        (ObjectListDataProvider) Context.getSessionAttribute("AllServers");

    ArrayList restartingServers = 
        (ArrayList) Context.getSessionAttribute("ServersRestarting");
    HashMap cachedData = (HashMap) Context.getSessionAttribute(CACHED_DATA);

    // AllServers is dropped only when no server in it is restarting, so the next page load fetches
    // a fresh list.
    if (!isAnyServerRestarting(allServers.getList())) {
      Context.setSessionAttribute("AllServers", null);
    }

    if (restartingServers != null) {
      for (int i = 0; i < restartingServers.size(); i++) {
        Host server = (Host) restartingServers.get(i);
        if (host.getName().compareTo(server.getName()) == 0) {
          // Only the first matching entry is removed. The loop stops because removal shifts the
          // indexes.
          restartingServers.remove(i);
          break;
        }
      }
      if (restartingServers.size() == 0) {
        // An empty list is stored as null, which isRestartInProgress treats as no restart.
        Context.setSessionAttribute("ServersRestarting", null);
      } else {
        Context.setSessionAttribute("ServersRestarting", 
            restartingServers);
      }
    }

    if (cachedData.get(host.getName()) != null) {
      cachedData.remove(host.getName());
    }

    if (cachedData.isEmpty()) {
      // An empty cache is stored as null, like the restart list.
      Context.setSessionAttribute(CACHED_DATA, null);
    } else {
      Context.setSessionAttribute(CACHED_DATA, cachedData);
    }
  }
  
  private boolean isCurrentServerRestarting(ArrayList servers)
  {
      if (servers != null) {
        for (int i = 0; i < servers.size(); i++) {
          Host server = (Host) servers.get(i);
          if (host.getName().compareTo(server.getName()) == 0) {
            if (server.getRestartStatus() != null &&
                server.getRestartStatus().equals("restarting")) {
              return true;
            }
          }
        }
      }
      return false;
  }
  
  /**
   * Any restarting server keeps the cached list alive.
   */
  private boolean isAnyServerRestarting(List servers)
  {
      /*
       * Make sure that no other servers are being restarted before removing
       * all servers from the cache
       */
      if (servers != null) {
        for (int i = 0; i < servers.size(); i++) {
          Host server = (Host) servers.get(i);
          if (server.getRestartStatus() != null &&
              server.getRestartStatus().equals("restarting")) {
            return true;
          }
        }
      }
      return false;
  }
      
  private Host getServerFromRestartList(ArrayList servers)
  {
      Host theHost = null;
      if (servers != null) {
        for (int i = 0; i < servers.size(); i++) {
          Host server = (Host) servers.get(i);
          if (host.getName().compareTo(server.getName()) == 0) {
            theHost = server;
            break;
          }
        }
      }
      return theHost;
  }
  
  private boolean isServerInRestartList(ArrayList servers)
  {
    if (servers != null) {
      for (int i = 0; i < servers.size(); i ++) {
        Host server = (Host) servers.get(i);
        if (host.getName().compareTo(server.getName()) == 0) {
         return true;
        }
      }
    }
    return false;
  }
  
  private boolean isColdRestart(Host server)
  {
    // Only "warm_restart" counts as warm.
    if (server.getLastRestartType().equals("warm_restart")) {
      return false;
    } else {
      return true;
    }
  }
}
