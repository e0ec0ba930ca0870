/*
 * Public fields named exactly after the JSON keys: each word holds a list of candidates with their
 * scores.
 */
package com.aliyun.iot.ilop.demo.tgData;

import java.util.List;

/**
 * One chunk of the speech recognizer's result JSON: {"sn":1,"ls":false,"ws":[{"cw":[{"w":"小天","sc":0}]}]}.
 * toString gives the chunk's text, the best candidate of each word.
 */
public class DictationResult {
    public int sn;
    public boolean ls;
    public List<Words> ws;

    public static class Words {
        public List<Cw> cw;
    }

    public static class Cw {
        public String w;
        public double sc;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (ws != null) {
            for (Words words : ws) {
                if (words.cw != null && !words.cw.isEmpty()) {
                    // Only the first candidate counts, and null or empty candidate lists add
                    // nothing: two words with first candidates "ab" and "c" give "abc".
                    text.append(words.cw.get(0).w);
                }
            }
        }
        return text.toString();
    }
}
