package com.sun.data.provider.impl;

import com.sun.data.provider.TableDataProvider;

import java.util.List;

/**
 * Stand-in for the list-backed table data provider of the maker's data-provider library, which
 * is not used here: it holds the list it is given.
 */
public class ObjectListDataProvider implements TableDataProvider {

  private List list;

  public ObjectListDataProvider(List list) 
  {
    this.list = list;
  }

  public List getList() 
  {
    return list;
  }
}
