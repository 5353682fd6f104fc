package com.sun.ut.console.dtus;

import com.sun.ut.console.Context;

/**
 * The desktop units search and selection of the session
 */
public class DesktopUnitHelper {

  public static final String SEARCH_CRITERIA = "DtuSearchCriteria";
  public static final String SELECTED_ID = "SelectedDtu";

  /**
   * Get the session's search criteria, created on first use
   */
  public static SearchCriteria getSearchCriteria() 
  {
    SearchCriteria criteria = (SearchCriteria) Context.getSessionAttribute(SEARCH_CRITERIA);
    if (criteria == null) {
      criteria = new SearchCriteria();
      Context.setSessionAttribute(SEARCH_CRITERIA, criteria);
    }
    return criteria;
  }

  public static void setSelectedId(String id) 
  {
    Context.setSessionAttribute(SELECTED_ID, id);
  }
}
