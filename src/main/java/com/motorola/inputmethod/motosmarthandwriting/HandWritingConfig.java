package com.motorola.inputmethod.motosmarthandwriting;

/**
 * Compile-time feature switches. Because they are static final constants, code that reads them
 * must be recompiled after a change.
 */
public class HandWritingConfig {
    static final boolean motoIMEPackage = true;
    static final boolean singlePackage = false;

    /**
     * HWR Feature
     */
    // Provide a two region solution.
    public static final boolean twoRegionSolution = motoIMEPackage;
    // Provide a three region solution.
    public static final boolean threeRegionSolution = false;
    
    // Use MX-Hwr style set
    public static final boolean withMingStyle = motoIMEPackage;
    
    // If true Handwriting will use algorithm smooth previous drawing.
    public static final boolean smoothDrawing = false;
    
    // Filter out undisplayable characters for mobile system.
    // True: Don't display undisplayable characters in candidates.
    public static final boolean filterOutUndisplayableCharacters = false;
}
