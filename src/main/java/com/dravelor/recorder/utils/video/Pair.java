/*
 * Holds two final values whose equals and hashCode treat null members null-safely, so pairs
 * compare by value in maps and lists.
 */
package com.dravelor.recorder.utils.video;

public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Pair) {
            Pair p = (Pair) o;
            return objectsEqual(p.first, first) && objectsEqual(p.second, second);
        }
        return false;
    }

    private static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    @Override
    public int hashCode() {
        // XOR gives (a, b) and (b, a) the same hash, but equals still tells them apart.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" +
                first + " " + second +
                "}";
    }
}
