package com.sun.ut.console.server;

import com.sun.ut.console.Context;
import javax.faces.context.FacesContext;

/**
 * The server selected in the session
 */
public class ServerHelper {

  public static final String SELECTED_ID = "SelectedServer";

  /**
   * Get the selected server's name; a request parameter id selects one
   */
  public static String getSelectedId() 
  {
    String id = (String) FacesContext.getCurrentInstance().getExternalContext().
        getRequestParameterMap().get("id");
    if (id != null) {
      Context.setSessionAttribute(SELECTED_ID, id);
    }
    return (String) Context.getSessionAttribute(SELECTED_ID);
  }
}
