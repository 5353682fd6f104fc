package com.sun.ut.console;

import java.util.Map;
import javax.faces.context.FacesContext;

/**
 * Session attributes of the current request
 */
public class Context {

  public static Object getSessionAttribute(String name) 
  {
    return getSessionMap().get(name);
  }

  /**
   * Set a session attribute; null removes it
   */
  public static void setSessionAttribute(String name, Object value) 
  {
    if (value == null) {
      getSessionMap().remove(name);
    } else {
      getSessionMap().put(name, value);
    }
  }

  private static Map getSessionMap() 
  {
    return FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
  }
}
