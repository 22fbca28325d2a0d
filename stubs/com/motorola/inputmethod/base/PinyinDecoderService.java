/*
 * Stand-in for the pinyin decoder, another app's service that predicts Chinese phrases. Its binder
 * answers from a small phrase list with frequencies (pinyin_phrases.txt): the continuations of the
 * listed phrases that start with a prefix, most frequent first. It holds simplified characters only,
 * so a preference for traditional ones changes nothing.
 */
package com.motorola.inputmethod.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class PinyinDecoderService extends Service {

    private final WordList mPhrases = new WordList("pinyin_phrases.txt");

    private final IPinyinDecoderService.Stub mBinder = new IPinyinDecoderService.Stub() {
        @Override
        public int imGetPredictsNumNoUADWithTcPrefix(String prefix) {
            return predictions(prefix).size();
        }

        @Override
        public List<String> imGetPredictListWithTcPreference(int start, int count, String prefix,
                boolean traditional) {
            List<String> all = predictions(prefix);
            int from = Math.min(start, all.size());
            return new ArrayList<String>(all.subList(from, Math.min(from + count, all.size())));
        }
    };

    private List<String> predictions(String prefix) {
        List<String> result = new ArrayList<String>();
        for (String phrase : mPhrases.entries) {
            if (phrase.length() > prefix.length() && phrase.startsWith(prefix)) {
                String continuation = phrase.substring(prefix.length());
                if (!result.contains(continuation)) {
                    result.add(continuation);
                }
            }
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
