/*
 * Stand-in for the I21 audio-jack reader SDK: the listener its controller (a_2) calls back.
 */
package com.b.b;

public interface c {
    /** Unused by the stand-in reader. */
    void a();

    /** An error with its code and text. */
    void a(int errorCode, String errorMessage);

    /** A chip card asks for the issuer's answer (the write-back, a_2.a(String, byte[])). */
    void a(int result, byte[] cardSerial, byte[] ic55Data);

    void a(g decodeError);

    /** The card is read. */
    void a(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
           int track3Length, String randomNumber, String maskedPAN, String reserved, String expiryDate,
           String cardHolderName, String mac, int cardType, byte[] cardSerial, byte[] ic55Data);

    /** Cancelled by the user. */
    void b();

    /** No reader found. */
    void c();

    /** No card within the time allowed. */
    void d();

    /** Decoding started. */
    void e();

    /** Waiting for a card. */
    void f();

    /** Looking for the reader. */
    void g();

    void h();

    /** The reader is free again. */
    void i();

    /** A chip card is inserted. */
    void j();
}
