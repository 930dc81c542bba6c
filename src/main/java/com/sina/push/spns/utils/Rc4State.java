/*
 * Holds two indices and a 256-byte table as package-visible mutable state.
 */
package com.sina.push.spns.utils;

public class Rc4State {
    int indexI;
    
    int indexJ;
    
    byte sBox[] = new byte[256];
    
    public Rc4State() {

    }
}
