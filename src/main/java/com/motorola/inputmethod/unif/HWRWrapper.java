/*
 * Buffers handwriting points and hands them to a native engine that returns candidate characters.
 * Each stroke ends with a (-1,-1) marker point. When a stroke ends, setStrokeEnd checks its points
 * against the symbol and English-letter regions and returns a mode. recognize sends the mode
 * stored by setMode, turns the buffered ink into x,y shorts for the engine, clears the buffer and
 * fills mCandidates. The pinyin and fuzzy-map methods pass straight through to the engine. One
 * shared instance comes from getInstance, and the engine is initialized from a raw resource when
 * that instance is built.
 */
package com.motorola.inputmethod.unif;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;

import com.motorola.inputmethod.motosmarthandwriting.R;

import java.io.IOException;
import java.util.ArrayList;

public class HWRWrapper {

	/**
	 * Created once by getInstance, so only the Context of the first call is used to load engine
	 * data.
	 */
	private static volatile HWRWrapper INSTANCE = null;

	/**
	 * These alias HWR_LANGTYPE_T values and reach the engine through HWRSetMode in recognize.
	 */
	public static int MODE_CHINESE = HWR_LANGTYPE_T.HWR_CHINESE;
	public static int MODE_ENGLISH = HWR_LANGTYPE_T.HWR_ENGLISH;
	public static int MODE_DIGITAL = HWR_LANGTYPE_T.HWR_DIGITAL;
	public static int MODE_PUNCTUATION = HWR_LANGTYPE_T.HWR_PUNCTUATION;
	public static int MODE_CHINESE_ENGLISH = HWR_LANGTYPE_T.HWR_CHINESE_ENGLISH;

	/**
	 * setStrokeEnd calls contains on both regions without a null check, so they must be set
	 * through HWRSetPuncRect and setEnglishLetterRegion before any stroke ends.
	 */
	private Rect mSymbolRegion = null;
	private Rect mEnglishLetterRegion = null;

	private UniFNativeInterface mEngine = null;
	/**
	 * Holds the points of every stroke since the last clear or recognize; a (-1,-1) point follows
	 * each finished stroke.
	 */
	private ArrayList<PointF> mInk;
	/**
	 * A one-element array so the engine can write the candidate count back into it.
	 */
	private short[] mNumOfCandidates;
	private char[] mCandidates;
	private int mMode;
	private boolean mEngineInitSuccessed;
	/**
	 * Index in mInk where the points of the stroke now being written begin; setStrokeEnd scans
	 * from here.
	 */
	private int mIndexOfLastStrokeEnd;
	private boolean mUserAdaptionEnabled = false;

	private boolean mThreeRegionSolution = false;

	protected HWRWrapper(Context context) {
		mEngine = new UniFNativeInterface();
		mInk = new ArrayList<PointF>();

		// If init fails, the candidate arrays stay null and recognize returns -1 at once.
		initEngine(context);
	}

	public static synchronized HWRWrapper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new HWRWrapper(context);
		}
		return INSTANCE;
	}

	private boolean initEngine(Context context) {
		Resources res = context.getResources();
		// The engine gets a descriptor with an offset and a length in place of a byte buffer, so
		// null and 0 are passed for the buffer. A failure to close the descriptor is ignored.
		AssetFileDescriptor afd = res.openRawResourceFd(R.raw.chinese);
		short errorcode = mEngine.HWRInitEngine(null, 0, afd
				.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		try {
			afd.close();
		} catch (IOException e) {
		}
		// A return of 0 counts as failure here, and mode, stroke index and arrays are left unset.
		if (errorcode == 0) {
			mEngineInitSuccessed = false;
			return mEngineInitSuccessed;
		}

		// User adaption is only enabled when the adaption template maps
		if (mEngine.HWRMapAdpTpl(null, 0) == 0) {
			mUserAdaptionEnabled = false;
		} else {
			mUserAdaptionEnabled = true;
		}
		mMode = MODE_CHINESE;
		mIndexOfLastStrokeEnd = 0;
		mNumOfCandidates = new short[1];
		// Its size of 200 matches the capacity that recognize hands the engine.
		mCandidates = new char[200];

		mEngineInitSuccessed = true;

		return mEngineInitSuccessed;
	}

	/**
	 * true switches setStrokeEnd to the three-region rules, which also need mEnglishLetterRegion.
	 */
	public void appyThreeRegionSolution(boolean value) {

		mThreeRegionSolution = value;

	}

	// Gets the count of candidates
	public int getCandidatesCount() {
		return mNumOfCandidates[0];
	}

	// Sets the expected count of candidates
	public void setCandidatesCount(short expectNum) {
		mNumOfCandidates = new short[1];
		mNumOfCandidates[0] = expectNum;
	}

	// Get the candidates
	public char[] getCandidates() {
		// Returns the internal array itself; only the first getCandidatesCount() entries come from
		// the latest recognize.
		return mCandidates;
	}

	// Add point to recognize library
	public boolean addPoint(float x, float y) {
		// Points are only buffered here; the engine sees them at the next recognize.
		mInk.add(new PointF(x, y));
		return true;
	}

	// Add all point to recognize library
	public void addPoints(ArrayList<PointF> stroke) {
		mInk.addAll(stroke);
	}

	// Ends a stroke
	public int setStrokeEnd(int mode) {
		// This marker ends the stroke; cancelLastStroke stops at it.
		mInk.add(new PointF(-1, -1));

		ArrayList<PointF> ink = mInk;
		// from scratch, or from the last stroke end position
		int start = mIndexOfLastStrokeEnd;
		// end is the marker's index, so the scan covers only the real points of this stroke.
		int end = ink.size() - 1;
		// Two regions: the caller's mode holds while every point lies in the symbol region. The
		// first point outside switches to MODE_CHINESE_ENGLISH and ends the scan. For example,
		// with region (0,0,10,10) and points (5,5),(50,50), the second point makes the result
		// MODE_CHINESE_ENGLISH.
		if (!mThreeRegionSolution) {

			while ((mode != MODE_CHINESE_ENGLISH) && (start < end)) {
				if (!mSymbolRegion
						.contains((int) ink.get(start).x, (int) ink.get(start).y)) {
					mode = MODE_CHINESE_ENGLISH;
				}
				start++;
			}

		} else {

			// Three regions: a point outside the symbol region gives MODE_ENGLISH if it lies in
			// the letter region, otherwise MODE_CHINESE. Once the mode is English, any point
			// outside the letter region gives Chinese. Chinese ends the scan, so the mode only
			// moves toward Chinese.
			while ((mode != MODE_CHINESE) && (start < end)) {

				if (mode == MODE_ENGLISH) {
					if (!mEnglishLetterRegion.contains((int) ink.get(start).x,
							(int) ink.get(start).y)) {
						mode = MODE_CHINESE;
					}

				} else {

					int x = (int) (ink.get(start).x);
					int y = (int) (ink.get(start).y);
					if (!mSymbolRegion.contains(x, y)) {

						if (!mEnglishLetterRegion.contains(x, y)) {
							mode = MODE_CHINESE;
						} else {
							mode = MODE_ENGLISH;
						}
					}
				}
				start++;
			}

		}

		// The next stroke starts just after this stroke's marker.
		mIndexOfLastStrokeEnd = end + 1;
		return mode;
	}

	// Set the mode of recognition:English or digit?
	public boolean setMode(int mode) {
		// Only stored; the engine gets it at the next recognize.
		mMode = mode;
		return true;
	}

	// Let recognizer do its work
	public short recognize(int type) {
		if (!mEngineInitSuccessed) {
			return -1;
		}

		// len counts marker points too.
		int len = mInk.size();
		if (len == 0) {
			return -1;
		}
		mEngine.HWRSetMode(mMode);
		PointF[] array = mInk.toArray(new PointF[len]);
		// Points become x then y shorts, truncated toward zero: (12.7, 3.2) becomes 12, 3, and a
		// marker becomes -1, -1.
		short[] shortInks = new short[len * 2];
		for (int i = 0; i < len; i++) {
			shortInks[i * 2] = (short) array[i].x;
			shortInks[i * 2 + 1] = (short) array[i].y;
		}

		mEngine.HWRProcessInks(shortInks, (short) (len - 1));
		// The ink is dropped once it has been handed to the engine, so a second call returns -1
		// until new points arrive, and the next stroke is scanned from its start.
		mInk.clear();
		mIndexOfLastStrokeEnd = 0;

		// Tells the engine it may write up to 200 candidates, the size of mCandidates;
		// getCandidatesCount reads this same slot afterward.
		mNumOfCandidates[0] = 200;
		return mEngine.HWRRecognize(mNumOfCandidates, mCandidates);
	}

	/**
	 * This and the next four methods forward to the engine and neither read nor change this
	 * wrapper's state.
	 */
	public String HWRID2PY(short id) {
		return mEngine.HWRID2PY(id);
	}

	public short HWRPY2HZ(short[] pNum, char[] pCan, String PYString, byte tone) {
		return mEngine.HWRPY2HZ(pNum, pCan, PYString, tone);
	}

	public short initFuzzyMap() {
		return mEngine.initFuzzyMap();
	}

	public void clearFuzzyMap() {
		mEngine.clearFuzzyMap();

	}

	public long setFuzzyMap(int[] pfuzMapConf, int fuzMapConfCnt) {
		return mEngine.setFuzzyMap(pfuzMapConf, fuzMapConfCnt);
	}

	public short HWRFuzzyPY2HZ(short[] pNum, char[] pCan, String PYString, byte tone) {
		return mEngine.HWRFuzzyPY2HZ(pNum, pCan, PYString, tone);
	}

	// Clear the UIR lib
	public void clear() {
		mInk.clear();
		// Both are reset so the next setStrokeEnd scans from index 0.
		mIndexOfLastStrokeEnd  = 0;
	}

	// Return true if the recognizer is empty
	public boolean isEmpty() {
		return (mInk.size() <= 0);
	}

	// Cancel the last stroke during the writing period
	public void cancelLastStroke() {
		// Removes points from the end until a (-1,-1) marker, which is kept, so only an unfinished
		// stroke is dropped. For example, [a,b,M,c,d] becomes [a,b,M], and [a,b,M] is left as it
		// is. mIndexOfLastStrokeEnd is not changed.
		int index = mInk.size() - 1;

		if (index < 0)
			return;

		PointF vPtF = mInk.get(index);

		while (((int) vPtF.x != -1) || ((int) vPtF.y != -1)) {

			mInk.remove(index--);

			if (index < 0)
				return;

			vPtF = mInk.get(index);

		}

	}

	public void HWRSetPuncRect(Rect r) {
		if (r != null) {
			// 1. set symbol region for performance improvement
			mSymbolRegion = r;

			// 2. set region to engine
			RECT puncRect = new RECT();
			// Edges are narrowed to short for the engine.
			puncRect.m_Left = (short) r.left;
			puncRect.m_Right = (short) r.right;
			puncRect.m_Bottom = (short) r.bottom;
			puncRect.m_Top = (short) r.top;
			mEngine.HWRSetPuncRect(puncRect);
		}
	}

	public void setEnglishLetterRegion(Rect r) {
		if (r != null) {
			mEnglishLetterRegion = r;
		}
	}

	// Update User Adaption template
	public void updateUserAdaption(char candidate) {
		// Does nothing once adaptation is off. initEngine is the only place that turns it on, and
		// it runs only from the constructor, so after resSetUserAdaption it stays off for the life
		// of the instance.
		if (mUserAdaptionEnabled) {
			mEngine.HWRUpdateAdpTpl(candidate);
		}
	}

	// Reset User Adaption template
	public void resSetUserAdaption() {
		mEngine.HWRResetAdpTpl();
		mUserAdaptionEnabled = false;
	}

	/**
	 * Characters that the filter methods below drop from a candidate list.
	 */
	final static char[] undisplayableCharacterSet = { 0x4E78, 0x510E, 0x519A,
			0x51A7, 0x51D3, 0x51DF, 0x51F4, 0x5226, 0x528F, 0x5414, 0x5497,
			0x54CB, 0x5502, 0x5513, 0x5569, 0x556B, 0x5571, 0x5572, 0x5579,
			0x55BA, 0x55BC, 0x55F0, 0x55F1, 0x5605, 0x5622, 0x5643, 0x569F,
			0x56A4, 0x57D7, 0x5AF2, 0x5B6D, 0x5FA7, 0x609E, 0x63D1, 0x63FC,
			0x651E, 0x66F1, 0x67B1, 0x6898, 0x6AC8, 0x6C39, 0x6ED9, 0x71F6,
			0x745D, 0x7534, 0x7778, 0x7793, 0x7F49, 0x7F97, 0x8137, 0x81B6,
			0x8534, 0x88C7, 0x8E0E, 0x8E2D, 0x8EAD, 0x8EDA, 0x9555, 0x9938,
			0x99E1, 0x9BED, 0x9C02, 0x9C72, 0x9E98, 0x9EAB, 0x9F8E };

	/**
	 * Uses num as the limit, so every character that is not in the set is kept.
	 */
	private short filterOutUndisplayableCharacter(short num, char[] charactors) {
		return filterOutUndisplayableCharacter(num, charactors, num);
	}

	/**
	 * Compacts the array in place, keeping the order of characters not in the set, stopping after
	 * maxNum of them, and returning how many were kept. Slots past that count keep their old
	 * values. For example, with num 3, [A,X,B] and X in the set, the array becomes [A,B,B] and the
	 * result is 2. A num of 0 or less is returned unchanged.
	 */
	private short filterOutUndisplayableCharacter(short num,
			char[] charactors, short maxNum) {
		if (num <= 0) {
			return num;
		}
		int i = 0;
		short j = 0;
		char key;
		int size = undisplayableCharacterSet.length;
		int z;
		for (i = 0; i < num; i++) {
			key = charactors[i];
			for (z = 0; z < size; z++) {
				if (undisplayableCharacterSet[z] == key) {
					break;
				}
			}
			if (z < size) {
				continue;
			}
			charactors[j] = key;
			j++;
			if (j == maxNum) {
				break;
			}
		}
		return j;
	}
}
