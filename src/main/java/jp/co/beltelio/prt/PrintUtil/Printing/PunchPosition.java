/*
 * Punch positions, each tied to a text label. fromLabel returns the constant whose label matches
 * exactly, case included, and throws IllegalArgumentException for any other string, null included.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * パンチ位置を表す列挙型です。
 */
public enum PunchPosition
{
    /**
     * Left
     */
    _Left("Left"),

    /**
     * Top
     */
    _Top("Top"),
    ;

    private final String label;

    PunchPosition(String label)
    {
        this.label = label;
    }

    /**
     * ラベルからインスタンスを取得します。
     * @param label {@link #getLabel()}で得られる値。
     * @return ラベルに対応したインスタンス。
     */
    public static PunchPosition fromLabel(String label)
    {
        for (PunchPosition punchposition : PunchPosition.values()) {
            if (punchposition.label.equals(label)) return punchposition;
        }
        throw new IllegalArgumentException("PunchPosition");
    }

    /**
     * ラベルを取得します。
     * @return ラベル。
     */
    public String getLabel()
    {
        // Both cases return the same text as the stored label, so fromLabel(p.getLabel()) gives p
        // back.
        switch (this) {
            case _Left:
                return "Left";
            case _Top:
                return "Top";
        }

        return "";
    }
}
