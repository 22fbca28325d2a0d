/*
 * Stores typed words with their summed frequencies in one SQLite table and answers prefix lookups
 * against a WordComposer. getInstance keeps one instance per application context. addWord inserts
 * a row or adds to the stored count, getWords scans every row and reports the matches, and
 * clearUAD empties the table. The public instance methods are synchronized, so addWord's
 * read-then-write can't interleave with another call on the same instance.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The words the user has entered, with how often, kept in the app's own database. There is one
 * for the application.
 */
public class UserDictionary extends Dictionary {

    private static final String DATABASE_NAME = "user_dictionary.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_WORDS = "words";
    private static final String WORD = "word";
    private static final String FREQUENCY = "frequency";

    /**
     * Replaced whenever getInstance is handed a different application context; it is read and
     * written only under getInstance's class lock.
     */
    private static UserDictionary sInstance;

    private final Context mContext;
    private final SQLiteOpenHelper mOpenHelper;

    private UserDictionary(Context context) {
        mContext = context;
        mOpenHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE word column allows at most one row per exact word. Case is not folded
                // here, so "Bed" and "bed" would be separate rows.
                db.execSQL("CREATE TABLE " + TABLE_WORDS + " (" + BaseColumns._ID
                        + " INTEGER PRIMARY KEY, " + WORD + " TEXT UNIQUE, " + FREQUENCY
                        + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized UserDictionary getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Comparing against the application context, not the one passed in, keeps an activity or
        // service context from creating a new instance.
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new UserDictionary(application);
        }
        return sInstance;
    }

    public static char toLowerCase(char c) {
        return Character.toLowerCase(c);
    }

    /**
     * Adds the word with the frequency, or raises the frequency of a word already stored.
     */
    public synchronized void addWord(String word, int frequency) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String[] whereArgs = new String[] { word };
        // The word is bound as a query argument, so quotes inside it need no escaping.
        Cursor c = db.query(TABLE_WORDS, new String[] { FREQUENCY }, WORD + " = ?", whereArgs,
                null, null, null);
        try {
            ContentValues values = new ContentValues();
            if (c.moveToFirst()) {
                // Example: a stored frequency of 3 and a call with 2 leave 5.
                values.put(FREQUENCY, c.getInt(0) + frequency);
                db.update(TABLE_WORDS, values, WORD + " = ?", whereArgs);
            } else {
                values.put(WORD, word);
                values.put(FREQUENCY, frequency);
                db.insert(TABLE_WORDS, null, values);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Hands the callback every word whose first letters match the composer, a position matching
     * any letter that the callback maps its codes to, ignoring case.
     */
    @Override
    public synchronized void getWords(WordComposer composer, WordCallback callback) {
        int size = composer.size();
        String[] keys = new String[size];
        for (int i = 0; i < size; i++) {
            StringBuilder letters = new StringBuilder();
            // The letters of every code at this position are joined, so codes mapping to "abc" and
            // "def" give keys[i] = "abcdef".
            for (int code : composer.getCodesAt(i)) {
                letters.append(callback.getKeyMapping((char) code));
            }
            keys[i] = letters.toString().toLowerCase();
        }
        Cursor c = mOpenHelper.getReadableDatabase().query(TABLE_WORDS,
                new String[] { WORD, FREQUENCY }, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String word = c.getString(0);
                int i = 0;
                // The loop stops at the first position whose letters lack the word's letter, or
                // when either the word or the composer runs out.
                while (i < size && i < word.length()
                        && keys[i].indexOf(toLowerCase(word.charAt(i))) >= 0) {
                    i++;
                }
                // Only words at least as long as the composer, with every position matched, get
                // here. With an empty composer, size is 0 and every stored word is reported.
                // Example: with keys {"abc"}, the word "Bed" matches, because 'b' is in "abc".
                if (i == size) {
                    callback.addWord(word.toCharArray(), 0, word.length(), c.getInt(1));
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Removes every word.
     */
    public synchronized void clearUAD() {
        mOpenHelper.getWritableDatabase().delete(TABLE_WORDS, null, null);
    }
}
