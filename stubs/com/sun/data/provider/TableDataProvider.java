package com.sun.data.provider;

/**
 * Stand-in for the table data provider type of the maker's data-provider library, which is not
 * used here. Pages read the rows through ObjectListDataProvider.getList().
 */
public interface TableDataProvider {
}
