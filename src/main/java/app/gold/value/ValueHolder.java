/*
 * Wraps one int that only a constructor can set; getValue returns it unchanged.
 */
package app.gold.value;

public class ValueHolder {

    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // The second argument is ignored.
    public ValueHolder(int value, int extra) {
        this.value = value;
    }
}
