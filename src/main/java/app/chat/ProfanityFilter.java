/*
 * Screens chat text and rate-limits actions. containsBadWord and containsBlockedText both defer
 * first to MessageCheck.isBlocked, then normalize the message and look for any badWords entry as a
 * substring. containsBlockedText also searches the normalized text with each regex in badPatterns.
 * isCoolingDown reads and writes the shared Session.lastActionTime, so a call that returns false
 * also starts the next wait.
 */
package app.chat;

import java.util.Date;
import java.util.regex.Pattern;

import data.Session;
import moderation.MessageCheck;

public class ProfanityFilter {

    /**
     * Entries are compared with String.contains on lowercased, stripped text, so an entry matches
     * anywhere inside a longer word; entries listed twice only cost an extra check.
     */
    public static String[] badWords = {"えっち", "エッチ", "え○ち", "エチ", "ちんこ", "チンコ", "援交", "セフレ", "せふれ", "まんこ",
            "巨乳", "爆乳", "きょ乳", "マンコ", "ムラムラ", "むらむら", "風俗", "ふうぞく", "ふぞく",
            "セックス", "裸", "はだか", "ハダカ", "オナニー", "オナニ", "おなに", "バカ", "ばか", "sex", "fuck",
            "prostitute", "stupid", "slut", "pussy", "chatte", "bitch", "terrorism", "shutup", "garbage",
            "disgust", "horny", "naked", "nude", "squirt", "horny", "おなにー", "おっぱい", "オッパイ",
            "アナル", "エロ", "中出し", "なかだし", "中だし", "ナカダシ", "子宮", "削除", "てめえ", "てめぇ",
            "テメェ", "憎しみ", "恨み", "悪徳業者", "死体", "膣臭い", "θ", "λ", "中傷", "φ", "σ", "悪口", "ブロック",
            "死ね", "殺し", "傷つ", "抹殺", "植民地", "沈没", "歪曲", "精神病", "反日", "断絶", "精神病", "犯罪者",
            "野郎", "変態", "見せ合い", "섹스", "섹1스", "섹수", "섻", "죽였", "젠장", "씨발", "병신", "엿먹어", "미친놈",
            "미친년", "걸레같은 년", "꺼저", "씹새끼", "지랄", "시발라마", "일본제국주", "시발", "씨발", "씨팔",
            "씹팔", "십팔", "色聊", "性爱", "刻蚀", "好色", "他妈的", "傻屄", "肏你妈", "贱女人", "拍马屁", "笨蛋",
            "坏蛋", "混蛋", "变态", "打飞机", "做愛", "性愛", "刻蝕", "他媽的", "肏你媽", "賤女人", "拍馬屁", "壞蛋",
            "混蛋", "變態", "打飛機", "加我", "做爱", "http://", "https://", "www.","เงี่ยนอยู่" };

    private static final String[] badPatterns = {"[0-9]{6}"}; // six digits in a row

    /**
     * Returns true while fewer than 600000 ms (ten minutes) have passed since
     * Session.lastActionTime; otherwise it stamps the current time and returns false. With the
     * stamp at minute 0, a call at minute 5 returns true and keeps the stamp, while a call at
     * minute 11 returns false and moves the stamp to minute 11.
     */
    public static boolean isCoolingDown() {
        final long now = (new Date()).getTime();
        final long diff = now - Session.lastActionTime;
        if (diff < 600000L) return true;
        Session.lastActionTime = now;
        return false;
    }

    public static boolean containsBadWord(String message) {
        if (MessageCheck.isBlocked(message)) return true;
        boolean bad;
        // The list entries are matched against normalized text, so an entry that contains a
        // removed character, such as a space, can never match: hence "shutup" without one.
        String norm = normalize(message);
        for (String word : badWords) {
            bad = norm.contains(word);
            if (bad) { // This will break at first match
                return true;
            }
        }
        return false;
    }

    public static boolean containsBlockedText(String message) {
        if (MessageCheck.isBlocked(message)) return true;
        boolean bad;
        String norm = normalize(message);
        // Check for bad words
        for (String word : badWords) {
            bad = norm.contains(word);
            if (bad) { // This will break at first match
                return true;
            }
        }
        // Check for bad patterns like runs of digits
        for (String pattern: badPatterns) {
            // find() looks for the pattern anywhere in the text, and because spaces and dashes
            // were stripped first, "12-34 56" normalizes to "123456" and is caught.
            bad = Pattern.compile(pattern).matcher(norm).find();
            if (bad) { // This will break at first match
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercases, then deletes ASCII and full-width spaces and parentheses, hyphens, the long
     * vowel mark, both tildes, periods and exclamation marks, so "S E X!" becomes "sex".
     */
    private static String normalize(String s) {
        return s.toLowerCase()
                .replace(" ", "")
                .replace("　", "")
                .replace("-", "")
                .replace("ー", "")
                .replace("~", "")
                .replace("〜", "")
                .replace("(", "")
                .replace(")", "")
                .replace("（", "")
                .replace("）", "")
                .replace(".", "")
                .replace("!", "");
    }
}
