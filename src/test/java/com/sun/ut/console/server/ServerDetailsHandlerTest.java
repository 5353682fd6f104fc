/*
 * Checks the server details page handler in a mock faces context against a properties state file:
 * the shown counts and disk rows, the errors on missing or unreadable state, and warm and cold
 * restarts run on a background thread. Every service call rereads the file named by servers.file,
 * so rewriting it mid-test changes what later handlers see.
 */
package com.sun.ut.console.server;

import static org.junit.Assert.*;

import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.I18N;
import com.sun.ut.console.dtus.DesktopUnitHelper;
import com.sun.ut.console.dtus.SearchCriteria;
import com.sun.ut.service.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.faces.application.FacesMessage;
import org.apache.myfaces.test.base.junit4.AbstractJsfTestCase;
import org.junit.Test;

public class ServerDetailsHandlerTest extends AbstractJsfTestCase {

  /**
   * alpha is primary (role 2) with sessions 5,2,1,0; beta has role 7, which is none of 1, 2 or 4,
   * and no sessions entry.
   */
  private static final String GROUP = "servers=alpha,beta\nalpha.role=2\nalpha.dtus=3\n"
      + "alpha.sessions=5,2,1,0\nbeta.role=7\n";

  @Test
  public void showsDetailsAndDiskSpace() throws Exception {
    useState(GROUP);
    request.addParameter("id", "alpha");
    ServerDetailsHandler handler = new ServerDetailsHandler();
    // Role 2 shows as Primary; totals add connected and disconnected sessions, users 5 + 2 = 7 and
    // greeters 1 + 0 = 1.
    assertEquals("Primary", handler.getHost().getType());
    assertEquals(3, handler.getTotalDtus());
    assertEquals(7, handler.getTotalUserSessions());
    assertEquals(5, handler.getUserSessions());
    assertEquals(1, handler.getTotalGreeterSessions());
    List rows = ((ObjectListDataProvider) handler.getDiskSpaceInfo()).getList();
    // Three rows, with root first and swap last.
    assertEquals(3, rows.size());
    DiskSpaceInfo root = (DiskSpaceInfo) rows.get(0);
    assertEquals(I18N.getResource("serverDetails_root"), root.getName());
    assertEquals(new File("/").getTotalSpace() / 1024, root.getTotal());
    // The provider derives used as total minus free, so the two sum to total.
    assertEquals(root.getTotal(), root.getFree() + root.getUsed());
    assertEquals(I18N.getResource("serverDetails_swap"), ((DiskSpaceInfo) rows.get(2)).getName());
  }

  @Test
  public void missingSessionNumbersAndUnknownRole() throws Exception {
    useState(GROUP);
    request.addParameter("id", "beta");
    ServerDetailsHandler handler = new ServerDetailsHandler();
    // With no beta.sessions entry getSessionNumbers throws, so an error is expected and the counts
    // fall back to zero.
    assertTrue(summaries().contains(I18N.getResource("sessions_alert_get_numbers")));
    assertEquals(0, handler.getTotalUserSessions());
    assertEquals(0, handler.getTotalGreeterSessions());
    assertEquals(I18N.getResource("server_type_unknown"), handler.getHost().getType());

    // An unreadable file makes every load fail, so no host is found and the disk rows are empty.
    System.setProperty("servers.file", "no/such/servers.properties");
    ServerDetailsHandler unreadable = new ServerDetailsHandler();
    assertNull(unreadable.getHost());
    assertTrue(((ObjectListDataProvider) unreadable.getDiskSpaceInfo()).getList().isEmpty());
  }

  @Test
  public void warmRestartShowsCachedCountsThenReportsSuccess() throws Exception {
    // restart.delay=1 keeps the restart thread asleep for one second, long enough to look at the
    // page mid-restart.
    useState(GROUP + "restart.delay=1\n");
    request.addParameter("id", "alpha");
    ServerDetailsHandler handler = new ServerDetailsHandler();
    assertEquals("success", handler.warmRestart());
    // New counts of 9 show whether a later handler reads fresh or cached numbers.
    useState(GROUP.replace("5,2,1,0", "9,0,0,0") + "restart.delay=1\n");

    ServerDetailsHandler during = new ServerDetailsHandler();
    assertTrue(during.isRestartInProgress());
    // Still 7, not 9: while the restart runs the counts come from the cached values.
    assertEquals(7, during.getTotalUserSessions());

    waitForRestart(handler.getHost());
    ServerDetailsHandler after = new ServerDetailsHandler();
    assertFalse(after.isRestartInProgress());
    assertTrue(summaries().contains(I18N.getResource("server_restart_done")));
    // Once the restart ends both the restarting marker and the cached data leave the session, so
    // the counts are read anew.
    assertNull(session.getAttribute("ServersRestarting"));
    assertNull(session.getAttribute(ServerDetailsHandler.CACHED_DATA));
    assertEquals(9, after.getTotalUserSessions());
  }

  @Test
  public void coldRestartOfServerThatLeftTheGroupFails() throws Exception {
    useState(GROUP);
    request.addParameter("id", "alpha");
    ServerDetailsHandler handler = new ServerDetailsHandler();
    // With alpha gone from the group, restartServices throws after a zero-second delay and the
    // task records restart_failed.
    useState("servers=beta\n");
    assertEquals("success", handler.coldRestart());
    waitForRestart(handler.getHost());
    ServerDetailsHandler unlisted = new ServerDetailsHandler();
    assertNull(unlisted.getHost());
    assertFalse(unlisted.isRestartInProgress());
    assertFalse(handler.isRestartInProgress());
    assertTrue(summaries().contains(I18N.getResource("server_restart_failed_alert")));
  }

  @Test
  public void showDTUsSearchesCurrentUnitsOfServer() throws Exception {
    useState(GROUP);
    request.addParameter("id", "alpha");
    DesktopUnitHelper.setSelectedId("unit1");
    // A unit selected earlier must be cleared and the search set to the current units of alpha.
    assertEquals("viewServerDesktopUnits", new ServerDetailsHandler().showDTUs());
    SearchCriteria criteria = DesktopUnitHelper.getSearchCriteria();
    assertEquals("current", criteria.getFilter());
    assertEquals("alpha", criteria.getSearchString());
    assertNull(session.getAttribute(DesktopUnitHelper.SELECTED_ID));
  }

  /**
   * Each call writes a new temp file, deleted when the JVM exits, and points the provider at it.
   */
  private void useState(String state) throws Exception {
    File file = File.createTempFile("servers", ".properties");
    file.deleteOnExit();
    Files.write(file.toPath(), state.getBytes());
    System.setProperty("servers.file", file.getPath());
  }

  /**
   * Polls every 100 ms while the status is restarting and gives up after 100 tries, about ten
   * seconds, without failing.
   */
  private void waitForRestart(Host host) throws InterruptedException {
    for (int i = 0; i < 100 && "restarting".equals(host.getRestartStatus()); i++) {
      Thread.sleep(100);
    }
  }

  /**
   * Gathers the summaries of all messages on the faces context, where StatusMessage adds them with
   * a null client id.
   */
  private List summaries() {
    List summaries = new ArrayList();
    for (Iterator it = facesContext.getMessages(); it.hasNext();) {
      summaries.add(((FacesMessage) it.next()).getSummary());
    }
    return summaries;
  }
}
