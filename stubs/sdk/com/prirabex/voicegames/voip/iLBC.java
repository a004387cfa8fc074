/*
 * Stand-in for the native iLBC codec wrapper (its native library is not available here). It keeps
 * the codec's frame sizes, so a recorded file still holds 1900 bytes a second: a 20 ms frame of
 * 160 16-bit little-endian PCM samples (320 bytes) packs into 38 bytes by keeping the high byte of
 * every 160/38-th sample, and unpacks by holding each kept value (low byte 0) over its samples.
 */
package com.prirabex.voicegames.voip;

public class iLBC {

    private static final int PCM_SAMPLES = 160;
    private static final int ENCODED_LEN = 38;

    public void EncoderInit() {
    }

    /** pcm: 320 bytes in; encoded: 38 bytes out. */
    public void Encoder(byte[] pcm, byte[] encoded) {
        for (int i = 0; i < ENCODED_LEN; i++) {
            int sample = i * PCM_SAMPLES / ENCODED_LEN;
            encoded[i] = pcm[sample * 2 + 1];
        }
    }

    public void EncoderFree() {
    }

    public void DecoderInit() {
    }

    /** encoded: 38 bytes in; pcm: 320 bytes out. */
    public void Decoder20ms(byte[] encoded, byte[] pcm) {
        for (int sample = 0; sample < PCM_SAMPLES; sample++) {
            int i = sample * ENCODED_LEN / PCM_SAMPLES;
            pcm[sample * 2] = 0;
            pcm[sample * 2 + 1] = encoded[i];
        }
    }

    public void DecoderFree() {
    }
}
