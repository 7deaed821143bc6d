/*
 * Three connection kinds, each giving a capitalized display name through toString.
 */
package jp.co.beltelio.prt.PrintUtil;

public enum ConnectionKind {
	PRINT, SCAN, CONNECT;
	
	public String toString() {
		switch (this) {
		case PRINT:
			return "Print";
			
		case SCAN:
			return "Scan";
			
		case CONNECT:
			return "Connect";
			
		}
		
		return this.toString();
	}
}
