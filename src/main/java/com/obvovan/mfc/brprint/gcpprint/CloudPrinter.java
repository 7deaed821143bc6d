package com.obvovan.mfc.brprint.gcpprint;

/**
 * The information object about cloud printer.
 *
 */
public class CloudPrinter
{
  /**
   * This field is used to indicate the brother printer support Chrome Cloud Print. Chrome Cloud
   * Print is a printer connector.
   *
   */
  private static final String ATTRIB_IN_TAG_ABOUT_CHROME = "connector";

  /**
   * Convention of defining a brother printer model name within a cloudprint server :. <br>
   * It indicates that this printer is a formal supported model:<br>
   */
  private static final String ATTRIB_IN_TAG_ABOUT_BROTHERFORMALMODEL = "Brother";

  private boolean confirmed;

  private String id;

  private String name;

  private int numberOfPages;

  private int numberOfDocuments;

  private String updateTime;

  private String accessTime;

  private String createTime;

  private String proxy;

  private String status;

  private String description;

  private String connectionStatus;

  private String capsHash;

  /**
   * No setter exists, so tags stay null and both tag checks return false or fall back to the name
   * unless the field is filled by reflection.
   */
  private String[] tags;

  /**
   * Get access time of this printer.
   *
   * @return access time
   */
  public String getAccessTime()
  {
    return accessTime;
  }

  /**
   * Get the capsHash of this printer.
   *
   * @return The capsHash of this printer.
   */
  public String getCapsHash()
  {
    return capsHash;
  }

  /**
   * Get the connect status of this printer.
   *
   * @return connect status
   */
  public String getConnectionStatus()
  {
    return connectionStatus;
  }

  /**
   * Get create time of this printer.
   *
   * @return create time
   */
  public String getCreateTime()
  {
    return createTime;
  }

  /**
   * Get the Description field of this printer.
   *
   * @return The Description field of this printer.
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Get id of this printer.
   *
   * @return printer id
   */
  public String getId()
  {
    return id;
  }

  /**
   * Get model name of this printer.
   *
   * @return model name
   */
  public String getModelName()
  {
    // Same rule as the base printer class: the first tag starting with "Brother", otherwise the
    // plain name. The two copies must be changed together.
    if (tags != null)
    {
      for (String tag : tags)
      {
        if (tag.startsWith(ATTRIB_IN_TAG_ABOUT_BROTHERFORMALMODEL))
        {
          return tag;
        }
      }
    }
    // The name has no public getter, so model name is the only way callers see it.
    return this.getName();

  }

  /**
   * Get name of this printer.
   *
   * @return printer name
   */
  private String getName()
  {

    return name;
  }

  /**
   * Get number of documents of this printer.
   *
   * @return number of documents
   */
  public int getNumberOfDocuments()
  {
    return numberOfDocuments;
  }

  /**
   * Get number of pages of this printer.
   *
   * @return number of pages
   */
  public int getNumberOfPages()
  {
    return numberOfPages;
  }

  /**
   * Get proxy information of this printer.
   *
   * @return the proxy
   */
  public String getProxy()
  {
    return proxy;
  }

  /**
   * Get status of this printer.
   *
   * @return printer status
   */
  public String getStatus()
  {
    return status;
  }

  /**
   * Get date of latest update of this printer.
   *
   * @return the update time
   */
  public String getUpdateTime()
  {
    return updateTime;
  }

  /**
   * Check whether the printer is support to work as a Chrome Printer Connector
   *
   * @return If the printer is support to work as this, return true. Otherwise, return false.
   */
  public boolean isChromeConnected()
  {
    // 有标签
    if (tags != null)
    {
      // Substring match, not prefix: any tag containing "connector" anywhere counts, and a null
      // element would throw.
      for (String tag : tags)
      {
        if (tag.contains(ATTRIB_IN_TAG_ABOUT_CHROME))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Check whether the registration state is confirmed.
   *
   * @return If the registration state is confirmed, return true. Otherwise, return false.
   */
  public boolean isConfirmed()
  {
    // Defaults to false until setConfirmed is called; page and document counts likewise default to
    // 0.
    return confirmed;
  }

  public void setAccessTime(String accessTime)
  {
    this.accessTime = accessTime;
  }

  public void setCapsHash(String capsHash)
  {
    this.capsHash = capsHash;
  }

  public void setConfirmed(boolean confirmed)
  {
    this.confirmed = confirmed;
  }

  public void setConnectionStatus(String connectionStatus)
  {
    this.connectionStatus = connectionStatus;
  }

  public void setCreateTime(String createTime)
  {
    this.createTime = createTime;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setNumberOfDocuments(int numberOfDocuments)
  {
    this.numberOfDocuments = numberOfDocuments;
  }

  public void setNumberOfPages(int numberOfPages)
  {
    this.numberOfPages = numberOfPages;
  }

  public void setProxy(String proxy)
  {
    this.proxy = proxy;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public void setUpdateTime(String updateTime)
  {
    this.updateTime = updateTime;
  }

}
