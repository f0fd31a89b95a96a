// Stand-in for the maker's JCE codec (not served): a tagged binary encoding written from its callers.
package com.qq.taf.jce;

/**
 * A wire struct: writes its fields to a JceOutputStream by tag and reads them back by tag. Callers
 * also pass structs in Bundles and Intents as Serializable.
 */
public abstract class JceStruct implements java.io.Serializable {

    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);

    /** A fresh empty instance of the same class; the reader builds nested structs with it. */
    public JceStruct newInit() {
        try {
            java.lang.reflect.Constructor<? extends JceStruct> c = getClass().getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no empty constructor in " + getClass().getName(), e);
        }
    }

    /** Called before a struct is read again; a struct that keeps state between reads clears it here. */
    public void recyle() {
    }

    public void display(StringBuilder sb, int level) {
    }

    public void displaySimple(StringBuilder sb, int level) {
    }

    public byte[] toByteArray() {
        JceOutputStream out = new JceOutputStream();
        writeTo(out);
        return out.toByteArray();
    }

    public byte[] toByteArray(String encoding) {
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encoding);
        writeTo(out);
        return out.toByteArray();
    }
}
