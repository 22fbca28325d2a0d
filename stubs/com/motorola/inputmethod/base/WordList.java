/*
 * Part of the dictionary stand-ins: a word or phrase list with frequencies, read from a text file
 * shipped beside these classes ("entry frequency" a line, '#' starts a comment line), most frequent
 * first.
 */
package com.motorola.inputmethod.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class WordList {

    final List<String> entries = new ArrayList<String>();
    final List<Integer> frequencies = new ArrayList<Integer>();

    WordList(String fileName) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WordList.class.getResourceAsStream(fileName), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 2 && !fields[0].startsWith("#")) {
                    int frequency = Integer.parseInt(fields[1]);
                    int i = 0;
                    while (i < frequencies.size() && frequencies.get(i) >= frequency) {
                        i++;
                    }
                    entries.add(i, fields[0]);
                    frequencies.add(i, frequency);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + fileName, e);
        }
    }
}
