/*
 * Holds a printer's name, host, port, location, id, model, two addresses, connection mode, SSID,
 * serial and last-use time as public mutable fields. It implements Serializable, so every field
 * type must also be serializable for instances to pass through Java serialization. The full
 * constructor stores modelName in model and primary or secondary in the two address fields.
 */
package jp.co.beltelio.prt.PrintUtil;

import java.io.Serializable;

/**
 * プリンタ情報を表すシンプルな構造体です。
 */
public class PrinterInfo implements Serializable {
	public String name;
	public int port;
	public String host;
	public String location;
	/**
	 * Key passed to PrinterHistory.removeByName when a printer is deleted from history or selected
	 * from it.
	 */
	public String id;
	public PrinterAddress primaryAddress;
	public PrinterAddress secondaryAddress;
	public String model;
	public PrinterSelectMode connectionMethod;
	public String ssid;
	public String serial;
	public long lastUsed;
	public PrinterInfo(String name, int port, String host, String location, String id,
					   String modelName, PrinterAddress primary, PrinterAddress secondary,
					   PrinterSelectMode connectionMethod, String ssid, String serial, long lastUsed) {
		this.name = name;
		this.port = port;
		this.host = host;
		this.location = location;
		this.id = id;
		this.primaryAddress = primary;
		this.secondaryAddress = secondary;
		this.model = modelName;
		this.connectionMethod = connectionMethod;
		this.ssid = ssid;
		this.serial = serial;
		this.lastUsed = lastUsed;
	}
	/**
	 * Copies field by field, so the copy points at the same PrinterAddress objects as src rather
	 * than new ones.
	 */
	public PrinterInfo(PrinterInfo src) {
		this.name = src.name;
		this.port = src.port;
		this.host = src.host;
		this.location = src.location;
		this.id = src.id;
		this.primaryAddress = src.primaryAddress;
		this.secondaryAddress = src.secondaryAddress;
		this.model = src.model;
		this.connectionMethod = src.connectionMethod;
		this.ssid = src.ssid;
		this.serial = src.serial;
		this.lastUsed = src.lastUsed;
	}
}
