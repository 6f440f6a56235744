/*
 * Loads emoticon definitions from the lines FileUtils returns and keeps only those whose image
 * name resolves to a drawable. From them it builds a code-to-resource map and pages of 20
 * emoticons plus a delete key. The single instance is created lazily from the application context.
 * getExpressionString and getFaceSpannableString scale each image to 1.3 times the paint's text
 * size. They attach it as an ImageSpan over the code, so the underlying text still holds the code.
 */
package com.solrotra.busservice.controller.popup.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.solrotra.busservice.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：读取 assets/emoticon.txt（每行 “图片名,[编码]”），分页给表情面板，
 * 并把文字里的 [编码] 换成对应的表情图片。
 */
public class FaceConversionUtil {

    /** 每页表情数，另加一个删除键，共 21 格（3 行 x 7 列） */
    private static final int PAGE_SIZE = 20;
    /**
     * Matches a bracketed run that has no brackets inside, e.g. "a[smile]]b" yields "[smile]", and
     * "[[x]" yields "[x]".
     */
    private static final Pattern EMOTICON_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Created on the first getInstace call and kept for the life of the process.
     */
    private static FaceConversionUtil mFaceConversionUtil;

    /** 编码 -> 图片资源 id */
    private HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();
    /**
     * Emoticons in file order; duplicate codes appear here more than once, while in emojiMap the
     * later entry wins.
     */
    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
    /**
     * Filled once in parseData; each page has PAGE_SIZE + 1 entries.
     */
    private List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    private FaceConversionUtil(Context context) {
        parseData(FileUtils.getEmojiFile(context), context);
    }

    /**
     * Synchronized so that two threads cannot build two instances. The application context is used
     * when available so the singleton does not hold an activity. Any context passed after the
     * first call is ignored.
     */
    public static synchronized FaceConversionUtil getInstace(Context context) {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return mFaceConversionUtil;
    }

    public List<List<ChatEmoji>> getEmojiLists() {
        return emojiLists;
    }

    private void parseData(List<String> data, Context context) {
        if (data == null) {
            return;
        }
        for (String str : data) {
            // Each line is trimmed and then split on commas. Lines with fewer than two fields are
            // skipped, and fields after the second are ignored.
            String[] text = str.trim().split(",");
            if (text.length < 2) {
                continue;
            }
            String fileName = text[0].trim();
            String character = text[1].trim();
            // getIdentifier returns 0 for an unknown name, so a line naming a missing drawable is
            // dropped from both the map and the list.
            int resID = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
            if (resID != 0) {
                emojiMap.put(character, resID);
                ChatEmoji emoji = new ChatEmoji();
                emoji.setFaceId(resID);
                emoji.setCharacter(character);
                emoji.setFaceName(fileName);
                emojis.add(emoji);
            }
        }
        // Ceiling division, e.g. 45 emoticons give (45 + 19) / 20 = 3 pages; no emoticons give no
        // pages.
        int pageCount = (emojis.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        for (int i = 0; i < pageCount; i++) {
            emojiLists.add(getPage(i));
        }
    }

    /**
     * 一页：PAGE_SIZE 个表情（不足补空格），最后一格是删除键
     */
    private List<ChatEmoji> getPage(int page) {
        int startIndex = page * PAGE_SIZE;
        int endIndex = Math.min(startIndex + PAGE_SIZE, emojis.size());
        // Copied so that padding the page cannot write through to emojis.
        List<ChatEmoji> list = new ArrayList<ChatEmoji>(emojis.subList(startIndex, endIndex));
        // Pads a short last page so the delete key always lands in the 21st cell, e.g. 5 leftover
        // emoticons get 15 blank entries.
        while (list.size() < PAGE_SIZE) {
            list.add(new ChatEmoji());
        }
        ChatEmoji del = new ChatEmoji();
        del.setFaceId(com.solrotra.busservice.R.drawable.bus_face_del_icon);
        list.add(del);
        return list;
    }

    /**
     * 编辑框里表情的边长（像素），与字号相当
     */
    public int getEditorEmoticonSize(Paint paint) {
        // For example, a text size of 40 px gives (int) 52.0 = 52.
        return (int) (paint.getTextSize() * 1.3f);
    }

    /**
     * 按边长 size 缩放的表情图片；空格（faceId 为 0）返回 null
     */
    public Bitmap getEmoticonBitmap(Context context, int faceId, int size) {
        if (faceId == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), faceId);
        // Returns null when decoding fails, and the unscaled image when size is 0 or negative.
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /**
     * 一个表情编码及其图片组成的文字
     */
    public SpannableString getFaceSpannableString(Context context, int faceId, String character, Paint paint) {
        SpannableString spannableString = new SpannableString(character);
        Bitmap bitmap = getEmoticonBitmap(context, faceId, getEditorEmoticonSize(paint));
        if (bitmap != null) {
            // The span covers the whole code, so the string keeps the code text while the image is
            // drawn in its place.
            spannableString.setSpan(new ImageSpan(context, bitmap), 0, character.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 把文字里所有认得的 [编码] 换成表情图片，不认得的保持原样
     */
    public SpannableString getExpressionString(Context context, String str, Paint paint) {
        SpannableString spannableString = new SpannableString(str);
        int size = getEditorEmoticonSize(paint);
        try {
            Matcher matcher = EMOTICON_PATTERN.matcher(str);
            // Each match is looked up exactly as found, brackets included. Unknown codes stay as
            // plain text, and every match decodes its image again.
            while (matcher.find()) {
                Integer resId = emojiMap.get(matcher.group());
                if (resId == null) {
                    continue;
                }
                Bitmap bitmap = getEmoticonBitmap(context, resId, size);
                if (bitmap != null) {
                    spannableString.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and reported, and the string is returned with the spans set
            // before the failure.
            LogUtil.logAndReport(FaceConversionUtil.class.getName(), e);
        }
        return spannableString;
    }
}
