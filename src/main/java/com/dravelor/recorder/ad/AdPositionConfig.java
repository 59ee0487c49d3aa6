package com.dravelor.recorder.ad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdPositionConfig {

    ArrayList<AdPosition> positions;
    int bannerCount = 0;
    int iconCount = 0;

    public AdPositionConfig() {
        positions = new ArrayList<>();
    }

    // Parses comma-separated entries of the form "line" or "line:column"
    public static AdPositionConfig parse(String config) {
        AdPositionConfig ret = new AdPositionConfig();
        if (!TextUtils.isEmpty(config)) {
            config = config.trim();
            // The pattern swallows spaces around each comma, and the trim before it removes
            // leading and trailing spaces.
            String[] adPosStrs = config.split("\\s*,\\s*");
            for (int i = 0; i < adPosStrs.length; i  ++) {
                final String adPosStr = adPosStrs[i];
                String[] numbers = adPosStr.split("\\s*:\\s*");
                AdPosition position = new AdPosition();
                if (numbers.length > 0) {
                    position.line = parseInt(numbers[0], -1);
                    if (numbers.length > 1) {
                        position.column = parseInt(numbers[1], -1);
                    }
                }
                // A valid position is always either a banner or an icon, so bannerCount plus
                // iconCount equals the list size.
                if (position.isValid()) {
                    if (position.isBanner()) {
                        ret.bannerCount ++;
                    } else if (position.isIcon()) {
                        ret.iconCount ++;
                    }
                    ret.positions.add(position);
                }
            }
        }
        return ret;
    }

    public static AdPositionConfig createDefault() {
        return parse("1");
    }

    public static class AdPosition {

        int line = -1;
        int column = -1;

        public int getLine() {
            return line;
        }

        public int getColumn() {
            return column;
        }

        public boolean isValid() {
            return this.line != -1;
        }

        public boolean isBanner() {
            return this.line != -1 && this.column == -1;
        }

        public boolean isIcon() {
            return this.line != -1 && this.column != -1;
        }

    }

    /**
     * Any parse failure, such as text or a number out of int range, returns the default instead of
     * throwing.
     */
    private static int parseInt(String value, int defaultValue) {
        int ret = defaultValue;
        try{
            ret = Integer.parseInt(value.trim());
        } catch (Exception e) {
            ret = defaultValue;
        }

        return ret;
    }

    /**
     * Returns the internal list itself, so a caller that edits it changes this config without
     * updating the counts.
     */
    public final List<AdPosition> getPositions() {
        return positions;
    }
}
