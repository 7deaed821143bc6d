/*
 * Converts rectangle edges and single values between millimetre, inch and pixel scales using
 * integer arithmetic with fixed decimal factors. Millimetre and inch values convert through the
 * factor 254 over 100. Pixels convert through a per-call imagesize, with inch values scaled by
 * 1000. The Rect methods write into the destination rectangle and return whether their range
 * checks passed, and ConvertToPixles, ConvertPixlesTo and ConvertUnit pick the conversion from a
 * UNIT_ constant; the boolean single-value methods return only the outcome of their checks.
 */
package com.obvovan.mfc.brprint.scan;

import android.graphics.Rect;

class CSizeUnit {
	public final static int UNIT_MM = 0;
	public final static int UNIT_INCH = 1;
	public final static int UNIT_PIXEL = 2;

	/**
	 * Equals Integer.MAX_VALUE; SSUC_MM_MAX is this value divided by SSUC_MM_UNIT and truncated.
	 */
	public final static int LONG_MAX = 2147483647;
	public final static int SSUC_MM_MAX = 21474836;
	public final static int SSUC_INCH_MAX = 8454660;

	public final static int SSUC_MM_DECIVAL = 10;
	public final static int SSUC_MM_DECIDIG = 1;
	public final static int SSUC_INCH_DECIVAL = 10;
	public final static int SSUC_INCH_DECIDIG = 2;
	public final static int SSUC_MM_UNIT = 100;
	public final static int SSUC_INCH_UNIT = (100 * SSUC_INCH_DECIVAL);
	public final static int SSUC_INCH_DECIADJ = 100;
	public final static int SSUC_INCH_MM = 254;
	public final static int SSUC_MM_DECIADJ = 10;

	public CSizeUnit() {

	}

	public boolean ConvInchToMillimeter(long lpDwSrc, long lpDwDst) {
		boolean lResult = false;

		// Returns true for any source below SSUC_INCH_MAX; for example, 100 works out as 100 * 254
		// / 100 = 254.
		if (lpDwSrc < SSUC_INCH_MAX) {
			lpDwDst = (lpDwSrc * SSUC_INCH_MM) / SSUC_INCH_DECIADJ;
			lResult = true;
		}

		return lResult;
	}

	public boolean ConvInchToMillimeter(Rect rSrc, Rect rDst) {
		boolean lResult = false;
		int src;
		int dst;

		// Each edge is multiplied by 254 and divided by 100, truncating, so 35 becomes 8890 / 100
		// = 88; if the size check fails, all four edges become zero.
		if ((rDst.bottom - rDst.top) < SSUC_INCH_MAX && (rDst.right - rDst.left) < SSUC_INCH_MAX) {
			src = rSrc.top;
			dst = (src * SSUC_INCH_MM) / SSUC_INCH_DECIADJ;
			rDst.top = dst;

			src = rSrc.bottom;
			dst = (src * SSUC_INCH_MM) / SSUC_INCH_DECIADJ;
			rDst.bottom = dst;

			src = rSrc.right;
			dst = (src * SSUC_INCH_MM) / SSUC_INCH_DECIADJ;
			rDst.right = dst;

			src = rSrc.left;
			dst = (src * SSUC_INCH_MM) / SSUC_INCH_DECIADJ;
			rDst.left = dst;

			lResult = true;
		} else {
			// prevent overflow
			rDst.top = 0;
			rDst.bottom = 0;
			rDst.right = 0;
			rDst.left = 0;
			lResult = false;
		}
		return lResult;
	}

	public boolean ConvMillimeterToInch(long lpDwSrc, long lpDwDst) {
		boolean lResult = false;

		// Returns true when the source is below SSUC_MM_MAX. Adding 5 before the final division by
		// 10 rounds half up: 10 gives 100 * 10 * 10 / 254 = 39, then (39 + 5) / 10 = 4.
		if (lpDwSrc < SSUC_MM_MAX) {
			lpDwDst = (SSUC_INCH_DECIADJ * lpDwSrc * SSUC_INCH_DECIVAL / SSUC_INCH_MM + 5) / SSUC_INCH_DECIVAL;
			lResult = true;
		}
		return lResult;
	}

	public boolean ConvMillimeterToInch(Rect rSrc, Rect rDst) {
		boolean lResult = false;
		long src;
		int dst;

		// Applies the same rounding as the single-value form to each edge, so top 254 becomes 100;
		// on a failed size check every edge becomes zero.
		if (((rSrc.bottom - rSrc.top) < SSUC_MM_MAX) && ((rSrc.right - rSrc.left) < SSUC_MM_MAX)) {
			src = SSUC_INCH_DECIADJ * rSrc.top * SSUC_INCH_DECIVAL;
			dst = (int) ((src / SSUC_INCH_MM + 5) / SSUC_INCH_DECIVAL);
			rDst.top = dst;

			src = SSUC_INCH_DECIADJ * rSrc.bottom * SSUC_INCH_DECIVAL;
			dst = (int) ((src / SSUC_INCH_MM + 5) / SSUC_INCH_DECIVAL);
			rDst.bottom = dst;

			src = SSUC_INCH_DECIADJ * rSrc.left * SSUC_INCH_DECIVAL;
			dst = (int) ((src / SSUC_INCH_MM + 5) / SSUC_INCH_DECIVAL);
			rDst.left = dst;

			src = SSUC_INCH_DECIADJ * rSrc.right * SSUC_INCH_DECIVAL;
			dst = (int) ((src / SSUC_INCH_MM + 5) / SSUC_INCH_DECIVAL);
			rDst.right = dst;

			lResult = true;
		} else {
			// prevent overflow
			rDst.top = 0;
			rDst.bottom = 0;
			rDst.right = 0;
			rDst.left = 0;
			lResult = false;
		}

		return lResult;
	}

	public long ConvInchToPixels(int imagesize, long lpDwSrc) {

		long result = 0;

		// Rounds to the nearest value by adding half the divisor: 850 at imagesize 300 gives
		// (2550000 + 5000) / 10000 = 255.
		lpDwSrc = (lpDwSrc * imagesize * SSUC_INCH_DECIVAL + ((SSUC_INCH_UNIT * SSUC_INCH_DECIVAL / 2))) / (SSUC_INCH_UNIT * SSUC_INCH_DECIVAL);
		if (lpDwSrc <= LONG_MAX) {
			result = lpDwSrc;
		}
		return result;
	}

	public boolean ConvInchToPixels(int imagesize, Rect rSrc, Rect rDst) {

		boolean lResult = false;
		long dst;

		// Each edge uses the same rounded formula; an edge is converted only if every earlier one
		// succeeded, and a failed edge is set to zero.
		dst = (rSrc.top * imagesize * SSUC_INCH_DECIVAL + ((SSUC_INCH_UNIT * SSUC_INCH_DECIVAL / 2))) / (SSUC_INCH_UNIT * SSUC_INCH_DECIVAL);
		if (dst <= LONG_MAX) {
			rDst.top = (int) dst;
			lResult = true;
		} else
			rDst.top = 0;

		if (lResult) {
			dst = (rSrc.bottom * imagesize * SSUC_INCH_DECIVAL + ((SSUC_INCH_UNIT * SSUC_INCH_DECIVAL / 2))) / (SSUC_INCH_UNIT * SSUC_INCH_DECIVAL);
			if (dst <= LONG_MAX) {
				rDst.bottom = (int) dst;
				lResult = true;
			} else
				rDst.bottom = 0;
		}
		if (lResult) {
			dst = (rSrc.right * imagesize * SSUC_INCH_DECIVAL + ((SSUC_INCH_UNIT * SSUC_INCH_DECIVAL / 2))) / (SSUC_INCH_UNIT * SSUC_INCH_DECIVAL);
			if (dst <= LONG_MAX) {
				rDst.right = (int) dst;
				lResult = true;
			} else
				rDst.right = 0;
		}
		if (lResult) {
			dst = (rSrc.left * imagesize * SSUC_INCH_DECIVAL + ((SSUC_INCH_UNIT * SSUC_INCH_DECIVAL / 2))) / (SSUC_INCH_UNIT * SSUC_INCH_DECIVAL);
			if (dst <= LONG_MAX) {
				rDst.left = (int) dst;
				lResult = true;
			} else
				rDst.left = 0;
		}

		return lResult;
	}

	public long ConvPixelsToInch(int imagesize, long lpDwSrc) {

		long dwDst = 0;

		// Truncates: 300 pixels at imagesize 300 give 1000, and 1 pixel gives 3. An imagesize of
		// zero throws ArithmeticException.
		dwDst = (lpDwSrc * SSUC_INCH_UNIT) / imagesize;
		if (dwDst > LONG_MAX) {
			dwDst = 0;
		}
		return dwDst;
	}

	public boolean ConvertToPixles(int imagesize, Rect rSrc, Rect rDst, int what) {

		boolean lResult = false;

		// Here and in ConvertPixlesTo, a null destination or a what other than UNIT_MM or
		// UNIT_INCH returns false with nothing written.
		if (rDst != null) {

			if (what == UNIT_MM) {
				// The four checks run in order and stop at the first failure; rDst is set from
				// millimeterToPixels only if all of them pass.
				lResult = ConvMillimeterToPixles(imagesize, rSrc.top, rDst.top);
				if (lResult) {
					lResult = ConvMillimeterToPixles(imagesize, rSrc.bottom, rDst.bottom);
					if (lResult) {
						lResult = ConvMillimeterToPixles(imagesize, rSrc.left, rDst.left);
						if (lResult) {
							lResult = ConvMillimeterToPixles(imagesize, rSrc.right, rDst.right);
						}
					}
				}
				if (lResult) {
					rDst.set(millimeterToPixels(imagesize, rSrc.left), millimeterToPixels(imagesize, rSrc.top),
							millimeterToPixels(imagesize, rSrc.right), millimeterToPixels(imagesize, rSrc.bottom));
				}
			} else if (what == UNIT_INCH) {
				lResult = ConvInchToPixels(imagesize, rSrc, rDst);
			}
		}
		return lResult;
	}

	public boolean ConvertPixlesTo(int imagesize, Rect rSrc, Rect rDst, int what) {

		boolean lResult = false;

		if (rDst != null) {

			if (what == UNIT_MM) {
				lResult = ConvPixlesToMillimeter(imagesize, rSrc.bottom, rDst.bottom);
				if (lResult) {
					lResult = ConvPixlesToMillimeter(imagesize, rSrc.top, rDst.top);
					if (lResult) {
						lResult = ConvPixlesToMillimeter(imagesize, rSrc.left, rDst.left);
						if (lResult) {
							lResult = ConvPixlesToMillimeter(imagesize, rSrc.right, rDst.right);
						}
					}
				}
				if (lResult) {
					rDst.set(pixelsToMillimeter(imagesize, rSrc.left), pixelsToMillimeter(imagesize, rSrc.top),
							pixelsToMillimeter(imagesize, rSrc.right), pixelsToMillimeter(imagesize, rSrc.bottom));
				}
			} else if (what == UNIT_INCH) {
				// In inch mode a zero result from a nonzero pixel counts as failure, so such an
				// edge makes the whole conversion fail.
				rDst.top = (int) ConvPixelsToInch(imagesize, rSrc.top);
				if (rDst.top != 0 || rSrc.top == 0) {
					rDst.bottom = (int) ConvPixelsToInch(imagesize, rSrc.bottom);
					if (rDst.bottom != 0 || rSrc.bottom == 0) {
						rDst.left = (int) ConvPixelsToInch(imagesize, rSrc.left);
						if (rDst.left != 0 || rSrc.left == 0) {
							rDst.right = (int) ConvPixelsToInch(imagesize, rSrc.right);
							if (rDst.right != 0 || rSrc.right == 0) {
								lResult = true;
							} else
								lResult = false;
						} else
							lResult = false;
					} else
						lResult = false;
				} else
					lResult = false;
			}
		}
		return lResult;
	}

	public boolean ConvMillimeterToPixles(int imagesize, long lpDwSrc, long lpDwDst) {
		boolean lResult = false;
		lResult = ConvMillimeterToInch(lpDwSrc, 0);
		if (lResult != false) {
			// With 0 passed in, ConvInchToPixels yields (0 + 5000) / 10000 = 0, so the result
			// depends only on the source being below SSUC_MM_MAX.
			lResult = ConvInchToPixels(imagesize, 0) != 0 ? false : true;
		}
		return lResult;
	}

	public boolean ConvPixlesToMillimeter(int imagesize, long lpDwSrc, long lpDwDst) {
		boolean lResult = false;
		long InchTmp;

		InchTmp = ConvPixelsToInch(imagesize, lpDwSrc);
		// A nonzero pixel count that truncates to zero inches fails; otherwise the result is
		// whether that inch value is below SSUC_INCH_MAX.
		if (InchTmp != 0 || lpDwSrc == 0) {
			lResult = ConvInchToMillimeter(InchTmp, 0);
		}

		return lResult;
	}

	private int millimeterToPixels(int imagesize, long mm) {
		// Millimetres go through the rounded inch formula and then to pixels: 254 gives 100, which
		// at imagesize 300 gives (300000 + 5000) / 10000 = 30.
		long inch = (SSUC_INCH_DECIADJ * mm * SSUC_INCH_DECIVAL / SSUC_INCH_MM + 5) / SSUC_INCH_DECIVAL;
		return (int) ConvInchToPixels(imagesize, inch);
	}

	private int pixelsToMillimeter(int imagesize, long pixels) {
		// Both steps truncate: 300 pixels at imagesize 300 give 1000, then 1000 * 254 / 100 =
		// 2540.
		return (int) (ConvPixelsToInch(imagesize, pixels) * SSUC_INCH_MM / SSUC_INCH_DECIADJ);
	}

	public boolean ConvertUnit(Rect rSrc, Rect rDst, int what) {
		boolean lResult = false;

		if (rDst != null) {
			// UNIT_MM converts millimetres to inches and UNIT_INCH converts inches to millimetres;
			// any other value, or a null rDst, returns false.
			if (what == UNIT_MM) {
				lResult = ConvMillimeterToInch(rSrc, rDst);
			} else if (what == UNIT_INCH) {
				lResult = ConvInchToMillimeter(rSrc, rDst);
			}
		}
		return lResult;
	}
}
