/*
 * A mutable event holder carrying an integer code, an optional payload and up to three integer
 * arguments; what defaults to -1 when unset.
 */
package com.mimelor.commonlibrary.market;

public final class MarketEvent {

    public int what = -1;
    public Object obj = null;
    public int arg1;
    public int arg2;
    public int arg3;

    public MarketEvent() {
    }

    public MarketEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public MarketEvent(int what, Object obj, int arg1, int arg2) {
        this.what = what;
        this.obj = obj;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public MarketEvent(int what, Object obj, int arg1, int arg2, int arg3) {
        // Reuses the four-argument constructor, then sets arg3.
        this(what, obj, arg1, arg2);
        this.arg3 = arg3;
    }
}
