package app.service.contract.transport;

/**
 * 三元组类
 *
 */
public class Triple<F, S, T> {
    /**
     * Fields are public and mutable, so holders can change them after construction.
     */
    public F first;
    public S second;
    public T third;

    /**
     * Triple constructor, store the three given arguments
     * in corresponding fields.
     *
     * @param f data for field first
     * @param s data for field second
     * @param t data for field third
     */
    public Triple(final F f, final S s, final T t) {
        this.first = f;
        this.second = s;
        this.third = t;
    }
}
