/*
 * Splits an int into decimal digit groups that stay at their place value. For example, id
 * 123456789 gives pair one 89, pair two 6700, pair three 450000, pair four 23000000, low eight
 * digits 23456789 and high digits 100000000.
 */
package app.service.contract.transport;

/**
 * Splits an id into 4 valuable pairs
 */
public class IdSplitter {
    public static final int getPairFour(final int id) {
        return (id % 100000000) - getPairThree(id) - getPairTwo(id) - getPairOne(id);
    }

    public static final int getPairThree(final int id) {
        return (id % 1000000) - getPairTwo(id) - getPairOne(id);
    }

    public static final int getPairOne(final int id) {
        // Java's % keeps the sign of the id, so a negative id yields negative groups.
        return id % 100;
    }

    public static final int getPairTwo(final int id) {
        return (id % 10000) - getPairOne(id);
    }

    public static final int getHighDigits(final int id) {
        return id - getLowEightDigits(id);
    }

    public static final int getLowEightDigits(final int id) {
        return id % 100000000;
    }
}
