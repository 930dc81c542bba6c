/*
 * Maps a DecodeType to a new decoder; DECODE_TRAVEL yields a fresh TravelDecoder on each call, and
 * any unmatched type leaves the result null.
 */
package com.sina.sinablog.writemodule.parsers;

public class DecodeFactory {
    public enum DecodeType{
        DECODE_TRAVEL
    }

    public static Decoder createDecoder(DecodeType type){
        Decoder decoder = null;

        switch (type){
            case DECODE_TRAVEL:
                decoder = new TravelDecoder();
                break;
        }

        return decoder;
    }

}
