/*
 * Declares the native handwriting engine's methods and loads its JNI library when the class is
 * first initialized. HWRWrapper owns one instance and calls the init, mode, ink, recognize,
 * adaptation, pinyin and fuzzy-map methods through it.
 */
package com.motorola.inputmethod.unif;

import java.io.File;
import java.io.FileDescriptor;

public class UniFNativeInterface {

    static {
        try {
            // Loads the library file from the app's data lib directory if it exists there;
            // otherwise System.loadLibrary resolves "jni_hwr" on the library path.
            String pack_lib_path = "/data/data/com.motorola.inputmethod.motosmarthandwriting/lib/";
            String native_lib_name = "libjni_hwr.so";

            File file = new File(pack_lib_path + native_lib_name);
            if (file.exists() == true) {
                System.load(pack_lib_path + native_lib_name);
            } else {
                System.loadLibrary("jni_hwr");
            }
        } catch (UnsatisfiedLinkError ule) {
            System.err.println("Cannot load libjni_hwr.so library:\n "
                    + ule.toString());
        }
    }

    /**
     * HWRWrapper passes null and 0 for the ROM buffer, supplies data through the descriptor,
     * offset and length, and treats a return of 0 as failure.
     */
    public native short HWRInitEngine(byte[] pucRomData, long nRomDataSize,
            FileDescriptor fd, long fileOffset, long fileLength);

    public native long HWRSetMode(long ulMode);

    /**
     * HWRWrapper passes interleaved x,y shorts with -1,-1 after each stroke, and the index of the
     * last point as the second argument.
     */
    public native short HWRProcessInks(short[] pCoords,
            short nProcessUntilStrokeId);

    /**
     * HWRWrapper sets punNumCands[0] to the capacity of pusUCS2Codes before the call and reads it
     * afterward as the candidate count.
     */
    public native short HWRRecognize(short[] punNumCands, char[] pusUCS2Codes);

    public native short HWRMapAdpTpl(byte[] pucMagicNumber,
            long uiMagicNumberLen);

    public native short HWRUpdateAdpTpl(char usUCS2Code);

    public native short HWRResetAdpTpl();

    public native short HWRFilterCandidates(char[] pusUCS2Codes,
            short[] punNumCands, byte ucOptionFlag);

    public native short HWRFlushEngine();

    public native short HWRFreeEngine();

    public native short HWRGetLangInfoInRomData(byte[] pucRomData,
            long nRomDataSize, HWR_LANGTYPE_T[] modes, long nMode);

    public native RECT HWRGetInputRect();

    public native void HWRSetInputRect(RECT rect);

    public native void HWRSetPuncRect(RECT rect);

    public native RECT HWRGetPuncRect();

    public native short MCRCRecognize(short cnt, char[] acucUCS2Codes);

    public native String HWRID2PY(short sID);

    public native short HWRPY2HZ(short[] pNum, char[] pCan,
            String HWRpyiinCand, byte HWRpyinCandByteSize);

    public native long HWRGetMode();

    public native short initFuzzyMap();

    public native void clearFuzzyMap();

    public native long setFuzzyMap(int[] pfuzMapConf, int fuzMapConfCnt);

    public native short HWRFuzzyPY2HZ(short[] pNum, char[] pCan,
            String HWRpyiinCand, byte HWRpyinCandByteSize);

    public native short loadEngine(FileDescriptor fd, long fileOffset,
            long fileLength);
}
