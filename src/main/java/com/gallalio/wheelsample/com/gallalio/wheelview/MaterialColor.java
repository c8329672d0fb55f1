/*
 * Holds a fixed table of colour names and ARGB values, filled once by the static block and only
 * read afterwards. random draws one entry among the names that a regular expression fully matches.
 * getContrastColor picks black or white text for a named colour by its weighted brightness.
 */
package com.gallalio.wheelsample.com.gallalio.wheelview;

import android.content.Context;
import android.graphics.Color;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Named material colours ("red_500" ...) for the wheel's items: a random entry whose name matches
 * a pattern, and the text colour that stays readable on a named colour.
 */
public class MaterialColor {
    /**
     * Insertion order is kept, so the candidate list in random follows the order of the puts
     * below.
     */
    private static final Map<String, Integer> COLORS = new LinkedHashMap<String, Integer>();
    private static final Random RANDOM = new Random();

    static {
        COLORS.put("red_500", 0xFFF44336);
        COLORS.put("pink_500", 0xFFE91E63);
        COLORS.put("purple_500", 0xFF9C27B0);
        COLORS.put("indigo_500", 0xFF3F51B5);
        COLORS.put("blue_500", 0xFF2196F3);
        COLORS.put("teal_500", 0xFF009688);
        COLORS.put("green_500", 0xFF4CAF50);
        COLORS.put("lime_500", 0xFFCDDC39);
        COLORS.put("yellow_500", 0xFFFFEB3B);
        COLORS.put("amber_500", 0xFFFFC107);
        COLORS.put("orange_500", 0xFFFF9800);
    }

    public static Map.Entry<String, Integer> random(Context context, String regex) {
        List<Map.Entry<String, Integer>> matching = new ArrayList<Map.Entry<String, Integer>>();
        for (Map.Entry<String, Integer> entry : COLORS.entrySet()) {
            // String.matches must match the whole name: ".*_500" takes all eleven entries,
            // "blue.*" only blue_500.
            if (entry.getKey().matches(regex)) {
                matching.add(new AbstractMap.SimpleImmutableEntry<String, Integer>(entry));
            }
        }
        // With no match the list is empty, and nextInt(0) throws IllegalArgumentException.
        return matching.get(RANDOM.nextInt(matching.size()));
    }

    public static String getColorName(Map.Entry<String, Integer> entry) {
        return entry.getKey();
    }

    /** Black on light colours, white on dark ones. */
    public static int getContrastColor(String colorName) {
        // The name must be a key of the table; an unknown one gives null, and unboxing it throws
        // NullPointerException.
        int color = COLORS.get(colorName);
        // The channels run 0..255. yellow_500 (255, 235, 59) weighs about 220.9, above 160, so the
        // text is black; blue_500 (33, 150, 243) weighs about 125.6, so it is white.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 160 ? Color.BLACK : Color.WHITE;
    }
}
