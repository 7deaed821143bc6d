/*
 * Nine identifiers for the scaling handles, with none standing for no handle.
 */
package jp.co.beltelio.prt.PrintUtil;

/**
 * 拡大縮小ハンドル識別子
 */
enum EdgeHandle {
	lt,
	rt,
	lb,
	rb,
	left,
	right,
	top,
	bottom,
	none
}
