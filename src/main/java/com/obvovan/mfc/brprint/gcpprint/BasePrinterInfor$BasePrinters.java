package com.obvovan.mfc.brprint.gcpprint;

/**
 * This class presents properties of a google printer
 */
public abstract class BasePrinterInfor$BasePrinters
{
    /**
     * Convention of defining a brother printer model name within a cloudprint server :. <br>
     * It indicates that this printer is a formal supported model:<br>
     */
    private static final String ATTRIB_IN_TAG_ABOUT_BROTHERFORMALMODEL = "Brother";

    public String id;

    public String name;

    public String type;

    public String isTosAccepted;

    public String ownerId;

    public String proxy;

    public String status;

    public String updateTime;

    public String accessTime;

    public String createTime;

    public String gcpVersion;

    public String description;

    public String connectionStatus;

    public String capsFormat;

    public String supportedContentTypes;

    public String defaultsDisplayName;

    public String capsHash;

    /**
     * Null when the response has no access list; nothing here reads it.
     */
    public BasePrinterInfor$Access[] access;

    public String[] tags;

    final BasePrinterInfor infor;

    public BasePrinterInfor$BasePrinters(BasePrinterInfor infor)
    {
        this.infor = infor;
    }

    /**
     * Each subclass narrows the return type to its own capability array.
     */
    public abstract Object getCapabilities();

    /**
     * Get the connection status of this printer.
     *
     * @return connection status
     */
    public String getConnectionStatus()
    {
        return connectionStatus;
    }

    /**
     * Get model name of this printer.
     *
     * @return model name
     */
    public String getModelName()
    {
        // A null or empty tag list falls through to the printer name, which may itself be null.
        if (tags != null)
        {
            for (String tag : tags)
            {
                // The first tag starting with "Brother" wins, so with tags {"x", "Brother A",
                // "Brother B"} this returns "Brother A". The match is case sensitive and a null
                // element would throw.
                if (tag.startsWith(ATTRIB_IN_TAG_ABOUT_BROTHERFORMALMODEL))
                {
                    return tag;
                }
            }
        }
        return this.getPrinterName();

    }

    /**
     * Get the printer id of this printer.
     *
     * @return printer id
     */
    public String getPrinterId()
    {
        return id;
    }

    /**
     * Get printer name of this printer.
     *
     * @return printer name
     */
    private String getPrinterName()
    {

        return name;
    }

    public String getSupportedContentTypes()
    {
        return supportedContentTypes;
    }

    public String[] getTags()
    {
        return tags;
    }

    /**
     * True exactly when getModelName would return a tag rather than the name.
     */
    public boolean isFormalSupportedModel()
    {
        if (tags != null)
        {
            for (String tag : tags)
            {
                if (tag.startsWith(ATTRIB_IN_TAG_ABOUT_BROTHERFORMALMODEL))
                {
                    return true;
                }
            }
        }
        return false;
    }

}
