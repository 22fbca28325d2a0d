/*
 * Implements a keyboard view that, on the TAP keyboard, handles touches on letter keys itself: a
 * press maps the point to a key, a slide past a small tolerance steps a highlighted character
 * through the key's label in a balloon, and lifting sends that character's code to the action
 * listener. Other touches, and all touches on other keyboards, go to the base view with preview
 * set per keyboard. Gesture state lives in fields shared across events, so move and up handling
 * rely on an earlier down. Shift touches reported by the multi-touch translator freeze the shift
 * state until release.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.inputmethod.base.MultiTouchEventTranslator;
import com.motorola.inputmethod.motosmarthandwriting.LatinKeyboard.KEYBOARD;
import com.motorola.inputmethod.motosmarthandwriting.LatinKeyboard.KEYCODE;

import java.util.Arrays;

/**
 * On the TAP keyboard this view handles touches itself, drawing a balloon that steps through a
 * letter key's characters as the finger slides. Other keyboards use the base behaviour. Touches
 * arrive through MultiTouchEventTranslator, which calls back into the SkbStateCallback methods
 * below.
 */
public class LatinKeyboardView extends KeyboardBaseView
		implements View.OnTouchListener, MultiTouchEventTranslator.SkbStateCallback {

	/**
	 * Snapshot of one key found by mapToKey: its bounds, first code, label and icon, the index
	 * from getKeyIndices (-1 when no key was hit), and the character currently highlighted in the
	 * balloon, which starts as the label's second character.
	 */
	public class SoftKey {
		int mWidth = 0;
		int mHeight = 0;
		int mX = 0;
		int mY = 0;
		int mKeyCode = 0;
		int mCurrentHlCharCode = 0;
		int mKeyIndex = -1;
		String mCurrentHlChar = "";
		String mDefaultHlChar = "";
		String mKeyLabel = "";
		Drawable mKeyIcon = null;
	}

	/**
	 * Direction of a slide between two processed touch points, as chosen by
	 * calculateMoveDirection; MOVE_INVALID means no direction applies.
	 */
	public enum MOVE_DIRECTIONS {
		MOVE_LEFT, MOVE_RIGHT, MOVE_UP, MOVE_DOWN, MOVE_INVALID
	}

	private static final String TAG = "LKBV";



	private static final boolean DEBUG = false;

	/**
	 * Distance in touch-coordinate pixels that a move must exceed on either axis, measured from
	 * the last processed point, before the TAP letter path reacts to it.
	 */
	private static final int MOVE_TOLERANCE = 20;
	private static final int COLOR_WHITE = 0xFFFFFFFF;
	private static final int COLOR_BLACK = 0xFF000000;

	private static final boolean POPUPWINDOW_FOR_PRESSED_UI = true;



	private Drawable mKeyBackground;
	private Drawable mDeleteKeyBackground;
	private Drawable mFunctionKeyBackground;
	private Drawable mBalloonBackground;
	private Drawable mFunctionKeyHold;

	
	/**
	 * Last processed touch point on the TAP keyboard. Moves inside the tolerance do not update it,
	 * so small moves add up until one passes the tolerance.
	 */
	private int mXLast;
	private int mYLast;
	/**
	 * Key under the current TAP letter press. onKeyPress sets it on a fresh press and changes its
	 * highlight as the finger slides; the up event reads that highlight to choose the code sent.
	 */
	private SoftKey mSoftKeyDown;
	

	
	private BalloonHint mBalloonPopup = null;
	/**
	 * Reused buffer for the balloon's x and y, filled in onKeyPress and handed to showBalloon.
	 */
	private int[] mHintLocationToSkbContainer = new int[2];
	/**
	 * Whether mSoftKeyDown has a code from 'a' to 'z'; set in onKeyPress and read on up to compute
	 * the sent code.
	 */
	private boolean mIsABCKey;

	private float mBalloonWidth;
	private float mBalloonHeight;
	private float mBalloonTextSize;
	private float mBalloonYCorrection;
	private final int BALLOON_ADJUST_HEIGHT = 40;

	private int mFuctionPaddingTop;
	private int mFuctionKeyTextSize;
	/**
	 * Whether the current TAP gesture began on a letter key; fixed on the down event, it chooses
	 * the path for every later event of that gesture.
	 */
	private boolean mHoldTextKey;

	private Drawable EmotionHighlightIcon;
	private Drawable tapHighlightIcon;
	private Drawable enHighlightIcon;
	private Drawable numHighlightIcon;
	private Drawable itapHighlightIcon;
	private Drawable cnHighlightIcon;
	private Drawable UrlHighlightIcon;

	/**
	 * Shared setup for both constructors: creates the balloon popup and loads the backgrounds and
	 * function-key dimensions from resources.
	 */
	private void onInit(Context context, AttributeSet attrs) {

		Resources r = context.getResources();
		mBalloonPopup = new BalloonHint(context, this, Integer.MIN_VALUE);
		mBalloonBackground = r.getDrawable(R.drawable.moto_normal_key_hl_bg);
		mKeyBackground = r.getDrawable(R.drawable.btn_function_key);
		mFunctionKeyHold = r.getDrawable(R.drawable.moto_normal_key_hl_bg);
		mFunctionKeyBackground = r.getDrawable(R.drawable.btn_function_key);
		mFuctionPaddingTop = r.getDimensionPixelSize(R.dimen.function_key_padding_top);
		mFuctionKeyTextSize = r.getDimensionPixelSize(R.dimen.function_keyTextSize);

		mHoldTextKey = false;		

	}

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context, attrs);
	}


	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onInit(context, attrs);
	}



	/**
	 * Shows the balloon at location, or moves an already-showing one there at its current size. A
	 * popup that reports it needs a forced dismiss is dismissed first, so it is shown afresh. The
	 * delay is zero whether or not the call comes from a move.
	 */
	private void showBalloon(BalloonHint popup, int[] location, boolean movePress) {

		long delay;
		delay = 0;
		if (movePress) delay = 0;
		if (popup.needForceDismiss() == true) {
			popup.delayedDismiss(0);
		}

		if (!popup.isShowing()) {
			popup.delayedShow(delay, location);
		} else {
			popup.delayedUpdate(delay, location, popup.getWidth(), popup.getHeight());
		}
	}

	public void setPhoneKeyboard(Keyboard keyboard) {
	}

	public void dismissPopup() {
		if (mBalloonPopup.isShowing()) {
			mBalloonPopup.dismiss();
		}
	}

	/**
	 * Preview is off on the ITAP, number and phone keyboards, and on in all others.
	 */
	private boolean isPreviewNeeded(MotionEvent event) {
		boolean isNeed = true;
		int keyboard = InputMode.getInputKeyboard();
		if (keyboard != KEYBOARD.LATIN_KEYBOARD_BELL_ITAP &&
				keyboard != KEYBOARD.LATIN_KEYBOARD_BELL_NUMBER &&
				keyboard != KEYBOARD.LATIN_KEYBOARD_PHONE) {
			isNeed = true;
		} else {
			isNeed = false;
		}
		return isNeed;
	}

	/**
	 * True only when the point maps to a key whose first code is a lowercase ASCII letter; a point
	 * on no key gives code 0 and so false.
	 */
	private boolean isTextKeys(int x ,int y) {
		boolean textkey = false;
		SoftKey key = new SoftKey();
		key = mapToKey(x, y);

		if (key.mKeyCode >= 'a' && key.mKeyCode <= 'z') {
			textkey = true;
		}

		return textkey;
	}


	MultiTouchEventTranslator mMTETranslator = new MultiTouchEventTranslator();
	
	/**
	 * Sends touches through the multi-touch translator, registering this view as its callback on
	 * the first touch; without a translator the event goes straight to onSingleTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		boolean ret = false;
		if(mMTETranslator==null){
			ret  = onSingleTouchEvent(me);
		}else{
			if(mMTETranslator.getSkbStateCallback() == null){
				mMTETranslator.setSkbStateCallback(this);
			}
			ret = mMTETranslator.onTouchEvent(me);
		}
		return ret;

	}
	
	/**
	 * Handles one pointer's event and always returns true. Any up clears the shift freeze before
	 * anything else runs.
	 */
	@Override
	public boolean onSingleTouchEvent(MotionEvent me) {

		if(me.getAction() == MotionEvent.ACTION_UP){
			mShiftFreeze = false;
		}
		
		if (InputMode.getInputKeyboard() != KEYBOARD.LATIN_KEYBOARD_BELL_TAP) {
			setPreviewEnabled(isPreviewNeeded(me));
			super.onTouchEvent(me);
		} else {
			setPreviewEnabled(false);
			// x is shifted by getOffset() to match key coordinates; isOnShiftKey and
			// isMTouchUpNeededForKey use raw coordinates instead.
			int x = (int) me.getX() - getOffset();
			int y = (int) me.getY();

			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				mHoldTextKey = isTextKeys(x, y);
			}

			SoftKey sk = mapToKey(x, y);

			if (mHoldTextKey == false) {
				setPreviewEnabled(false);
				dismissPopup();

				// A gesture that began off a letter key but lifts over one calls abortKeyup before
				// the base view sees the up.
				if (me.getAction() == MotionEvent.ACTION_UP) {
					if (isTextKeys(x, y)) {
						super.abortKeyup();
					}
				}
				super.onTouchEvent(me);
				mXLast = x;
				mYLast = y;

			} else {
				int[] pckcodes = {0};
				setPreviewEnabled(true);

				// Down, up and cancel always pass; a move passes only beyond MOVE_TOLERANCE on an
				// axis. Example: with a last x of 100, a move to 115 is skipped and the last x
				// stays 100, so a later move to 125 is handled as a 25-pixel move right.
				if ((me.getAction() != MotionEvent.ACTION_MOVE) || 
						(Math.abs(x - mXLast) > MOVE_TOLERANCE)
						|| (Math.abs(y - mYLast) > MOVE_TOLERANCE)) {

					switch(me.getAction()) {
					// Cancel sends nothing and leaves the balloon and key highlight as they are;
					// only the last point is updated.
					case MotionEvent.ACTION_CANCEL:
						break;

					case MotionEvent.ACTION_DOWN:

						// Down presses the letter key afresh, highlighting it and showing the
						// balloon with its default highlighted character.
						onKeyPress(x, y, false, MOVE_DIRECTIONS.MOVE_INVALID);
						break;

					case MotionEvent.ACTION_UP:

						if (POPUPWINDOW_FOR_PRESSED_UI) {
							mBalloonPopup.delayedDismiss(70);
						}

						// Unhighlights the key under the finger and, if it differs, the key where
						// the press started.
						if (sk.mKeyIndex != -1) {
							invalidateUnpressedKey(sk.mKeyIndex, false);
						}
						if (mSoftKeyDown.mKeyIndex != -1 &&
								mSoftKeyDown.mKeyIndex != sk.mKeyIndex) {
							invalidateUnpressedKey(mSoftKeyDown.mKeyIndex, false);
						}

						// For a letter key the code sent is the key code plus the highlighted
						// character's index in the label: key code 97 with the highlight at index
						// 2 sends 99. Other keys send their code unchanged, since mapToKey set
						// mCurrentHlCharCode to mKeyCode.
						if (mIsABCKey) {
							pckcodes[0] =
									mSoftKeyDown.mKeyLabel.indexOf(mSoftKeyDown.mCurrentHlChar)
									+ mSoftKeyDown.mKeyCode;
							mSoftKeyDown.mCurrentHlCharCode =
									mSoftKeyDown.mKeyLabel.indexOf(mSoftKeyDown.mCurrentHlChar)
									+ mSoftKeyDown.mKeyCode;
						}
						pckcodes[0] = mSoftKeyDown.mCurrentHlCharCode;
						getOnKeyboardActionListener().onKey(pckcodes[0], pckcodes);
						break;

					case MotionEvent.ACTION_MOVE:
						MOVE_DIRECTIONS direction;
						direction = calculateMoveDirection(mXLast, mYLast, x, y);
						onKeyMove(x, y, direction);
						break;

					default:
						break;
					}

					mXLast = x;
					mYLast = y;

				}
			}
		}

		return true;	
	}


	/**
	 * Picks a direction from the integer quotient dy/dx. A quotient of 0 gives left or right by
	 * the sign of dx; dx of 0 or a quotient magnitude above 1 gives up or down by the sign of dy,
	 * with screen y growing downward. Example: dx=30, dy=10 gives 0, so MOVE_RIGHT; dx=10, dy=25
	 * gives 2, so MOVE_DOWN. A quotient of exactly 1 or -1, as with dx=10, dy=15, and no movement
	 * at all both leave MOVE_INVALID.
	 */
	private MOVE_DIRECTIONS calculateMoveDirection(int x1, int y1, int x2, int y2) {

		MOVE_DIRECTIONS direction = MOVE_DIRECTIONS.MOVE_INVALID;
		if (x2 != x1 && Math.abs((y2 - y1) / (x2 - x1)) <= 1) {
			if (y2 == y1 || Math.abs((y2 - y1) / (x2 - x1)) < 1) {
				if (x2 > x1) {
					direction = MOVE_DIRECTIONS.MOVE_RIGHT;
				} else if (x2 < x1) {
					direction = MOVE_DIRECTIONS.MOVE_LEFT;
				}
			}
		} else {
			if (y2 > y1) {
				direction = MOVE_DIRECTIONS.MOVE_DOWN;
			} else if (y2 < y1) {
				direction = MOVE_DIRECTIONS.MOVE_UP;
			}
		}

		return direction;
	}
	
	/**
	 * Scans the keyboard's keys in order and takes the first whose bounds strictly contain the
	 * point, so a point exactly on an edge hits none. With no keyboard, no key list or no hit, it
	 * returns a blank SoftKey with index -1, code 0 and an empty label. The index comes from
	 * getKeyIndices with a 12-slot buffer prefilled with -1, not from the loop counter.
	 */
	private SoftKey mapToKey(int x, int y) {
		SoftKey mKey = new SoftKey();

		if (getKeyboard() == null) {
			return mKey;
		}
		if (getKeyboard().getKeys() == null) {
			return mKey;
		}

		for (int i = 0; i < getKeyboard().getKeys().size(); i++) {
			int mX, mY, mWidth, mHeight;

			mX = getKeyboard().getKeys().get(i).x;
			mY = getKeyboard().getKeys().get(i).y;
			mWidth = getKeyboard().getKeys().get(i).width;
			mHeight = getKeyboard().getKeys().get(i).height;
			if ((x > mX) && (y > mY) && (x < mX + mWidth) && (y < mY + mHeight)) {

				mKey.mHeight = mHeight;
				mKey.mWidth = mWidth;
				mKey.mX = mX;
				mKey.mY = mY;
				mKey.mKeyCode = getKeyboard().getKeys().get(i).codes[0];
				mKey.mCurrentHlCharCode = mKey.mKeyCode;
				mKey.mKeyLabel = (String)getKeyboard().getKeys().get(i).label;
				mKey.mKeyIcon = getKeyboard().getKeys().get(i).icon;
				int repeateCount = 12;
				int[] codes = new int[repeateCount];
				Arrays.fill(codes, -1);
				mKey.mKeyIndex = getKeyIndices(x, y, codes);

				break;
			}
		}
		// A label of two or more characters makes its second character the default highlight,
		// which a fresh SoftKey takes because its current highlight starts empty.
		if (mKey.mKeyLabel != null && mKey.mKeyLabel.length() > 1) {
			mKey.mDefaultHlChar = mKey.mKeyLabel.substring(1, 2);
		}
		if (mKey.mCurrentHlChar == null || mKey.mCurrentHlChar.length() == 0) {
			mKey.mCurrentHlChar = mKey.mDefaultHlChar;
		}

		return mKey;
	}

	/**
	 * During a slide, a press that found a key keeps it and steps its highlight; a press that
	 * found none retries the mapping at the new point, so sliding onto a key picks it up. Returns
	 * 0 when no press has been recorded.
	 */
	private int onKeyMove(int x, int y, MOVE_DIRECTIONS direction) {
		int keyIndex = 0;

		if (mSoftKeyDown != null) {
			if (mSoftKeyDown.mKeyIndex != -1) {
				keyIndex = onKeyPress(x, y, true, direction);
			} else {
				keyIndex = onKeyPress(x, y, false, direction);
			}
		}
		return keyIndex;
	}

	/**
	 * Moves mSoftKeyDown's highlight within its label by index. On one line, left and right step
	 * by one, clamped to the first and last index, and up and down do nothing. On two lines: left
	 * goes from 1 to 0 and otherwise back two; right goes from 1 to 3 and otherwise forward one;
	 * up always goes to 2; down goes from 2 to 1 and otherwise stays. Example: from 1, right gives
	 * 3, left then gives 1, up gives 2, down gives 1.
	 */
	private void CalculateCurrentHlChar(MOVE_DIRECTIONS direction, int lineCount) {

		if (direction != MOVE_DIRECTIONS.MOVE_INVALID) {
			int currentCharIndex;
			if (lineCount == 1) {
				switch(direction) {
				case MOVE_LEFT:

					currentCharIndex = mSoftKeyDown.mKeyLabel.indexOf(mSoftKeyDown.mCurrentHlChar);
					currentCharIndex --;
					if (currentCharIndex < 0) currentCharIndex = 0;
					mSoftKeyDown.mCurrentHlChar = mSoftKeyDown.mKeyLabel.substring(currentCharIndex, currentCharIndex + 1);
					break;

				case MOVE_RIGHT:

					currentCharIndex = mSoftKeyDown.mKeyLabel.indexOf(mSoftKeyDown.mCurrentHlChar);
					currentCharIndex ++;
					if (currentCharIndex > mSoftKeyDown.mKeyLabel.length() - 1)
						currentCharIndex = mSoftKeyDown.mKeyLabel.length() - 1;
					mSoftKeyDown.mCurrentHlChar = mSoftKeyDown.mKeyLabel.substring(currentCharIndex, currentCharIndex + 1);
					break;
				default:
					break;
				}
			} else if (lineCount == 2) {

				switch (direction) {
				case MOVE_LEFT:
					currentCharIndex = mSoftKeyDown.mKeyLabel.indexOf(mSoftKeyDown.mCurrentHlChar);
					if (currentCharIndex == 1) {
						currentCharIndex --;
					} else {
						currentCharIndex -= 2;
					}

					if (currentCharIndex < 0) currentCharIndex = 0;
					mSoftKeyDown.mCurrentHlChar = mSoftKeyDown.mKeyLabel.substring(currentCharIndex, currentCharIndex + 1);
					break;

				case MOVE_RIGHT:
					currentCharIndex = mSoftKeyDown.mKeyLabel.indexOf(mSoftKeyDown.mCurrentHlChar);
					if (currentCharIndex == 1) {
						currentCharIndex += 2;
					} else {
						currentCharIndex ++;
					}

					if (currentCharIndex > mSoftKeyDown.mKeyLabel.length() - 1)
						currentCharIndex = mSoftKeyDown.mKeyLabel.length() - 1;
					mSoftKeyDown.mCurrentHlChar = mSoftKeyDown.mKeyLabel.substring(currentCharIndex, currentCharIndex + 1);
					break;

				case MOVE_UP:
					currentCharIndex = 2;
					mSoftKeyDown.mCurrentHlChar = mSoftKeyDown.mKeyLabel.substring(currentCharIndex, currentCharIndex + 1);
					break;

				case MOVE_DOWN:
					currentCharIndex = mSoftKeyDown.mKeyLabel.indexOf(mSoftKeyDown.mCurrentHlChar);
					if (currentCharIndex == 2) {
						currentCharIndex --;
					}
					mSoftKeyDown.mCurrentHlChar = mSoftKeyDown.mKeyLabel.substring(currentCharIndex, currentCharIndex + 1);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Configures and places the balloon for the pressed key and returns its index, or -1 when a
	 * fresh press hits no key. A fresh press (bMove false) re-maps the key, highlights it and
	 * unhighlights the previous one; a move keeps the key and only advances the highlight. Icon
	 * keys get the icon, letter keys get the label in black with the highlighted character in
	 * white, and other keys get the label alone; only letter keys show the balloon.
	 */
	private int onKeyPress(int x, int y, boolean bMove, MOVE_DIRECTIONS direction) {
		Drawable balloon = mBalloonBackground;
		int keyIndex = -1;
		mBalloonPopup.setBalloonBackground(balloon);
		int desired_width = (int)mBalloonWidth;
		int desired_height = (int)mBalloonHeight;
		float textSize = mBalloonTextSize;
		float hlTextSize = mBalloonTextSize;

		if (!bMove) {
			int oldKeyIndex = -1;
			if (mSoftKeyDown != null) {
				oldKeyIndex = mSoftKeyDown.mKeyIndex;
			}

			mSoftKeyDown = mapToKey(x, y);

			if (mSoftKeyDown.mKeyIndex == -1) {
				return keyIndex;
			}

			invalidateUnpressedKey(mSoftKeyDown.mKeyIndex, true);
			if (oldKeyIndex != -1 && oldKeyIndex != mSoftKeyDown.mKeyIndex) {
				invalidateUnpressedKey(oldKeyIndex, false);
			}
		}

		Drawable icon = mSoftKeyDown.mKeyIcon;

		if (mSoftKeyDown.mKeyCode >= 'a' && mSoftKeyDown.mKeyCode <= 'z') {
			mBalloonPopup.setEnglishLetterFlag(true);
			mIsABCKey = true;
		} else {
			mBalloonPopup.setEnglishLetterFlag(false);			
			mIsABCKey = false;
		}
		if (icon != null) {
			mBalloonPopup.setBalloonConfig(icon, desired_width, desired_height);
		} else if (mIsABCKey) {
			// A four-character label is laid out on two lines, which changes how moves step the
			// highlight.
			int lineCount = 1;
			if (mSoftKeyDown.mKeyLabel != null
					&& mSoftKeyDown.mKeyLabel.length() == 4) {
				lineCount = 2;
			}

			if (bMove) {
				CalculateCurrentHlChar(direction, lineCount);
			}
			mBalloonPopup.setBalloonConfig(mSoftKeyDown.mKeyLabel,
					textSize, true, COLOR_BLACK,
					mSoftKeyDown.mCurrentHlChar, hlTextSize, true,
					COLOR_WHITE, desired_width, desired_height, lineCount);
		} else {
			mBalloonPopup.setBalloonConfig(mSoftKeyDown.mKeyLabel,
					textSize, true, COLOR_BLACK, desired_width, desired_height);
		}


		// Centres the balloon over the key: key x=10, width 60 and balloon width 100 give
		// paddingLeft + 10 - 20. A negative result falls back to the key's own x. The y places the
		// balloon above the key's top by its height plus mBalloonYCorrection.
		mHintLocationToSkbContainer[0] = 
				getPaddingLeft() + mSoftKeyDown.mX + (-(mBalloonPopup.getWidth() - mSoftKeyDown.mWidth) / 2);
		if (mHintLocationToSkbContainer[0] < 0) {
			mHintLocationToSkbContainer[0] = mSoftKeyDown.mX;
		}

		mHintLocationToSkbContainer[1] = 
				getPaddingTop() + mSoftKeyDown.mY - mBalloonPopup.getHeight() - 
				(int) mBalloonYCorrection;


		if (POPUPWINDOW_FOR_PRESSED_UI) {
			if (mIsABCKey == true) {
				showBalloon(mBalloonPopup, mHintLocationToSkbContainer, bMove);
			}
		}
		keyIndex = mSoftKeyDown.mKeyIndex;

		return keyIndex;
	}


	/**
	 * Long-presses on switch, shift, language-switch and CN bell keys send their long-press codes,
	 * and '0' on the phone keyboard sends '+'. Other keys go to the base view only when
	 * indexPosition is non-zero, else false is returned. The listed cases return true even when
	 * shift sends nothing.
	 */
	@Override
	protected boolean onLongPress(Keyboard.Key popupKey) {
		boolean ret = true;
		if (popupKey.codes[0] == KEYCODE.SWITCH) {
			getOnKeyboardActionListener().onKey(KEYCODE.SWITCH_LONG_PRESS, null);
		} else if (popupKey.codes[0] == KEYCODE.SHIFT) {
			// Long-pressing shift sends SHIFT_LONG_PRESS only while the shift touch is frozen, the
			// keyboard is shifted and shift is not locked.
			if (mShiftFreeze && isShifted()) {
				
				Keyboard keyBoard = getKeyboard();
				LatinKeyboard latinKeyBoard = (LatinKeyboard)keyBoard;
				if ((keyBoard != null) && (!latinKeyBoard.isShiftLocked())) {
					getOnKeyboardActionListener().onKey(KEYCODE.SHIFT_LONG_PRESS,null);
					invalidate();
				}
			}
		} else if (popupKey.codes[0] == KEYCODE.LANG_SWITCH
				|| popupKey.codes[0] == KEYCODE.CN_BELL) {
			getOnKeyboardActionListener().onKey(KEYCODE.LANG_SWITCH_LONG_PRESS,null);
			invalidate();
		} else if (popupKey.codes[0] == '0'
				&& InputMode.getInputKeyboard() == KEYBOARD.LATIN_KEYBOARD_PHONE) {
			getOnKeyboardActionListener().onKey('+',null);
		} else {
			if (popupKey.indexPosition != 0) {
				ret = super.onLongPress(popupKey);
			} else {
				ret = false;
			}
		}

		return ret;
	}

	@Override
	public void setKeyboard(Keyboard keyboard) {
		super.setKeyboard(keyboard);

		// The TAP keyboard draws its own balloon in onSingleTouchEvent, so the standard preview is
		// turned off there.
		if (InputMode.getInputKeyboard() == KEYBOARD.LATIN_KEYBOARD_BELL_TAP) {
			setPreviewEnabled(false);
		} else {
			setPreviewEnabled(true);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		return false;
	}
	
	/**
	 * True for the listed symbol, QWERTY, emotion, bell and phone keyboards, and false for any
	 * other keyboard value.
	 */
	@Override
	public boolean isMultiTouchEnabled() {
		boolean ret = false;
		int inputMode=InputMode.getInputKeyboard();
		switch(inputMode){
		case KEYBOARD.LATIN_KEYBOARD_SYM_URL:
		case KEYBOARD.LATIN_KEYBOARD_QWERTY:
		case KEYBOARD.LATIN_KEYBOARD_SYM_EN:
		case KEYBOARD.LATIN_KEYBOARD_SYM_CH:
		case KEYBOARD.LATIN_KEYBOARD_SYM_EN_SHIFT:
		case KEYBOARD.LATIN_KEYBOARD_SYM_CH_SHIFT:
		case KEYBOARD.LATIN_KEYBOARD_SYM_EMOTION:
			ret = true;
			break;
		case KEYBOARD.PINYIN_KEYBOARD_BELL:
		case KEYBOARD.LATIN_KEYBOARD_BELL_ITAP:
		case KEYBOARD.LATIN_KEYBOARD_BELL_TAP:
		case KEYBOARD.LATIN_KEYBOARD_BELL_NUMBER:
		case KEYBOARD.LATIN_KEYBOARD_PHONE:
		case KEYBOARD.LATIN_KEYBOARD_PHONE_SYMBOL:
			ret = true;
			break;
		}
		return ret;
	}

	
	/**
	 * True only when the raw touch point lies on a shift key and the current keyboard is QWERTY,
	 * pinyin bell, ITAP or TAP. The index is first checked against the bounds of mKeys.
	 */
	@Override
	public boolean isOnShiftKey(MotionEvent me) {
		int x=(int) me.getX();
		int y=(int) me.getY();
		int keyIndex = getKeyIndices(x, y, null);
		boolean ret = false;
		if (-1 != keyIndex && keyIndex<mKeys.length) {
			Keyboard.Key key = mKeys[keyIndex];
			int keyCode = key.codes[0];
			if (keyCode == KEYCODE.SHIFT) {
				int inputMode = InputMode.getInputKeyboard();
				if(inputMode==KEYBOARD.LATIN_KEYBOARD_QWERTY
					|| inputMode==KEYBOARD.PINYIN_KEYBOARD_BELL
					|| inputMode==KEYBOARD.LATIN_KEYBOARD_BELL_ITAP
					|| inputMode==KEYBOARD.LATIN_KEYBOARD_BELL_TAP
					){
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Set while the translator reports a shift touch down, and cleared on shift touch up and on
	 * any up event reaching onSingleTouchEvent. While set, setShifted keeps the current shift
	 * state and a long-press on shift may send SHIFT_LONG_PRESS.
	 */
	boolean mShiftFreeze = false;
    @Override
    public void onShiftTouchDown(){
        mShiftFreeze = true;
    }

    @Override
    public void onShiftTouchUp() {
        mShiftFreeze = false;
    }

	/**
	 * Delete, enter and space keys, or keys with any label, need a touch-up. Shift needs one only
	 * on the QWERTY, pinyin bell, ITAP and TAP keyboards.
	 */
	@Override
	public boolean isMTouchUpNeededForKey(MotionEvent me) {
		boolean ret = false;
		int x=(int) me.getX();
		int y=(int) me.getY();
		int mKeyIndex = getKeyIndices(x, y, null);
		int mKeyCode = 0;
		if (-1 != mKeyIndex && mKeyIndex<mKeys.length) {
			Keyboard.Key key = mKeys[mKeyIndex];
			mKeyCode = key.codes[0];
			if (mKeyCode == KEYCODE.DELETE || mKeyCode == KEYCODE.ENTER
					|| mKeyCode == KEYCODE.SPACE) {
				ret = true;
			} else if (mKeyCode == KEYCODE.SHIFT) {
				int inputMode = InputMode.getInputKeyboard();
				if (inputMode==KEYBOARD.LATIN_KEYBOARD_QWERTY
					|| inputMode==KEYBOARD.PINYIN_KEYBOARD_BELL
					|| inputMode==KEYBOARD.LATIN_KEYBOARD_BELL_ITAP
					|| inputMode==KEYBOARD.LATIN_KEYBOARD_BELL_TAP
					) {
					ret = true;
				}
			} else if (key.label != null) {
				ret = true;
			}

		}
		return ret;
	}

	/**
	 * While shift is frozen the request is ignored and the current state is returned; otherwise
	 * the base view applies it.
	 */
	@Override
	public boolean setShifted(boolean shifted) {
		isShifted();
		if (mShiftFreeze) {
			return isShifted();
		} else {
			return super.setShifted(shifted);
		}
	}
    
}
