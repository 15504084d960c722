/*
 * Lookup array indexed by RecordType ordinal: journal maps to 1, journalarticle to 2, and index
 * keeps the default 0.
 */
package com.quanetix.android.ubca.record;

/**
 * Maps RecordType constants to switch case indices.
 *
 */
final class RecordTypeSwitchMap {
    
    static final int[] $SwitchMap$RecordType = new int[RecordType.values().length];
    
    static {
        // Catching NoSuchFieldError leaves a missing constant's slot at 0.
        try {
            $SwitchMap$RecordType[RecordType.journal.ordinal()] = 1;
        } 
        catch (NoSuchFieldError e) {}
        
        try {
            $SwitchMap$RecordType[RecordType.journalarticle.ordinal()] = 2;
        } 
        catch (NoSuchFieldError e) {}
        
    }
    
}
