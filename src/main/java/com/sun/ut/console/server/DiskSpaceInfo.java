/*
 * Holds one row of a disk space table: a name plus free, used and total sizes in KB, set only by
 * the constructor.
 */
package com.sun.ut.console.server;

/**
 * A row of the disk space table, in KB
 */
public class DiskSpaceInfo {

  private String name;
  private long free;
  private long used;
  private long total;

  /**
   * The order is free, used, total, unlike the service arrays, which come as {total, used, free}.
   */
  public DiskSpaceInfo(String name, long free, long used, long total) 
  {
    this.name = name;
    this.free = free;
    this.used = used;
    this.total = total;
  }

  public String getName() 
  {
    return name;
  }

  public long getFree() 
  {
    return free;
  }

  public long getUsed() 
  {
    return used;
  }

  public long getTotal() 
  {
    return total;
  }
}
