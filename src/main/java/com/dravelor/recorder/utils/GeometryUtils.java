/*
 * Plane geometry helpers: the angle at a vertex from three points, the quadrant of a point around
 * an origin, a rotation angle from a line slope and quadrant, and the bounding rectangle of four
 * corners. Quadrant numbering treats y as growing downward, as in screen coordinates.
 */
package com.dravelor.recorder.utils;

import android.graphics.RectF;

public class GeometryUtils {

  //使用三角函数计算角度, 参数是顶点的xy，和两条边上其他点的xy，返回角度
  public static double computeAngle(float x1, float y1, float x2, float y2, float x, float y) {
    //大拇指对准顶点，
    //食指对准边上另外两个点，组成的夹角
    double abc = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    double abd = Math.sqrt((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y));
    double dbc = Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2));
    // Law of cosines for the angle at (x1, y1), opposite side dbc. For example, vertex (0,0) with
    // points (1,0) and (0,1) gives (1 + 1 - 2) / 2 = 0, so 90 degrees.
    double result = Math.acos((abc * abc + abd * abd - dbc * dbc) / (2 * abc * abd));
    result = Math.toDegrees(result);

    // Rounding can push the cosine slightly past 1 or -1, where acos returns NaN; the retry clamps
    // it into range first.
    if (Double.isNaN(result)) {
      result = Math.acos((Math.max(Math.min((abc * abc + abd * abd - dbc * dbc) / (2 * abc * abd), 1), -1)));
      result = Math.toDegrees(result);
    }

    return result;
  }

  /**
   * @return 第几象限, 返回值为0-4
   */
  public static int getQuadrant(float x, float y) {
    int result = 0;
    // Quadrant 1 is x > 0 with y <= 0, which is up and right when y grows downward. The origin
    // (0,0) matches no branch and returns 0.
    if (x > 0 && y <= 0) {
      //第一象限
      result = 1;
    } else if (x <= 0 && y < 0) {
      //第二象限
      result = 2;
    } else if (x < 0 && y >= 0) {
      //第三象限
      result = 3;
    } else if (x >= 0 && y > 0) {
      //第四象限
      result = 4;
    }
    return result;
  }

  public static double getAngleForRotation(LineSlope lineSlope, int quadrant) {
    double angle = 0;
    if (lineSlope.isVertical() || lineSlope.isHorizontal()) {
      if (quadrant == 1) {

      } else if (quadrant == 2) {
        angle += 90;
      } else if (quadrant == 3) {
        angle += 180;
      } else if (quadrant == 4) {
        angle += 270;
      }
    } else {
      // Uses the absolute slope angle, then places it by quadrant. For example, slope 1 gives 45,
      // then 135 in quadrant 2, 225 in quadrant 3 and 315 in quadrant 4.
      angle = Math.abs(Math.atan(lineSlope.getSlope()));
      angle = Math.toDegrees(angle);

      if (quadrant == 1) {

      } else if (quadrant == 2) {
        angle = 180 - angle;
      } else if (quadrant == 3) {
        angle = 180 + angle;
      } else if (quadrant == 4) {
        angle = 360 - angle;
      }
    }
    return angle;
  }

  public static RectF getBoundingRect(float[] leftTop, float[] rightTop, float[] rightBottom, float[] leftBottom) {
    RectF resultRectF = new RectF();
    // Starting from a zero-size rect at the first corner lets each union grow it, so rotated
    // corners in any order are covered.
    resultRectF.set(leftTop[0], leftTop[1], leftTop[0], leftTop[1]);
    resultRectF.union(rightTop[0], rightTop[1]);
    resultRectF.union(rightBottom[0], rightBottom[1]);
    resultRectF.union(leftBottom[0], leftBottom[1]);

    return resultRectF;
  }
}
