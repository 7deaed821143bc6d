/*
 * Mutable record for one printable entry: title, optional subtitle, path, description and a
 * DiscoveryProtocol detail.
 */
package jp.co.beltelio.prt.PrintUtil;

public class PrintItem {
    public String title;
    public String subtitle;
    public String path;
    public String description;
    public DiscoveryProtocol detail;

    public PrintItem(String title, String subtitle, String path,String  description,DiscoveryProtocol detail)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.path = path;
        this.description = description;
        this.detail = detail;
    }
    public PrintItem(String title,String path,String  description,DiscoveryProtocol detail)
    {
        // The four-argument form leaves subtitle null.
        this(title,null,path,description,detail);
    }
}
