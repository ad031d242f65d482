package unnamed;

/** Formula token codes (jxl.biff.formula.Token, not public there): only the one the code writes. */
public enum TokenType {
    AREA(0x25);

    public final int code;

    TokenType(int code) {
        this.code = code;
    }

    public byte getCode() {
        return (byte) code;
    }
}
