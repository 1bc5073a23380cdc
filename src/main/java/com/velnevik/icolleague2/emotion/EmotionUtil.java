/*
 * Keeps one process-wide map from emotion token to drawable id, filled in keyboard order from a
 * static table. It uses the map to put ImageSpans over recognised tokens in a SpannableString. A
 * regex finds each bracketed run, and only runs present in the map get a span, sized in pixels
 * from the EmotionType's dp edge. A second method adds colour spans over every case-insensitive
 * match of a search keyword.
 */
package com.velnevik.icolleague2.emotion;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emotions in text: a message carries an emotion as its token, such as "[微笑]"; on screen each
 * known token is drawn as its image. Bracketed text that is no emotion ("[图片]", "[草稿]") stays
 * text. Also highlights a search keyword.
 */
public class EmotionUtil {

	/** The tokens in the order of the emotion keyboard, each with its image. */
	private static final Object[][] EMOTIONS = {
			{"[微笑]", R.drawable.emotion_face_001},
			{"[撇嘴]", R.drawable.emotion_face_002},
			{"[色]", R.drawable.emotion_face_003},
			{"[发呆]", R.drawable.emotion_face_004},
			{"[得意]", R.drawable.emotion_face_005},
			{"[流泪]", R.drawable.emotion_face_006},
			{"[害羞]", R.drawable.emotion_face_007},
			{"[闭嘴]", R.drawable.emotion_face_008},
			{"[睡]", R.drawable.emotion_face_009},
			{"[大哭]", R.drawable.emotion_face_010},
			{"[尴尬]", R.drawable.emotion_face_011},
			{"[发怒]", R.drawable.emotion_face_012},
			{"[调皮]", R.drawable.emotion_face_013},
			{"[呲牙]", R.drawable.emotion_face_014},
			{"[惊讶]", R.drawable.emotion_face_015},
			{"[难过]", R.drawable.emotion_face_016},
			{"[酷]", R.drawable.emotion_face_017},
			{"[冷汗]", R.drawable.emotion_face_018},
			{"[抓狂]", R.drawable.emotion_face_019},
			{"[吐]", R.drawable.emotion_face_020},
			{"[偷笑]", R.drawable.emotion_face_021},
			{"[愉快]", R.drawable.emotion_face_022},
			{"[白眼]", R.drawable.emotion_face_023},
			{"[傲慢]", R.drawable.emotion_face_024},
			{"[饥饿]", R.drawable.emotion_face_025},
			{"[困]", R.drawable.emotion_face_026},
			{"[惊恐]", R.drawable.emotion_face_027},
			{"[流汗]", R.drawable.emotion_face_028},
			{"[憨笑]", R.drawable.emotion_face_029},
			{"[悠闲]", R.drawable.emotion_face_030},
			{"[奋斗]", R.drawable.emotion_face_031},
			{"[咒骂]", R.drawable.emotion_face_032},
			{"[疑问]", R.drawable.emotion_face_033},
			{"[嘘]", R.drawable.emotion_face_034},
			{"[晕]", R.drawable.emotion_face_035},
			{"[再见]", R.drawable.emotion_face_036},
			{"[擦汗]", R.drawable.emotion_face_037},
			{"[鼓掌]", R.drawable.emotion_face_038},
			{"[坏笑]", R.drawable.emotion_face_039},
			{"[哈欠]", R.drawable.emotion_face_040},
			{"[委屈]", R.drawable.emotion_face_041},
			{"[快哭了]", R.drawable.emotion_face_042},
			{"[阴险]", R.drawable.emotion_face_043},
			{"[亲亲]", R.drawable.emotion_face_044},
			{"[可怜]", R.drawable.emotion_face_045},
			{"[强]", R.drawable.emotion_face_046},
			{"[弱]", R.drawable.emotion_face_047},
			{"[握手]", R.drawable.emotion_face_048},
			{"[胜利]", R.drawable.emotion_face_049},
			{"[OK]", R.drawable.emotion_face_050},
			{"[爱心]", R.drawable.emotion_face_051},
			{"[心碎]", R.drawable.emotion_face_052},
			{"[玫瑰]", R.drawable.emotion_face_053},
			{"[凋谢]", R.drawable.emotion_face_054},
			{"[蛋糕]", R.drawable.emotion_face_055},
			{"[太阳]", R.drawable.emotion_face_056},
			{"[月亮]", R.drawable.emotion_face_057},
			{"[咖啡]", R.drawable.emotion_face_058},
			{"[礼物]", R.drawable.emotion_face_059},
			{"[拥抱]", R.drawable.emotion_face_060},
	};

	/** Colour of a highlighted search keyword. */
	private static final int HIGHLIGHT_COLOR = Color.parseColor("#ff6600");

	/**
	 * Matches '[' followed by one or more characters that are not brackets, then ']'. A nested
	 * bracket restarts the match, so in "[[a]" only "[a]" is found, and "[]" never matches.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * Created on the first getInstance call; the synchronized getter keeps two threads from
	 * building it twice.
	 */
	private static EmotionUtil instance;

	/**
	 * LinkedHashMap keeps table order, so getEmotionTokens returns tokens in keyboard order. A
	 * token repeated in the table would keep its first position but take the last image.
	 */
	private final Map<String, Integer> emotionMap = new LinkedHashMap<String, Integer>();

	private EmotionUtil() {
		for (Object[] emotion : EMOTIONS) {
			emotionMap.put((String) emotion[0], (Integer) emotion[1]);
		}
	}

	public static synchronized EmotionUtil getInstance() {
		if (instance == null) {
			instance = new EmotionUtil();
		}
		return instance;
	}

	/** The tokens of all emotions, in keyboard order. */
	public List<String> getEmotionTokens() {
		// Returns a new copy, so callers can change the list without touching the map.
		return new ArrayList<String>(emotionMap.keySet());
	}

	/** The image of a token, or 0 when the token is no emotion. */
	public int getEmotionResId(String token) {
		Integer resId = emotionMap.get(token);
		// 0 works as the no-match value because a valid Android resource id is never 0.
		return resId == null ? 0 : resId;
	}

	/** The text with its emotion tokens drawn as images; always a SpannableString. */
	public CharSequence convertStringToSpannable(Context context, String text, EmotionType type) {
		return convertStringToSpannableString(context, text, type);
	}

	public SpannableString convertStringToSpannableString(Context context, String text, EmotionType type) {
		// Null text becomes empty, so the result is never null.
		return convertSpannableStringToEmotion(context, new SpannableString(text == null ? "" : text), type);
	}

	/** Draws the emotion tokens of the given text as images, keeping the spans it already has. */
	public SpannableString convertSpannableStringToEmotion(Context context, SpannableString spannableString,
			EmotionType type) {
		if (spannableString == null) {
			return new SpannableString("");
		}
		// Pixel edge from dp: for MESSAGE_LIST (24dp) on a density-2 screen the size is 48, used
		// as both width and height.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, type.getSizeDp(),
				context.getResources().getDisplayMetrics());
		// The matcher reads the SpannableString as a CharSequence. Adding spans does not change
		// its characters, so matching can continue while spans are set.
		Matcher matcher = TOKEN.matcher(spannableString);
		while (matcher.find()) {
			int resId = getEmotionResId(matcher.group());
			// Bracketed runs that are not in the map are skipped and stay as plain text.
			if (resId == 0) {
				continue;
			}
			// A Drawable is fetched for each match, so every span has its own bounds.
			Drawable drawable = context.getResources().getDrawable(resId);
			if (drawable == null) {
				continue;
			}
			drawable.setBounds(0, 0, size, size);
			// The characters stay in the text under the image, and the token is also stored as the
			// span's source.
			spannableString.setSpan(new ImageSpan(drawable, matcher.group(), ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/** The content with every occurrence of keyWord (ignoring case) in the highlight colour. */
	public SpannableString getTextStringHightLight(String content, String keyWord) {
		SpannableString spannableString = new SpannableString(content == null ? "" : content);
		// Null or empty content or keyword returns the text without highlights; null content gives
		// an empty string.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(keyWord)) {
			return spannableString;
		}
		// Both strings are lower-cased so the match ignores case. Indexes found in the lowered
		// copy are used as span positions in the original.
		String lowerContent = content.toLowerCase();
		String lowerKey = keyWord.toLowerCase();
		int index = lowerContent.indexOf(lowerKey);
		while (index > -1) {
			spannableString.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), index, index + lowerKey.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search resumes after each match, so overlapping matches are not highlighted. For
			// example, keyword "aa" in "aaa" marks only the first two characters.
			index = lowerContent.indexOf(lowerKey, index + lowerKey.length());
		}
		return spannableString;
	}
}
