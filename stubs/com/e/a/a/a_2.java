// Stand-in for the permission helper that hands a permission result to the target's annotated handler methods;
// the project declares no such method, so there is nothing to invoke.
package com.e.a.a;

public final class a_2 {

    private a_2() {
    }

    public static void a(Object target) {
    }
}
