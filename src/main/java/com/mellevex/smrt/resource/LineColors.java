/*
 * Maps a line code string to a colour drawable, an icon resource or a colour int, by testing
 * substrings in a fixed order where the first match wins. A string with no match gives null, 0 or
 * 0. getLineDrawable also matches SW, SE, PW and PE, which the icon and colour lookups lack.
 * stripSubSuffix cuts a code at its first "_SUB".
 */
package com.mellevex.smrt.resource;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.mellevex.smrt.R;

public class LineColors {
    private static ShapeDrawable createDrawable(int rgb) {
        ShapeDrawable d = new ShapeDrawable(new RectShape());
        d.getPaint().setColor(
                Color.parseColor(String.format("#%06X", 0xFFFFFF & rgb)));
        return d;
    }

    public static ShapeDrawable getLineDrawable(String line) {
        ShapeDrawable d = null;
        // contains() makes order matter: a string holding both "NS" and "EW" takes the first
        // branch.
        if (line.contains("NS")) {
            d = createDrawable(0xD32E12);
        } else if (line.contains("EW")) {
            d = createDrawable(0x039646);
        } else if (line.contains("CG")) {
            d = createDrawable(0x039646);
        } else if (line.contains("NE")) {
            d = createDrawable(0x9A01AB);
        } else if (line.contains("CC")) {
            d = createDrawable(0xFA9E0D);
        } else if (line.contains("CE")) {
            d = createDrawable(0xFB9C0A);
        } else if (line.contains("DT")) {
            d = createDrawable(0x015EC6);
        } else if (line.contains("TS")) {
            d = createDrawable(0x75410F);
        } else if (line.contains("BR")) {
            d = createDrawable(0x718470);
        } else if (line.contains("SK")) {
            d = createDrawable(0x718470);
        } else if (line.contains("SW")) {
            d = createDrawable(0x718470);
        } else if (line.contains("SE")) {
            d = createDrawable(0x718470);
        } else if (line.contains("PW")) {
            d = createDrawable(0x718470);
        } else if (line.contains("PE")) {
            d = createDrawable(0x718470);
        } else if (line.contains("PG")) {
            d = createDrawable(0x718470);
        }
        // Null when no code matches, so callers must check before use.
        return d;
    }

    public static int getLineIcon(String line) {
        int id = 0;
        if (line.contains("NS")) {
            id = R.drawable.circle_ns;
        } else if (line.contains("EW")) {
            id = R.drawable.circle_ew;
        } else if (line.contains("CG")) {
            id = R.drawable.circle_cg;
        } else if (line.contains("NE")) {
            id = R.drawable.circle_ne;
        } else if (line.contains("CC")) {
            id = R.drawable.circle_cc;
        } else if (line.contains("CE")) {
            id = R.drawable.circle_ce;
        } else if (line.contains("DT")) {
            id = R.drawable.circle_dt;
        } else if (line.contains("TS")) {
            id = R.drawable.circle_ts;
        } else if (line.contains("BR")) {
            // The drawable names differ from the codes for BR, SK and PG, so this mapping exists
            // only in these branches.
            id = R.drawable.circle_bp;
        } else if (line.contains("SK")) {
            id = R.drawable.circle_sw;
        } else if (line.contains("PG")) {
            id = R.drawable.circle_pe;
        }
        // SW, SE, PW and PE reach here as 0 even though getLineDrawable colours them.
        return id;
    }

    public static int getLineColor(String line) {
        int color = 0;
        if (line.contains("NS")) {
            // Same six-digit format and parse as createDrawable; the constants already fit in 24
            // bits, so no mask is needed.
            color = Color.parseColor(String.format("#%06X", 0xD32E12));
        } else if (line.contains("EW")) {
            color = Color.parseColor(String.format("#%06X", 0x039646));
        } else if (line.contains("CG")) {
            color = Color.parseColor(String.format("#%06X", 0x039646));
        } else if (line.contains("NE")) {
            color = Color.parseColor(String.format("#%06X", 0x9A01AB));
        } else if (line.contains("CC")) {
            color = Color.parseColor(String.format("#%06X", 0xFA9E0D));
        } else if (line.contains("CE")) {
            color = Color.parseColor(String.format("#%06X", 0xFB9C0A));
        } else if (line.contains("DT")) {
            color = Color.parseColor(String.format("#%06X", 0x015EC6));
        } else if (line.contains("TS")) {
            color = Color.parseColor(String.format("#%06X", 0x75410F));
        } else if (line.contains("BR")) {
            color = Color.parseColor(String.format("#%06X", 0x718470));
        } else if (line.contains("SK")) {
            color = Color.parseColor(String.format("#%06X", 0x718470));
        } else if (line.contains("PG")) {
            color = Color.parseColor(String.format("#%06X", 0x718470));
        }
        // 0 when no code matches.
        return color;
    }

    public static String stripSubSuffix(String line) {
        // Cuts at the first "_SUB" and drops any text after it: "NS_SUB2" gives "NS", and a code
        // without "_SUB" is returned unchanged.
        int i = line.indexOf("_SUB");
        if(i != -1) line = line.substring(0, i);
        return line;
    }
}
