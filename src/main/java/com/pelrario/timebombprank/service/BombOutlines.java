/*
 * Supplies, for each bomb image, the outline polygons of its timer or dial area in the image's own
 * pixel coordinates, along with the drawable ids in matching order.
 */
package com.pelrario.timebombprank.service;

import com.pelrario.timebombprank.R;

/**
 * Contains outlines for digital and analog bombs
 */
public class BombOutlines {
  /**
   * Indexed as [bomb][polygon][point][x or y]; index 0 is the digital bomb and 1 the analog one,
   * the same order as bombImages.
   */
  public static final float[][][][] bombOutlines = {
      //DigitalBomb
      {
          { { 228, 224 }, { 318, 224 }, { 318, 252 }, { 228, 252 } }

      },
      //AnalogBomb
      {
          { { 210, 210 }, { 290, 210 }, { 290, 288 }, { 210, 288 } }

      }

  };
  public static final Integer bombImages[] = new Integer[] {
      R.drawable.bomb_digital,
      R.drawable.bomb_analog,

  };

  /**
   * Returns the polygon set for a bomb drawable id, or null for any other id.
   */
  public static float[][][] getOutlines(int id) {
    float[][][] result = null;
    switch (id) {
      case R.drawable.bomb_digital:
        result = bombOutlines[0];
        break;
      case R.drawable.bomb_analog:
        result = bombOutlines[1];
        break;
    }
    return result;
  }

}
