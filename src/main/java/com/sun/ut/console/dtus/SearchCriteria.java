package com.sun.ut.console.dtus;

/**
 * The desktop units search: its filter and search string
 */
public class SearchCriteria {

  private String filter;
  private String searchString;

  public String getFilter() 
  {
    return filter;
  }

  public void setFilter(String filter) 
  {
    this.filter = filter;
  }

  public String getSearchString() 
  {
    return searchString;
  }

  public void setSearchString(String searchString) 
  {
    this.searchString = searchString;
  }
}
