/*
 * Classifies code points as emoji using fixed ranges and single values, and applies that test
 * across a string one code point at a time. CommonUtil uses the same test to escape and unescape
 * chat text.
 */
package com.utils;

/**
 * Finds and removes emoji: the pictographic blocks from U+1F000, the symbol and dingbat blocks
 * U+2300-U+23FF and U+2600-U+27BF, a few single symbols, and the joiner, variation selector and
 * keycap marks that build emoji sequences.
 */
public class EmojiFilter {

    public static boolean isEmojiCharacter(int codePoint) {
        // Besides the blocks named above, the test covers the U+2B05-U+2B55 arrows and shapes and
        // the U+E0020-U+E007F tag characters. ©, ® and ™ also count, so filterEmoji removes them
        // from ordinary text.
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2B05 && codePoint <= 0x2B55)
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F)
                || codePoint == 0x200D || codePoint == 0xFE0F || codePoint == 0x20E3
                || codePoint == 0x00A9 || codePoint == 0x00AE || codePoint == 0x2122
                || codePoint == 0x3030 || codePoint == 0x303D || codePoint == 0x3297 || codePoint == 0x3299;
    }

    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        // Stepping by Character.charCount keeps a surrogate pair together, so U+1F600 is tested
        // once rather than as two unpaired halves.
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (isEmojiCharacter(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * The text with every emoji removed; null stays null.
     */
    public static String filterEmoji(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (!isEmojiCharacter(codePoint)) {
                buf.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return buf.toString();
    }
}
