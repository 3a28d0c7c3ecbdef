// Stand-in for EmojiReader: splits text into nodes so that an emoji sequence (ZWJ joins, skin
// tones, variation selectors, keycaps, flag pairs, tag sequences) is one node and every other
// code point is its own node.
package com.yy.mobile.emoji;

import java.util.ArrayList;
import java.util.List;

public final class EmojiReader {

    public static final EmojiReader INSTANCE = new EmojiReader();

    private EmojiReader() {
    }

    public List<Node> analyzeText(CharSequence text) {
        List<Node> nodes = new ArrayList<>();
        if (text == null) {
            return nodes;
        }
        int length = text.length();
        int index = 0;
        while (index < length) {
            int start = index;
            int first = Character.codePointAt(text, index);
            index += Character.charCount(first);
            boolean regional = isRegionalIndicator(first);
            boolean joined = false;
            while (index < length) {
                int next = Character.codePointAt(text, index);
                if (isExtender(next)) {
                    index += Character.charCount(next);
                    joined = next == 0x200D;
                } else if (joined) {
                    index += Character.charCount(next);
                    joined = false;
                } else if (regional && isRegionalIndicator(next)) {
                    index += Character.charCount(next);
                    regional = false;
                } else {
                    break;
                }
            }
            nodes.add(new Node(start, index - start));
        }
        return nodes;
    }

    private static boolean isRegionalIndicator(int codePoint) {
        return codePoint >= 0x1F1E6 && codePoint <= 0x1F1FF;
    }

    /** Code points that attach to the one before: ZWJ, variation selectors, skin tones, keycap, tags. */
    private static boolean isExtender(int codePoint) {
        return codePoint == 0x200D
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || (codePoint >= 0x1F3FB && codePoint <= 0x1F3FF)
                || codePoint == 0x20E3
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F);
    }

    public static final class Node {
        private final int startIndex;
        private final int length;

        Node(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getLength() {
            return length;
        }
    }
}
