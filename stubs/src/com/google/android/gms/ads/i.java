// Stand-in for the ad service's full-screen ad handle: lifecycle calls do nothing.
package com.google.android.gms.ads;

public class i {

    /** Resume. */
    public void a() {
    }

    /** Pause. */
    public void b() {
    }

    /** Destroy. */
    public void c() {
    }
}
