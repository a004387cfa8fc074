/*
 * Stand-in for the native noise suppression wrapper (its native library is not available here):
 * each 320-byte frame is copied through unchanged.
 */
package com.prirabex.voicegames.voip;

public class NS {

    public void Init(int mode) {
    }

    public void Process(byte[] in, byte[] out) {
        System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
    }

    public void Free() {
    }
}
