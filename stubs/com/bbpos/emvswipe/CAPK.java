/*
 * Stand-in for the BBPOS audio-jack EMV swipe reader SDK: a CA public key entry (type only; the
 * stand-in reader holds no keys).
 */
package com.bbpos.emvswipe;

public class CAPK {
}
