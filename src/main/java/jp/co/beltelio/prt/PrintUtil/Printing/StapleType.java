/*
 * Staple options, each tied to a text label. fromLabel returns the constant whose constructor
 * label equals the string exactly, e.g. "LeftTop" gives _TopLeft, and throws
 * IllegalArgumentException otherwise.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * ステープルの種類を表す列挙型です。
 */
public enum StapleType
{
    /**
     * ステープルを行いません。
     */
    _none("None"),

    /**
     * ステープルを綴じます。
     */
    _TopLeft("LeftTop"),
    ;

    private final String label;

    StapleType(String label)
    {
        this.label = label;
    }

    /**
     * ラベルからインスタンスを取得します。
     * @param label 列挙子に設定された値。
     * @return ラベルに対応したインスタンス。
     */
    public static StapleType fromLabel(String label)
    {
        for (StapleType staple : StapleType.values()) {
            if (staple.label.equals(label)) return staple;
        }
        throw new IllegalArgumentException("Staple");
    }

    /**
     * ラベルを取得します。
     * @return ラベル。
     */
    public String getLabel()
    {
        // The text comes from this switch: for _TopLeft it is "Top Left", not the stored
        // "LeftTop".
        switch (this) {
        case _none:
            return "None";
        case _TopLeft:
            return "Top Left";
        }

        return "";
    }
}
