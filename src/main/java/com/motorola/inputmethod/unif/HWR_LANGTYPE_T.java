/*
 * Int mode flags for the native engine's HWRSetMode; several names alias others and some are ORed
 * bit masks.
 */
package com.motorola.inputmethod.unif;

class HWR_LANGTYPE_T {

	public static int HWR_UNKNOWNTYPE = -1;

	public static int HWR_CAPS_MASK = 0x01;
	public static int HWR_CASE_MASK = HWR_CAPS_MASK;

	public static int HWR_PUNCTUATION = 0x04;
	public static int HWR_DIGITAL = 0x08;
	public static int ENGLISH_NUMERALS_ONLY = HWR_DIGITAL;

	/**
	 * The high bit is set, so these are negative as Java ints.
	 */
	public static int HWR_CHINESE = 0x80000148;
	public static int HWR_CHINESE_ENGLISH = 0x8000012B;

	public static int HWR_PINYIN = 0x40;

	public static int HWR_ENGLISH = 0x20 | 0x02 | 0x01;
	public static int HWR_ENGLISH_UPPER = 0x20 | 0x02 | 0x80000;
	public static int ENGLISH_LOWER_CASE_ONLY = 0x21;
	public static int ENGLISH_UPPER_CASE_ONLY = HWR_ENGLISH_UPPER;

}
