package com.google.android.gms.b;

/**
 * Stand-in for a Play services internal with no served match: one step over a shared state, as
 * D and y implement it.
 */
interface r {
    void a(byte[] plaintext, byte[] ciphertext);
}
