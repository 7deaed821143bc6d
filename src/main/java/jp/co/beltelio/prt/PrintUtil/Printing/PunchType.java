/*
 * Punch hole options, each tied to a text label. fromLabel returns the constant whose constructor
 * label matches exactly and throws IllegalArgumentException when none matches, null included.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * パンチを表す列挙型です。
 */
public enum PunchType
{
    /**
     * なし
     */
    _none("None"),

    /**
     * 2穴
     */
    _2Halls("2Holes"),

    /**
     * 3穴
     */
    _3Halls("3Holes"),

    /**
     * 4穴
     */
    _4Halls("4Holes"),
    ;

    private final String label;

    PunchType(String label)
    {
        this.label = label;
    }

    /**
     * ラベルからインスタンスを取得します。
     * @param label 列挙子に設定された値。
     * @return ラベルに対応したインスタンス。
     */
    public static PunchType fromLabel(String label)
    {
        // Matching uses the constructor label, so "3Holes" yields _3Halls and "3holes" throws.
        for (PunchType punchtype : PunchType.values()) {
            if (punchtype.label.equals(label)) return punchtype;
        }
        throw new IllegalArgumentException("Punch");
    }

    /**
     * ラベルを取得します。
     * @return ラベル。
     */
    public String getLabel()
    {
        // The text returned here comes from this switch and not from the label field, e.g. _2Halls
        // gives "2Hole".
        switch (this) {
        case _none:
            return "None";
        case _2Halls:
            return "2Hole";
        case _3Halls:
            return "3Hole";
        case _4Halls:
            return "4Hole";
        }

        return "";
    }
}
