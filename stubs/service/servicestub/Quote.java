/*
 * Part of the stand-in for the dealer's SOAP service: one symbol's moving rate. The mid price is a
 * deterministic walk driven by the clock (a sum of slow and fast waves around the base price, a
 * new step every 250 ms), so each 700 ms poll sees bid and ask move; high and low are kept since
 * the start and the status compares the bid with the one the previous poll saw.
 */
package servicestub;

import java.time.LocalDateTime;

final class Quote {

    private static final long TICK_MS = 250;

    final String id;
    private final double base, spread;
    private final int digits;
    private final double phase;

    double bid, ask, high, low;
    String status = "eq";
    LocalDateTime time;
    private long tick = -1;

    Quote(String id, double base, double spread, int digits) {
        this.id = id;
        this.base = base;
        this.spread = spread;
        this.digits = digits;
        this.phase = new java.util.Random(id.hashCode() * 31L + (long) base).nextDouble() * 2 * Math.PI;
        // high and low start from the last ten minutes of the walk
        long now = System.currentTimeMillis() / TICK_MS;
        high = Double.NEGATIVE_INFINITY;
        low = Double.POSITIVE_INFINITY;
        for (long t = now - 2400; t < now; t++) {
            double b = round(mid(t) - spread / 2);
            high = Math.max(high, b);
            low = Math.min(low, b);
        }
        refresh();
    }

    /** Moves the rate to the current time step (at most one move per step). */
    Quote refresh() {
        long t = System.currentTimeMillis() / TICK_MS;
        if (t != tick) {
            double m = mid(t);
            double newBid = round(m - spread / 2);
            status = tick < 0 || newBid == bid ? "eq" : newBid > bid ? "up" : "down";
            bid = newBid;
            ask = round(m + spread / 2);
            high = Math.max(high, bid);
            low = Math.min(low, bid);
            time = LocalDateTime.now().withNano(0);
            tick = t;
        }
        return this;
    }

    private double mid(long t) {
        return base * (1 + 0.003 * Math.sin(t / 40.0 + phase) + 0.0012 * Math.sin(t / 9.0 + 2 * phase)
                + 0.0004 * Math.sin(t / 2.3 + 3 * phase));
    }

    private double round(double v) {
        double f = Math.pow(10, digits);
        return Math.round(v * f) / f;
    }

    String fmt(double v) {
        return String.format(java.util.Locale.US, "%." + digits + "f", v);
    }
}
