package com.brimerex.utils;

import android.graphics.Bitmap;

public class GuassUtils {

	public static void doGuass(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] rgbs = new int[8];
		// Edge rows and columns are skipped so all eight neighbours exist. Pixels are overwritten
		// in place, so later pixels read already-changed left and upper neighbours. The bitmap
		// must be mutable.
		for (int i = 1; i < w - 1; i++) {
			for (int j = 1; j < h - 1; j++) {
				rgbs[0] = bmp.getPixel(i - 1, j - 1);
				rgbs[1] = bmp.getPixel(i, j - 1);
				rgbs[2] = bmp.getPixel(i + 1, j - 1);
				rgbs[3] = bmp.getPixel(i - 1, j);
				rgbs[4] = bmp.getPixel(i + 1, j);
				rgbs[5] = bmp.getPixel(i - 1, j + 1);
				rgbs[6] = bmp.getPixel(i, j + 1);
				rgbs[7] = bmp.getPixel(i + 1, j + 1);
				// Each channel is the mean of the eight neighbours' values of that channel.
				int a = 0, r = 0, g = 0, b = 0;
				for (int c : rgbs) {
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				bmp.setPixel(i, j, (a >> 3) << 24 | (r >> 3) << 16 | (g >> 3) << 8 | b >> 3);
			}
		}
	}

	public static void toGuassBmps(Bitmap source, Bitmap[] results) {
		int cnt = results.length;
		// Entry 0 is the source itself, and results must hold at least one slot.
		results[0] = source;
		int w0 = source.getWidth();
		float scale = 0.95f;
		// Scale drops by 0.11 per step from 0.95, so widths are about 95%, 84%, 73% of source.
		// From index 10 on, the scale is at or below 0.01, so the previous entry is repeated.
		for (int i = 1; i < cnt; i++) {
			if (scale <= 0.01f) {
				results[i] = results[i - 1];
				continue;
			}
			results[i] = ImageUtils.resizeBitmap(source, (int) (w0 * scale), false);
			scale -= 0.11f;
		}
	}
}
