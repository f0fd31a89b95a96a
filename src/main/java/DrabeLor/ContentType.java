/*
 * Defines two recommendation-type constants, each carrying an int code and its name, with lookups
 * from a code or a name back to the constant. The constructors fill a shared static array that
 * both lookups scan.
 */
package DrabeLor;

/**
 * 推荐类型
 */
public final class ContentType implements java.io.Serializable {

    public static final int _CT_Hot = 1;
    public static final int _CT_None = 0;
    private static ContentType[] __values = new ContentType[2];
    public static final ContentType CT_None = new ContentType(0, _CT_None, "CT_None");
    public static final ContentType CT_Hot = new ContentType(1, _CT_Hot, "CT_Hot");
    private String __T = new String();
    private int __value;

    public static ContentType convert(int value) {
        for (int i = 0; i < __values.length; i++) {
            if (__values[i].value() == value) {
                return __values[i];
            }
        }
        return null;
    }

    /**
     * The index chooses the array slot. Here CT_None sits at 0 and CT_Hot at 1, so convert(1)
     * returns CT_Hot and an unknown code such as 2 returns null.
     */
    private ContentType(int index, int value, String desc) {
        __T = desc;
        __value = value;
        __values[index] = this;
    }

    public String toString() {
        return __T;
    }

    public int value() {
        return __value;
    }

    public static ContentType convert(String value) {
        for (int i = 0; i < __values.length; i++) {
            if (__values[i].toString().equals(value)) {
                return __values[i];
            }
        }
        return null;
    }
}
