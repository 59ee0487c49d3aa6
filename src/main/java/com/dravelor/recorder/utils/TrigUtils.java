package com.dravelor.recorder.utils;

import android.graphics.Point;

public class TrigUtils {

    public static Double toRadians(float angle) {
        return angle * Math.PI / 180;
    }

    public static Point getPointOnCircle(int radius, float angle, float startX, float startY, boolean invertX, boolean invertY) {
        Point point = new Point();
        double partPiece = Math.sin(TrigUtils.toRadians(angle));
        double partPiece2 = Math.cos(TrigUtils.toRadians(angle));

        double changeInX = partPiece * radius;
        double changeInY = partPiece2 * radius;

        if (invertX) {
            point.x = (int) (startX - changeInX);
        } else {
            point.x = (int) (startX + changeInX);
        }

        if (invertY) {
            point.y = (int) (startY - changeInY);
        } else {
            point.y = (int) (startY + changeInY);
        }

        return point;
    }
}
