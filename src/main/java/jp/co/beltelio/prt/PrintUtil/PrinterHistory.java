/*
 * Keeps a list of printers in the default shared preferences as one JSON string: an object whose
 * "printer_history" array holds one object per printer. Each public call loads the whole array
 * through loadHistoryArray, searches or changes it, and writes the whole array back through
 * saveHistory, so no state is cached between calls. Entries are keyed by "printer_name", taken
 * from PrinterInfo.id. Adding moves an existing entry with that name to the end, and updating
 * refuses a name held at another position.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterHistory {

	/**
	 * Overwrites the entry at index and returns index. It returns -1 when nothing is stored or
	 * JSON fails, -2 when index is outside the array, and -3 when another position holds the same
	 * name. For example, with three entries, index 3 gives -2.
	 */
	public static int updatePrinter(int index, PrinterInfo printer, Context context) {
		JSONArray jarray;
		try {
			jarray = loadHistoryArray(context);
			if( jarray == null ) return -1;
			if( !(jarray.length() > index) || index < 0 )
				return -2; //  selected invalid position

			// Finding the name at index itself is allowed, so an entry can be rewritten under its
			// own name.
			int foundIndex = indexOfName(printer.id, jarray);
			if( !(foundIndex == -1 || foundIndex == index) )
				return -3; // same printer_name (id) already exists at another position

			JSONObject jsonPrinter = toJson(printer);
			if( jsonPrinter == null )  return -1;
			jarray.put(index, jsonPrinter);

			saveHistory(jarray, context);
			return index;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1; // failed
	}

	public static int indexOfPrinter(String printer_name, Context context) {
		JSONArray jarray = loadHistoryArray(context);
		if( jarray != null )
			return indexOfName(printer_name, jarray);
		return -1;
	}
	
	/**
	 * Linear scan that returns the first match. If an entry before the match is not an object or
	 * lacks "printer_name", the exception ends the search with -1.
	 */
	private static int indexOfName(String name, JSONArray array) {
		try {
			for(int i = 0; i < array.length(); i++) {
				if(name.equals(array.getJSONObject(i).getString("printer_name")))
					return i;
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Appends the printer and returns its new position, the last one. An entry with the same name
	 * is removed first: with A, B, C stored, adding B leaves A, C, B and returns 2. With nothing
	 * stored, it starts a new array and returns 0.
	 */
	public static int addPrinter(PrinterInfo printer, Context context) {
		JSONArray jarray;
		JSONObject jsonPrinter = toJson(printer);
		if( jsonPrinter == null ) return -1; // failed

		jarray = loadHistoryArray(context);
		int foundIndex = -1;
		if( jarray == null )
			jarray = new JSONArray();
		else
			foundIndex = indexOfName(printer.id, jarray);

		if( foundIndex != -1 ) {
			jarray = withoutIndex(foundIndex, jarray);
			if(jarray == null) return -1; // failed
		}
		jarray.put(jsonPrinter);
		saveHistory(jarray, context);
        return jarray.length() - 1;
	}

	/**
	 * Returns printers newest first by lastUsed, null when nothing is stored, or an empty list for
	 * an empty array. The HashMap is keyed by lastUsed, so entries sharing a value collapse to the
	 * one later in the array.
	 */
	public static ArrayList loadPrinters(Context context) {
		JSONArray jarray;
		try {
			jarray = loadHistoryArray(context);
			if( jarray != null ) {
				ArrayList plist = new ArrayList();
				HashMap hash = new HashMap();
				Long[] keys;

				for(int i=0; i<jarray.length(); i++) {
					PrinterInfo pr = PrinterHistory.parsePrinter(jarray.getJSONObject(i));
					hash.put(Long.valueOf(pr.lastUsed), pr);
				}
				keys = (Long[]) hash.keySet().toArray(new Long[hash.size()]);
				Arrays.sort(keys);
				for(Long k : keys) {
					plist.add( (PrinterInfo)hash.get(k) );
				}

				// Sorting ascending and then reversing gives descending order: values 5, 9, 7 come
				// out as 9, 7, 5.
				Collections.reverse(plist);
				return plist;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Missing keys keep these defaults, port 515 included. A JSONException stops the reading and
	 * leaves later fields at their defaults. An unknown name given to valueOf throws
	 * IllegalArgumentException, which is not caught here.
	 */
	private static PrinterInfo parsePrinter(JSONObject jobj) {
		String printer_name = "";
		String location 	= "";
		String address 		= "";
		int port 			= 515;
		String queue 		= "";
		String model 		= "";
		PrinterAddress primaryAddress 	= PrinterAddress.Unknown;
		PrinterAddress secondaryAddress = PrinterAddress.Unknown;
		PrinterSelectMode connectionMethod = PrinterSelectMode.No_Select;
		String ssid 		= "";
		String serial		= "";
		long lastUsed 		= 0;

		try {
			if(jobj.has("printer_name"))
				printer_name = jobj.getString("printer_name");
			if(jobj.has("product_name"))
				location = jobj.getString("product_name");
			if(jobj.has("ip_address")) {
				address = jobj.getString("ip_address");
			}
			if(jobj.has("port")) {
				port = jobj.getInt("port");
			}
			if(jobj.has("queue")) {
				queue = jobj.getString("queue");
			}
			if(jobj.has("sys_oid")) {
				model = jobj.getString("sys_oid");
			}

			if(jobj.has("pdf_direct")) {
				primaryAddress = PrinterAddress.valueOf(jobj.getString("pdf_direct"));
			}

			if(jobj.has("xdw_direct")) {
				secondaryAddress = PrinterAddress.valueOf(jobj.getString("xdw_direct"));
			}

			if(jobj.has("select_by")) {
				connectionMethod = PrinterSelectMode.valueOf(jobj.getString("select_by"));
			}
			if(jobj.has("bonjour_name")) {
				ssid = jobj.getString("bonjour_name");
			}

			if(jobj.has("bonjour_fqdn")) {
				serial = jobj.getString("bonjour_fqdn");
			}

			if(jobj.has("last_usage_date")) {
				lastUsed = jobj.getLong("last_usage_date");
			}

		} catch(JSONException e) {
			e.printStackTrace();
		}
		return new PrinterInfo(address, port, queue, location, printer_name, model,
				primaryAddress, secondaryAddress, connectionMethod, ssid, serial, lastUsed);
	}

	/**
	 * Copies every entry except index into a new array and returns null when index is at or past
	 * the end. A negative index passes that check and matches no position, so the whole array is
	 * copied.
	 */
	private static JSONArray withoutIndex(int index, JSONArray array) {
		try {
			if( !(array.length() > index) ) return null;
			JSONArray result = new JSONArray();
			for(int i=0; i<array.length(); i++)
				if(i != index)
					result.put(array.getJSONObject(i));
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	//convert into json object
	private static JSONObject toJson(PrinterInfo preference) {
		// Returns null if any put fails, which callers treat as failure. Enums are stored by
		// name() so that parsePrinter can read them back with valueOf.
		JSONObject obj = new JSONObject();
		try {
			obj.put("printer_name", preference.id);
			obj.put("product_name", preference.location);
			obj.put("ip_address", 	preference.name);
			obj.put("port", 		preference.port);
			obj.put("queue", 		preference.host);
			obj.put("sys_oid", 		preference.model);
			obj.put("pdf_direct",   preference.primaryAddress.name());
			obj.put("xdw_direct",   preference.secondaryAddress.name());
			obj.put("select_by", 	preference.connectionMethod.name());
			obj.put("bonjour_name", preference.ssid);
			obj.put("bonjour_fqdn", preference.serial);
			obj.put("last_usage_date", preference.lastUsed);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj;
	}
	
	/**
	 * Returns false when nothing is stored or index is not below the length. Otherwise it saves
	 * and returns true without checking the save result.
	 */
	public static boolean removePrinter(int index, Context context) {
		JSONArray jarray = loadHistoryArray(context);
		if(jarray == null) return false; // no stored printer history
			
    	jarray = withoutIndex(index, jarray);
    	if(jarray == null) return false; // failed
			
		saveHistory(jarray, context);
		return true;
	}

	/**
	 * commit writes synchronously. No caller in this class uses the boolean result.
	 */
	private static boolean saveHistory(JSONArray jarray, Context context) {
		try {
	    	JSONObject obj = new JSONObject();
	    	obj.put("printer_history", jarray);
	    	
			SharedPreferences.Editor editor = 
					PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("prefs_printer_history", obj.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null when the key is missing or empty, when the text is not valid JSON, or when it
	 * has no "printer_history" array.
	 */
	private static JSONArray loadHistoryArray(Context context) {
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String jsonPrintHistory = pref.getString("prefs_printer_history", "");
			if( !jsonPrintHistory.isEmpty() ) {
				JSONObject jobj = new JSONObject(jsonPrintHistory);
				return jobj.getJSONArray("printer_history");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean containsPrinter(String name, Context context) {
		return indexOfPrinter(name, context) != -1;
	}

	public static boolean removeByName(String name, Context context) {
		int index = indexOfPrinter(name, context);
		if( index != -1 ) // valid index
			return removePrinter(index, context);
		return false;
	}
}
