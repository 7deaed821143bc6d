/*
 * Queries a printer's MIB tables through the inherited snmpWalk and turns the rows into plain
 * values, enums, sets and lists. Most value helpers keep only bindings whose SMI syntax tag fits:
 * 2 INTEGER, 65 Counter32 and 66 Gauge32 for numbers, or 4 OCTET STRING and 6 OBJECT IDENTIFIER
 * for text. They use the last OID component as the row index that joins columns. Queries needing
 * several walks check the failed flag between walks and return null or -1 once cancel() has set
 * it. Missing data comes back as -1, "", null, an empty collection or UNKNOWN, depending on the
 * method.
 */
package jp.co.beltelio.printlib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import jp.co.beltelio.prt.PrintUtil.MibTreePicker;

/**
 * Reads printer state over SNMP by walking OID subtrees; every public query clears the failure
 * flag first so isCancelled reflects only that query.
 */
class SnmpManager extends MibTreePicker {
    /**
     * Set by cancel() and cleared at the start of most public queries; isCancelled returns it, and
     * multi-walk queries read it to stop early.
     */
    private boolean failed = false;

    /**
     * Returns the first numeric binding whose row index equals index, so index 1 picks the row
     * ending in .1. Returns -1 if the walk is empty or no numeric row matches.
     */
    private int findIndexedValue(String address, String prefix, String community, int index) {
        ArrayList list = snmpWalk(prefix, address, community);
        if (list.size() > 0) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                VariableBinding binding = (VariableBinding) iterator.next();
                if (index == getLastIndex(binding) && (binding.getSyntax() == 65 || binding.getSyntax() == 2 || binding.getSyntax() == 2 || binding.getSyntax() == 66)) {
                    return binding.getVariable().toInt();
                }
            }
        }
        return -1;
    }

    /**
     * Joins two columns by row. The first loop keeps the row index of the last INTEGER binding in
     * variableBindings1 whose value is 8, so a later match overwrites an earlier one. The second
     * loop returns the value of the first binding in variableBindings2 with that index. If no row
     * holds 8, matchIndex stays -1 and every row is compared against -1.
     */
    private int findMatchingValue(ArrayList variableBindings1, ArrayList variableBindings2) {
        int matchIndex = -1;
        for (int i = 0; i < variableBindings1.size(); ++i) {
            VariableBinding variableBinding = (VariableBinding) variableBindings1.get(i);
            if (variableBinding.getSyntax() == 2 && ((VariableBinding) variableBindings1.get(i)).getVariable().toInt() == 8) {
                matchIndex = getLastIndex(variableBinding);
            }
        }
        for (int i = 0; i < variableBindings2.size(); ++i) {
            VariableBinding variableBinding = (VariableBinding) variableBindings2.get(i);
            if (matchIndex == getLastIndex(variableBinding)) {
                return variableBinding.getVariable().toInt();
            }
        }
        return -1;
    }

    /**
     * Splits the dotted OID text and parses the final component, so 1.3.6.1.2.1.25.3.2.1.5.1 gives
     * 1.
     */
    private static int getLastIndex(VariableBinding variableBinding) {
        String[] parts = variableBinding.getOid().toString().split("\\.");
        return parts.length > 0 ? Integer.valueOf(parts[parts.length - 1]).intValue() : -1;
    }

    /**
     * An empty walk gives UNKNOWN. Otherwise the result is SUPPORTED if any binding's value text
     * is exactly "54", whatever its syntax or row, and UNSUPPORTED if none is.
     */
    private static PrintCapability.Support checkSupported(ArrayList variableBindings) {
        PrintCapability.Support result;
        if (variableBindings.size() == 0) {
            result = PrintCapability.Support.UNKNOWN;
        } else {
            PrintCapability.Support found = null;
            for (int i = 0; i < variableBindings.size(); ++i) {
                if (((VariableBinding) variableBindings.get(i)).getVariable().toString().equals("54")) {
                    found = PrintCapability.Support.SUPPORTED;
                }
            }
            if (found == null) {
                result = PrintCapability.Support.UNSUPPORTED;
            } else {
                result = found;
            }
        }
        return result;
    }

    /**
     * Expects OctetString hex text with bytes separated by ':'. A single byte gets "00" as its
     * second, and bytes after the second are ignored. Bits are read most significant first, so
     * "40:01" sets only entries 1 and 15. An empty part makes Integer.decode throw
     * NumberFormatException.
     */
    private static boolean[] toBooleanBits(String bitList) {
        String[] parts = bitList.matches(".*:.*") ? bitList.split(":") : new String[]{bitList, "00"};
        boolean[] data = new boolean[16];
        int index1;
        for (index1 = 0; index1 < 2; ++index1) {
            int value = Integer.decode("0x" + parts[index1]);
            for (int bit = 0; bit < 8; ++bit) {
                // Shift binds tighter than &, so this tests value & (128 >> bit).
                data[index1 * 8 + bit] = (value & 128 >> bit) != 0;
            }
        }
        return data;
    }

    /**
     * Like checkSupported, but SUPPORTED needs a binding on row 20 whose value text equals the
     * fixed name, ignoring case.
     */
    private static PrintCapability.Support checkDocuWorks(ArrayList variableBindings) {
        PrintCapability.Support result;
        if (variableBindings.size() == 0) {
            result = PrintCapability.Support.UNKNOWN;
        } else {
            PrintCapability.Support found = null;
            for (int i = 0; i < variableBindings.size(); ++i) {
                VariableBinding variableBinding = (VariableBinding) variableBindings.get(i);
                if (getLastIndex(variableBinding) == 20 && variableBinding.getVariable().toString().equalsIgnoreCase("DocuWorks")) {
                    found = PrintCapability.Support.SUPPORTED;
                }
            }
            if (found == null) {
                result = PrintCapability.Support.UNSUPPORTED;
            } else {
                result = found;
            }
        }
        return result;
    }

    /**
     * Keeps only numeric bindings in walk order and drops their row indexes; callers that read
     * element 0 take the first row.
     */
    private ArrayList getIntegerValues(String address, String oid, String community) {
        ArrayList values = new ArrayList();
        ArrayList list = snmpWalk(oid, address, community);
        for (int varIndex = 0; varIndex < list.size(); ++varIndex) {
            VariableBinding binding = (VariableBinding) list.get(varIndex);
            if (binding.getSyntax() == 65 || binding.getSyntax() == 2 || binding.getSyntax() == 2 || binding.getSyntax() == 66) {
                values.add(Integer.valueOf(binding.getVariable().toInt()));
            }
        }
        return values;
    }

    /**
     * Keeps OCTET STRING and OBJECT IDENTIFIER bindings as text, so a column holding OID values
     * also yields dotted strings.
     */
    private ArrayList getStringValues(String address, String oid, String community) {
        ArrayList values = new ArrayList();
        ArrayList list = snmpWalk(oid, address, community);
        for (int varIndex = 0; varIndex < list.size(); ++varIndex) {
            VariableBinding binding = (VariableBinding) list.get(varIndex);
            if (binding.getSyntax() == 4 || binding.getSyntax() == 6) {
                values.add(binding.getVariable().toString());
            }
        }
        return values;
    }

    /**
     * index is a row of the same table that getHrDevicePrinterIndex searches, such as the index it
     * returns; -1 when the row is absent.
     */
    public int getHrDeviceStatus(String address, String community, int index) {
        this.failed = false;
        return this.findIndexedValue(address, "1.3.6.1.2.1.25.3.2.1.5", community, index);
    }

    /**
     * Uses only the first numeric row: 1 gives UNSUPPORTED, 4 gives SUPPORTED, and 0, a negative
     * value or an empty walk gives UNKNOWN.
     */
    public PrintCapability.Support getColorCapability(String address, String community) {
        this.failed = false;
        ArrayList values = this.getIntegerValues(address, "1.3.6.1.2.1.43.10.2.1.6", community);
        if (values.size() > 0) {
            int count = ((Integer) values.get(0)).intValue();
            return count == 1 ? PrintCapability.Support.UNSUPPORTED : (count > 1 ? PrintCapability.Support.SUPPORTED : PrintCapability.Support.UNKNOWN);
        } else {
            return PrintCapability.Support.UNKNOWN;
        }
    }

    /**
     * Same row lookup as getHrDeviceStatus, on a different column.
     */
    public int getHrPrinterStatus(String address, String community, int index) {
        this.failed = false;
        return this.findIndexedValue(address, "1.3.6.1.2.1.25.3.5.1.1", community, index);
    }

    /**
     * Maps row index to numeric value; a repeated index keeps the later binding, and this method
     * does not reset failed.
     */
    public HashMap getIndexedIntMap(String address, String oid, String community) {
        HashMap<Integer, Integer> data = new HashMap<Integer, Integer>();
        ArrayList bindings = snmpWalk(oid, address, community);
        for (int index = 0; index < bindings.size(); ++index) {
            VariableBinding binding = (VariableBinding) bindings.get(index);
            if (binding.getSyntax() == 65 || binding.getSyntax() == 2 || binding.getSyntax() == 2 || binding.getSyntax() == 66) {
                data.put(SnmpManager.getLastIndex(binding), binding.getVariable().toInt());
            }
        }
        return data;
    }

    /**
     * Each numeric row maps to a DuplexType: 3 long edge, 4 short edge, 5 simplex and anything
     * else OTHER. The TreeSet drops repeats and orders by enum declaration, so rows 5,3,5 give a
     * two-element set.
     */
    public Set getDuplexCapability(String address, String community) {
        this.failed = false;
        final ArrayList values = this.getIntegerValues(address, "1.3.6.1.2.1.43.13.4.1.9", community);
        final TreeSet data = new TreeSet<PrintCapability.DuplexType>();
        if (values.size() > 0) {
            for (final Integer intValue : (ArrayList<Integer>) values) {
                PrintCapability.DuplexType duplexType = null;
                switch (intValue) {
                    case 3: {
                        duplexType = PrintCapability.DuplexType.DUPLEX_LONGEDGE;
                        break;
                    }
                    case 4: {
                        duplexType = PrintCapability.DuplexType.DUPLEX_SHORTEDGE;
                        break;
                    }
                    case 5: {
                        duplexType = PrintCapability.DuplexType.SIMPLEX;
                        break;
                    }
                    default: {
                        duplexType = PrintCapability.DuplexType.OTHER;
                        break;
                    }
                }
                data.add(duplexType);
            }
        }
        return data;
    }

    /**
     * Marks the current query as failed and closes the session; callers check isCancelled or the flag
     * between walks.
     */
    public void cancel() {
        this.failed = true;
        this.close();
    }

    /**
     * Maps row index to text for OCTET STRING and OID bindings; the later binding wins on a
     * repeated index.
     */
    public HashMap getIndexedStringMap(String address, String oid, String community) {
        // This walk goes through a fresh SnmpManager rather than this instance, so a cancel during
        // it does not go through this object's session and the failed flag.
        SnmpManager snmpBase =  new SnmpManager();
        HashMap<Integer, String> data = new HashMap<Integer, String>();
        ArrayList arrayList = snmpBase.snmpWalk(oid, address, community);
        for (int i = 0; i < arrayList.size(); ++i) {
            VariableBinding variableBinding = (VariableBinding) arrayList.get(i);
            if (variableBinding.getSyntax() == 4 || variableBinding.getSyntax() == 6) {
                data.put(SnmpManager.getLastIndex(variableBinding), variableBinding.getVariable().toString());
            }
        }
        return data;
    }

    /**
     * Values 1 and 3 to 18 map to named FinisherTypes, with the outer default handing 17 and 18 to
     * the inner switch. Value 2, 0 and everything else fall to UNKNOWN, so rows 3, 2, 3 give a set
     * of STITCHER and UNKNOWN.
     */
    public Set getFinisherCapability(String address, String community) {
        this.failed = false;
        final ArrayList values = this.getIntegerValues(address, "1.3.6.1.2.1.43.30.1.1.2", community);
        final TreeSet data = new TreeSet<PrintCapability.FinisherType>();
        if (values.size() > 0) {
            for (final Integer intValue : (ArrayList<Integer>) values) {
                PrintCapability.FinisherType finisherType = null;
                switch (intValue) {
                    default: {
                        switch (intValue) {
                            case 17: {
                                finisherType = PrintCapability.FinisherType.SHEET_ROTATOR;
                                break;
                            }
                            case 18: {
                                finisherType = PrintCapability.FinisherType.INSERTER;
                                break;
                            }
                            default: {
                                finisherType = PrintCapability.FinisherType.UNKNOWN;
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        finisherType = PrintCapability.FinisherType.OTHER;
                        break;
                    }
                    case 3: {
                        finisherType = PrintCapability.FinisherType.STITCHER;
                        break;
                    }
                    case 4: {
                        finisherType = PrintCapability.FinisherType.FOLDER;
                        break;
                    }
                    case 5: {
                        finisherType = PrintCapability.FinisherType.BINDER;
                        break;
                    }
                    case 6: {
                        finisherType = PrintCapability.FinisherType.TRIMMER;
                        break;
                    }
                    case 7: {
                        finisherType = PrintCapability.FinisherType.DIE_CUTTER;
                        break;
                    }
                    case 8: {
                        finisherType = PrintCapability.FinisherType.PUNCHER;
                        break;
                    }
                    case 9: {
                        finisherType = PrintCapability.FinisherType.PERFORATER;
                        break;
                    }
                    case 10: {
                        finisherType = PrintCapability.FinisherType.SLITTER;
                        break;
                    }
                    case 11: {
                        finisherType = PrintCapability.FinisherType.SEPARATION_CUTTER;
                        break;
                    }
                    case 12: {
                        finisherType = PrintCapability.FinisherType.IMPRINTER;
                        break;
                    }
                    case 13: {
                        finisherType = PrintCapability.FinisherType.WRAPPER;
                        break;
                    }
                    case 14: {
                        finisherType = PrintCapability.FinisherType.BANDER;
                        break;
                    }
                    case 15: {
                        finisherType = PrintCapability.FinisherType.MAKE_ENVELOPE;
                        break;
                    }
                    case 16: {
                        finisherType = PrintCapability.FinisherType.STACKER;
                        break;
                    }
                }
                data.add(finisherType);
            }
        }
        return data;
    }

    public boolean isCancelled() {
        return this.failed;
    }

    /**
     * Returns the row index of the first OID-syntax binding whose dotted value equals the fixed
     * OID, or -1.
     */
    public int getHrDevicePrinterIndex(String address, String community) {
        this.failed = false;
        ArrayList bindings = this.snmpWalk("1.3.6.1.2.1.25.3.2.1.2", address, community);
        if (bindings.size() > 0) {
            Iterator iterator = bindings.iterator();
            while (iterator.hasNext()) {
                VariableBinding binding = (VariableBinding) iterator.next();
                if (binding.getSyntax() == 6 && binding.getVariable().toString().equals("1.3.6.1.2.1.25.3.1.5")) {
                    return SnmpManager.getLastIndex(binding);
                }
            }
        }
        return -1;
    }

    /**
     * Decodes only the first OCTET STRING row, through toBooleanBits into 16 flags; null when the
     * walk has no such row.
     */
    public boolean[] getHrPrinterDetectedErrorStatus(String address, String community) {
        this.failed = false;
        ArrayList bindings = this.snmpWalk("1.3.6.1.2.1.25.3.5.1.2", address, community);
        for (int i = 0; i < bindings.size(); ++i) {
            VariableBinding binding = (VariableBinding) bindings.get(i);
            if (binding.getSyntax() == 4) {
                String hex = ((OctetString) binding.getVariable()).toHexString();
                return toBooleanBits(hex);
            }
        }
        return null;
    }

    /**
     * Reads the two columns in order and returns -1 if cancel() set failed during the first walk
     * or if either walk is empty. Otherwise the port is the second column's value on the row whose
     * first-column value is 8.
     */
    public int getLprPort(String address, String community) {
        this.failed = false;
        final ArrayList types = this.snmpWalk("1.3.6.1.4.1.2699.1.2.1.3.1.1.5", address, community);
        if (this.failed) {
            return -1;
        }
        final ArrayList list = this.snmpWalk("1.3.6.1.4.1.2699.1.2.1.3.1.1.6", address, community);
        if (types.isEmpty() || list.isEmpty()) {
            return -1;
        }
        return this.findMatchingValue(types, list);
    }

    /**
     * Joins three columns by row, taking the unit column's indexes in ascending order. Each of
     * those rows must also be present in the X and Y maps, because their values are unboxed
     * directly. Unit 3 selects the hundredth-inch converter's factor and any other unit the micron
     * one; each entry is {x * factor, y * factor}.
     */
    public ArrayList getMaxMediaSizes(String address, String community) {
        this.failed = false;
        HashMap xMap = this.getIndexedIntMap(address, "1.3.6.1.2.1.43.13.4.1.5", community);
        if (this.failed) {
            return null;
        }
        HashMap yMap = this.getIndexedIntMap(address, "1.3.6.1.2.1.43.13.4.1.6", community);
        if (this.failed) {
            return null;
        }
        HashMap unitMap = this.getIndexedIntMap(address, "1.3.6.1.2.1.43.13.4.1.3", community);
        if (this.failed) {
            return null;
        }
        Integer[] indexes = (Integer[]) unitMap.keySet().toArray(new Integer[unitMap.size()]);
        Arrays.sort(indexes);
        ArrayList margins = new ArrayList();
        for (int i = 0; i < indexes.length; ++i) {
            int index = indexes[i].intValue();
            int x = ((Integer) xMap.get(index)).intValue();
            int y = ((Integer) yMap.get(index)).intValue();
            int unit = ((Integer) unitMap.get(Integer.valueOf(index))).intValue();
            float factor;
            if (unit != 3) {
                factor = UnitConverter.micronsToMillimeters(1.0D);
            } else {
                factor = UnitConverter.hundredthInchesToMillimeters(0.01D);
            }
            margins.add(new Float[]{x * factor, y * factor});
        }
        return margins;
    }

    /**
     * The first text row goes to PrinterModels.extractModelName; "" when the walk has none.
     */
    public String getModelName(String address, String community) {
        this.failed = false;
        ArrayList arrayList = this.getStringValues(address, "1.3.6.1.2.1.1.1", community);
        return (arrayList.size() > 0) ? PrinterModels.extractModelName((String) arrayList.get(0)) : "";
    }

    /**
     * Hands the raw walk to checkSupported with no syntax filter.
     */
    public PrintCapability.Support getPdfDirectCapability(String address, String community) {
        this.failed = false;
        ArrayList bindings = this.snmpWalk("1.3.6.1.2.1.43.15.1.1.2", address, community);
        return SnmpManager.checkSupported(bindings);
    }

    /**
     * First numeric row, or -1 when there is none.
     */
    public int getCounter(String address, String community) {
        this.failed = false;
        ArrayList arrayList = this.getIntegerValues(address, "1.3.6.1.2.1.43.10.2.1.4", community);
        return (arrayList.size() > 0) ? ((Integer) arrayList.get(0)).intValue() : -1;
    }

    /**
     * First text row, or "" when there is none.
     */
    public String getSysOid(String address, String community) {
        this.failed = false;
        ArrayList arrayList = this.getStringValues(address, "1.3.6.1.2.1.1.2", community);
        return (arrayList.size() > 0) ? ((String) arrayList.get(0)) : "";
    }

    /**
     * Joins four columns by row in ascending order of the type column, returning null if failed is
     * set after any walk. A row is kept only if its type is 3 or 21 and the name, size and level
     * maps all contain it.
     */
    public List getTonerList(String address, String community) {
        this.failed = false;
        HashMap<Integer,Integer> typeMap = this.getIndexedIntMap(address, "1.3.6.1.2.1.43.11.1.1.5", community);
        if (this.failed) {
            return null;
        }
        HashMap<Integer, String> nameMap = this.getIndexedStringMap(address, "1.3.6.1.2.1.43.12.1.1.4", community);
        if (this.failed) {
            return null;
        }
        HashMap<Integer, Integer> tonerSizeMap = this.getIndexedIntMap(address, "1.3.6.1.2.1.43.11.1.1.8", community);
        if (this.failed) {
            return null;
        }
        HashMap<Integer,Integer> tonerLevelMap = this.getIndexedIntMap(address, "1.3.6.1.2.1.43.11.1.1.9", community);
        if (this.failed) {
            return null;
        }
        Integer[] mapIndexes = typeMap.keySet().toArray(new Integer[typeMap.size()]);
        Arrays.sort(mapIndexes);
        ArrayList toners = new ArrayList();
        for(int i = 0; i < mapIndexes.length; ++i) {
            int index = mapIndexes[i];
            int type = typeMap.get(index);
            if (((type == 3) || (type == 21)) && nameMap.containsKey(index) && tonerSizeMap.containsKey(index) && tonerLevelMap.containsKey(index)) {
                String name = nameMap.get(index);
                int size = tonerSizeMap.get(index);
                int level = tonerLevelMap.get(index);
                float percent = 0.0f;
                int consumableState;
                // State 1 with percent = level / size applies when level is positive, or is zero
                // with a positive size; 300 of 1200 gives 0.25. Otherwise level 0 gives state 0,
                // level -3 keeps -3, and any other negative level becomes -2, each with percent 0.
                // The division is in float, so a positive level with size 0 yields Infinity.
                if (level > 0 || (level == 0 && size > 0)) {
                    percent = ((float) level) / size;
                    consumableState = 1;
                } else {
                    if (level == 0) {
                        consumableState = 0;
                    } else {
                        if (level == -3) {
                            consumableState = -3;
                        } else {
                            consumableState = -2;
                        }
                    }
                }
                // Color comes from comparing the name case-insensitively with four fixed words;
                // any other name stays UNKNOWN.
                Toner$ColorType colorType = Toner$ColorType.UNKNOWN;
                if (name.equalsIgnoreCase("black")) {
                    colorType = Toner$ColorType.BLACK;
                } else if (name.equalsIgnoreCase("yellow")) {
                    colorType = Toner$ColorType.YELLOW;
                } else if (name.equalsIgnoreCase("magenta")) {
                    colorType = Toner$ColorType.MAGENTA;
                } else if (name.equalsIgnoreCase("cyan")) {
                    colorType = Toner$ColorType.CYAN;
                }
                toners.add(new Toner(colorType, consumableState, percent));
            }
        }
        return toners;
    }

    /**
     * Hands the raw walk to checkDocuWorks with no syntax filter.
     */
    public PrintCapability.Support getXdwDirectCapability(String address, String community) {
        this.failed = false;
        ArrayList bindings = this.snmpWalk("1.3.6.1.2.1.43.15.1.1.5", address, community);
        return SnmpManager.checkDocuWorks(bindings);
    }
}
