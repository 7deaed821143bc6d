/*
 * Two-state option value with On and Off.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum OnOffSetting
{
	On,
	Off
    }
