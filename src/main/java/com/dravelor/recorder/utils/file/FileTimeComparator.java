/*
 * Sorts File objects by last-modified time, newest first, for use wherever a raw Comparator is
 * accepted.
 */
package com.dravelor.recorder.utils.file;

import java.io.File;
import java.util.Comparator;

/**
 * 文件排序工具类，按最后修改时间排序
 */
public class FileTimeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2){
        File f1 = (File) o1;
        File f2 = (File) o2;
        return compareLastModified(f1, f2);
    }

    /**
     * 按修改最后时间降序排列
     */
    public int compareLastModified(File f1, File f2){
        // Arguments are swapped so larger timestamps come first: a file modified at 2000 ms sorts
        // before one modified at 1000 ms.
        return Long.compare(f2.lastModified(), f1.lastModified());
    }

}
