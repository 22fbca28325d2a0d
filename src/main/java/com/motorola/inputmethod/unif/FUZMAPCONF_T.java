/*
 * Eleven int constants numbered 0 through 10, each named for a pair of spellings; the fields are
 * public static but not final.
 */
package com.motorola.inputmethod.unif;

class FUZMAPCONF_T
{
    public static int Z_ZH_EQU = 0;
    public static int S_SH_EQU = 1;
    public static int C_CH_EQU = 2;
    public static int K_G_EQU = 3;
    public static int F_H_EQU = 4;
    public static int L_N_EQU = 5;
    public static int EN_ENG_EQU = 6;
    public static int IN_ING_EQU = 7;
    public static int IAN_IANG_EQU = 8;
    public static int UAN_UANG_EQU = 9;
    public static int AN_ANG_EQU = 10;
}
