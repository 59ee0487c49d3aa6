/*
 * Converts a byte count to B, KB, MB or GB as a double rounded to two decimals, using 1024 as the
 * step between units.
 */
package com.dravelor.recorder.utils.file;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件大小格式转换类
 */
public class SizeFormatter {

    private static final String TAG = SizeFormatter.class.getSimpleName();

    /**
     * @param unit 1: B, 2: KB, 3: MB, 4: GB
     */
    public static double formatSize(long size, int unit){
        // 固定使用 '.' 作为小数点，保证 Double.valueOf 可以解析
        DecimalFormat format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        // An unit value outside 1 to 4 skips every case and returns 0.
        double res = 0;
        switch (unit){
            case 1:
                res = Double.valueOf(format.format((double) size));
                break;
            case 2:
                // Formatting then parsing rounds the result, e.g. 1536 bytes in KB is 1.5,
                // formatted "1.50", parsed back to 1.5; zero formats as ".00", which still parses
                // to 0.0.
                res = Double.valueOf(format.format(size/1024.0));
                break;
            case 3:
                res = Double.valueOf(format.format(size/(1024.0*1024.0)));
                break;
            case 4:
                res = Double.valueOf(format.format(size/(1024.0*1024.0*1024.0)));
                break;
            default:
                break;
        }
        return res;
    }

}
