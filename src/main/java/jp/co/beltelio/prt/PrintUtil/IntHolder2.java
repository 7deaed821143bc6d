/*
 * An immutable holder for one int that is set at construction, with no setter.
 */
package jp.co.beltelio.prt.PrintUtil;

public class IntHolder2 {
    private int value;

    public IntHolder2(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
