/*
 * Turns chat text into styled text in which known emoticon codes are drawn as images, and maps
 * picker button ids back to those codes. Two static tables are filled once when the class loads
 * and are not changed afterwards. The scanning methods read the code-to-drawable table, and the
 * reverse lookup reads the code-to-view-id table. The scanning methods walk the text from left to
 * right and try every code at each position. On a match they attach an ImageSpan over the matched
 * characters and jump past them. No call order is required.
 */
package com.pelvafen.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.pelvafen.app.wahoos.R;

import java.util.HashMap;
import java.util.Map;

public class EmoticonSpans {
	
	// Emoticon text code -> drawable shown in place of it
	private static final HashMap<String, Integer> emoticonDrawables = new HashMap<String, Integer>();
	static {

		// Short text emoticons; a lookup hits only when the whole code matches exactly, case
		// included, so ":-)" and ":)" are separate keys with their own drawables.
		emoticonDrawables.put(":-)", R.drawable.smile_emotion_big);
		emoticonDrawables.put("8-(", R.drawable.sad_emotion_big);
		emoticonDrawables.put(":-(", R.drawable.sad2_emotion_big);
		emoticonDrawables.put(":-D", R.drawable.smile2_emotion_big);
		emoticonDrawables.put(";-)", R.drawable.blink_emotion_big);
		emoticonDrawables.put(";-|", R.drawable.blink2_emotion_big);
		emoticonDrawables.put("}-(", R.drawable.angry_emotion_big);
		emoticonDrawables.put(":)", R.drawable.smile3_emotion_big);
		emoticonDrawables.put("8-|", R.drawable.stright_emotion_big);
		emoticonDrawables.put("8-o", R.drawable.surprise_emotion_big);
		
		// Numbered gesture codes; each one shares its drawable with a named alias in the next
		// block, e.g. "[g01]" and "[hat]" show the same image, so either spelling in a message
		// renders the same way.
		emoticonDrawables.put("[g01]", R.drawable.all_star_hat_geasture_big);
		emoticonDrawables.put("[g02]", R.drawable.asshole_geasture_big);
		emoticonDrawables.put("[g03]", R.drawable.b3_geasture_big);
		emoticonDrawables.put("[g04]", R.drawable.bump_geasture_big);
		emoticonDrawables.put("[g05]", R.drawable.c_factor_geasture_big);
		emoticonDrawables.put("[g06]", R.drawable.chilin_geasture_big);
		emoticonDrawables.put("[g07]", R.drawable.complete_jackass_geasture_big);
		emoticonDrawables.put("[g08]", R.drawable.good_luck_geasture_big);
		emoticonDrawables.put("[g09]", R.drawable.growl_geasture_big);
		emoticonDrawables.put("[g10]", R.drawable.jackass_geasture_big);
		emoticonDrawables.put("[g11]", R.drawable.loser_geasture_big);
		emoticonDrawables.put("[g12]", R.drawable.okay_geasture_big);
		emoticonDrawables.put("[g13]", R.drawable.rock_geasture_big);
		emoticonDrawables.put("[g14]", R.drawable.screw_you_geasture_big);
		emoticonDrawables.put("[g15]", R.drawable.social_monkey_geasture_big);
		emoticonDrawables.put("[g16]", R.drawable.star_geasture_big);
		emoticonDrawables.put("[g17]", R.drawable.stick_it_geasture_big);
		emoticonDrawables.put("[g18]", R.drawable.stop_geasture_big);
		emoticonDrawables.put("[g19]", R.drawable.two_drinks_geasture_big);
		
		emoticonDrawables.put("[hat]", R.drawable.all_star_hat_geasture_big);
		emoticonDrawables.put("[asshole]", R.drawable.asshole_geasture_big);
		emoticonDrawables.put("[b3]", R.drawable.b3_geasture_big);
		emoticonDrawables.put("[bump]", R.drawable.bump_geasture_big);
		emoticonDrawables.put("[cfactor]", R.drawable.c_factor_geasture_big);
		emoticonDrawables.put("[chilin]", R.drawable.chilin_geasture_big);
		emoticonDrawables.put("[jackass!]", R.drawable.complete_jackass_geasture_big);
		emoticonDrawables.put("[goodluck]", R.drawable.good_luck_geasture_big);
		emoticonDrawables.put("[growl]", R.drawable.growl_geasture_big);
		emoticonDrawables.put("[jackass]", R.drawable.jackass_geasture_big);
		emoticonDrawables.put("[loser]", R.drawable.loser_geasture_big);
		emoticonDrawables.put("[okay]", R.drawable.okay_geasture_big);
		emoticonDrawables.put("[rock]", R.drawable.rock_geasture_big);
		emoticonDrawables.put("[screwyou]", R.drawable.screw_you_geasture_big);
		emoticonDrawables.put("[monkey]", R.drawable.social_monkey_geasture_big);
		emoticonDrawables.put("[star]", R.drawable.star_geasture_big);
		emoticonDrawables.put("[stickit]", R.drawable.stick_it_geasture_big);
		emoticonDrawables.put("[stop]", R.drawable.stop_geasture_big);
		emoticonDrawables.put("[two]", R.drawable.two_drinks_geasture_big);
	}
	
	// Emoticon text code -> view id of its picker button
	private static final HashMap<String, Integer> emoticonIds = new HashMap<String, Integer>();
	static {

		// Every key here is also a key of the drawable table, so a code produced from a picker
		// button is one the scanning methods will turn into an image.
		emoticonIds.put(":-)", R.id.smile_emotion);
		emoticonIds.put("8-(", R.id.sad_emotion);
		emoticonIds.put(":-(", R.id.sad2_emotion);
		emoticonIds.put(":-D", R.id.smile2_emotion);
		emoticonIds.put(";-)", R.id.blink_emotion);
		emoticonIds.put(";-|", R.id.blink2_emotion);
		emoticonIds.put("}-(", R.id.angry_emotion);
		emoticonIds.put(":)", R.id.smile3_emotion);
		emoticonIds.put("8-|", R.id.stright_emotion);
		emoticonIds.put("8-o", R.id.surprise_emotion);
		
		emoticonIds.put("[g01]", R.id.all_star_hat_geasture_big);
		emoticonIds.put("[g02]", R.id.asshole_geasture_big);
		emoticonIds.put("[g03]", R.id.b3_geasture_big);
		emoticonIds.put("[g04]", R.id.bump_geasture_big);
		emoticonIds.put("[g05]", R.id.c_factor_geasture_big);
		emoticonIds.put("[g06]", R.id.chilin_geasture_big);
		emoticonIds.put("[g07]", R.id.complete_jackass_geasture_big);
		emoticonIds.put("[g08]", R.id.good_luck_geasture_big);
		emoticonIds.put("[g09]", R.id.growl_geasture_big);
		emoticonIds.put("[g10]", R.id.jackass_geasture_big);
		emoticonIds.put("[g11]", R.id.loser_geasture_big);
		emoticonIds.put("[g12]", R.id.okay_geasture_big);
		emoticonIds.put("[g13]", R.id.rock_geasture_big);
		emoticonIds.put("[g15]", R.id.social_monkey_geasture_big);
		emoticonIds.put("[g16]", R.id.star_geasture_big);
		emoticonIds.put("[g17]", R.id.stick_it_geasture_big);
		emoticonIds.put("[g18]", R.id.stop_geasture_big);
		emoticonIds.put("[g19]", R.id.two_drinks_geasture_big);
		
		// Named aliases reuse the view ids of the numbered codes above, so one button id is held
		// by two keys, e.g. "[g01]" and "[hat]".
		emoticonIds.put("[hat]", R.id.all_star_hat_geasture_big);
		emoticonIds.put("[asshole]", R.id.asshole_geasture_big);
		emoticonIds.put("[b3]", R.id.b3_geasture_big);
		emoticonIds.put("[bump]", R.id.bump_geasture_big);
		emoticonIds.put("[cfactor]", R.id.c_factor_geasture_big);
		emoticonIds.put("[chilin]", R.id.chilin_geasture_big);
		emoticonIds.put("[jackass!]", R.id.complete_jackass_geasture_big);
		emoticonIds.put("[goodluck]", R.id.good_luck_geasture_big);
		emoticonIds.put("[growl]", R.id.growl_geasture_big);
		emoticonIds.put("[jackass]", R.id.jackass_geasture_big);
		emoticonIds.put("[loser]", R.id.loser_geasture_big);
		emoticonIds.put("[okay]", R.id.okay_geasture_big);
		emoticonIds.put("[rock]", R.id.rock_geasture_big);
		emoticonIds.put("[monkey]", R.id.social_monkey_geasture_big);
		emoticonIds.put("[star]", R.id.star_geasture_big);
		emoticonIds.put("[stickit]", R.id.stick_it_geasture_big);
		emoticonIds.put("[stop]", R.id.stop_geasture_big);
		emoticonIds.put("[two]", R.id.two_drinks_geasture_big);
	}

	
	/**
	 * Covers every emoticon code in text with an image span sized to the square
	 * smile_emotions_size dimension. The characters stay in the result and are only drawn over.
	 * Cost grows with text length times the number of codes, since every code is tried at every
	 * position.
	 */
	public static Spannable toSpannableWithEmoticons(Context context, String text) {
		Spannable spannable = new SpannableStringBuilder(text);
		// getDimensionPixelSize converts the dimension resource to whole pixels for the current
		// screen density, and that one size is used for every image in this call.
		int mainSize = context.getResources().getDimensionPixelSize(R.dimen.smile_emotions_size);
		 for (int i = 0; i < spannable.length(); i++) {
	            // HashMap iteration order is unspecified, so the insertion order above does not
	            // decide which code is tried first at a position; this only matters if one code is
	            // a prefix of another starting at the same character.
	            for (Map.Entry<String, Integer> e : emoticonDrawables.entrySet()) {
	                final int l = e.getKey().length();
	                // Skips codes too long for the rest of the text. For example, with text length
	                // 5 and i=3, "[g01]" has l=5 and 3+5=8 exceeds 5, so subSequence is never
	                // called out of range.
	                if (i + l > spannable.length()) {
	                    continue;
	                }
	                if (spannable.subSequence(i, i + l).toString().equals(e.getKey())) {
	                    Drawable drawable = context.getResources().getDrawable(e.getValue());
	                    drawable = new ScaleDrawable(drawable, 0, mainSize, mainSize).getDrawable();
	                    // ImageSpan sizes itself from the drawable's bounds, so without this call
	                    // the image would be laid out with zero size.
	                    drawable.setBounds(0, 0, mainSize, mainSize);
	                    // EXCLUSIVE_EXCLUSIVE keeps text later inserted right before or right
	                    // after the code out of the span.
	                    spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, i + l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	 
	                    // skip past the replaced code
	                    i = i + l - 1;
	                    // The break stops trying other codes at this position. Because i is
	                    // already i + l - 1, the outer i++ resumes right after the code: for "hi
	                    // :-) x" a match at i=3 with l=3 sets i to 5, and the next pass starts at
	                    // 6.
	                    break;
	                }
	            }
	        }
		// Empty text skips both loops and returns an empty spannable with no spans.
		return spannable;
	}
	
	/**
	 * Returns true as soon as any code from the drawable table occurs anywhere in text. It uses
	 * the same test as the span builders, so it is true exactly when they would place at least one
	 * image; empty text gives false.
	 */
	public static boolean containsEmoticon(String text) {
		for (int i = 0; i < text.length(); i++) {
            for (Map.Entry<String, Integer> e : emoticonDrawables.entrySet()) {
                final int l = e.getKey().length();
                if (i + l > text.length()) {
                    continue;
                }
                if (text.subSequence(i, i + l).toString().equals(e.getKey())) {
                	return true;
                }
            }
		}
		
		return false;
	}
	
	/**
	 * Same scan as toSpannableWithEmoticons, but each image is a square whose side is the caller's
	 * size in pixels instead of the dimension resource. The size is used as given, so 0 gives
	 * images with empty bounds.
	 */
	public static Spannable toSpannableWithSizedEmoticons(Context context, String text, int size) {
		Spannable spannable = new SpannableStringBuilder(text);
		 for (int i = 0; i < spannable.length(); i++) {
	            for (Map.Entry<String, Integer> e : emoticonDrawables.entrySet()) {
	                final int l = e.getKey().length();
	                if (i + l > spannable.length()) {
	                    continue;
	                }
	                if (spannable.subSequence(i, i + l).toString().equals(e.getKey())) {
	                    Drawable drawable = context.getResources().getDrawable(e.getValue());
	                    drawable.setBounds(0, 0, size, size);
	                    spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, i + l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	 
	                    // skip past the replaced code
	                    i = i + l - 1;
	                    break;
	                }
	            }
	        }
		return spannable;
	}
	
	// Returns the emoticon text code for a picker view id, or "" if none matches
	public static String getEmoticonCode(int code) {
		// Scans every key because the table maps code to id, not id to code. Two keys share each
		// gesture id, so for such an id the code returned is whichever of the pair the unspecified
		// HashMap order reaches first, e.g. "[g01]" or "[hat]".
		for (String key : emoticonIds.keySet()) {
			// get returns an Integer that is unboxed to int here, so the ids are compared by
			// value; each key comes from keySet, so get never returns null.
			if (emoticonIds.get(key) == code) {
				return key;
			}
		}
		
		return "";
	}

}
