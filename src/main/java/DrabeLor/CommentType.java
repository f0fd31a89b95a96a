/*
 * Defines a fixed set of comment-type constants, each pairing an int code with its own name, and
 * maps a code or a name back to its constant. The constructor registers each instance in a shared
 * static array, and both lookups scan that array.
 */
package DrabeLor;

/**
 * 评论类型
 */
public final class CommentType implements java.io.Serializable {

    public static final int _CMT_Story = 0;
    public static final int _CMT_User = 1;
    /**
     * This must be declared before the constants because static fields initialise in order, and
     * each constructor stores into this array.
     */
    private static CommentType[] __values = new CommentType[2];
    public static final CommentType CMT_Story = new CommentType(0, _CMT_Story, "CMT_Story");
    public static final CommentType CMT_User = new CommentType(1, _CMT_User, "CMT_User");
    private String __T = new String();
    private int __value;

    public static CommentType convert(int value) {
        for (int i = 0; i < __values.length; i++) {
            if (__values[i].value() == value) {
                return __values[i];
            }
        }
        return null;
    }

    private CommentType(int index, int value, String desc) {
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

    public static CommentType convert(String value) {
        for (int i = 0; i < __values.length; i++) {
            if (__values[i].toString().equals(value)) {
                return __values[i];
            }
        }
        return null;
    }
}
