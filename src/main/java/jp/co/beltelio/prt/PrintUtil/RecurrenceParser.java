/*
 * Holds a start date and the RRULE, RDATE, EXRULE and EXDATE strings given to the constructor. It
 * reports itself valid only when an RRULE was supplied, and renders all five values joined by
 * slashes.
 */
package jp.co.beltelio.prt.PrintUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 繰り返しルール(RRULE/RDATE/EXRULE/EXDATE)を保持する
 */
public class RecurrenceParser {

	/** ロガーの名前 */
	private static final String TAG = RecurrenceParser.class.getCanonicalName();
	private Date mStart;
	private String mRrule,mRdate,mExrule,mExdate;

	public RecurrenceParser(Date dtstart, String rrule, String rdate,
			String exrule, String exdate) {
		mStart = dtstart;
		mRrule = rrule;
		mRdate = rdate;
		mExrule = exrule;
		mExdate = exdate;
		Parse();
	}

	private void Parse() {
	}

	public boolean IsValid() {
		return (mRrule != null);
	}

	public boolean IsTarget(Calendar target) {
		return true;
	}
	
	public String GetString()
	{
		// A null rule string prints as "null", while mStart must be non-null.
		return mStart.toString() +"/"+mRrule +"/"+mRdate+"/"+mExrule+"/"+mExdate; 
	}
}
