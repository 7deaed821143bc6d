/*
 * Three content kinds, whose case numbers are set in EnumSwitchMaps.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum ContentType
{
	None,
	Photo,
	Web
    }
