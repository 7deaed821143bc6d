/*
 * Turns page, item and sub-step progress into one value that is handed to the subclass through
 * onValueChanged. Each setter goes through applyStep, which scales its step by the item fraction
 * set by setItemCount and adds it to the last value given to setValue. The counts must be set
 * first, because both step fractions start at 0.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public abstract class ProgressTracker
{
	// Members
	private float value;
	private float itemStep;
	private float page;
	private float pageStep;
	private float progress;

	private float valueScale = 1;
	private float itemScale = 1;
	private float progressScale;

	// Constructors
	public ProgressTracker(float progressScale)
	{
		this.progressScale = progressScale;
	}

	// Progress Methods
	public float getProgress()
	{
		return progress;
	}
	
	public void setPage(float page)
	{
		applyPage(page);
		this.page = page;
		if (page == 1.0f)
			progress = 0;
	}
	
	public void setPageCount(int pageCount)
	{
		pageStep = 1.0f / pageCount;
	}

	public void setProgress(float progress)
	{
		applyProgress(progress);
		this.progress = progress;
	}
	
	public void setItemCount(int itemCount)
	{
		itemStep = 1.0f / itemCount;
	}
	
	public abstract boolean isCancelled();
	
	public void setValue(float value)
	{
		applyValue(value);
		this.value = value;
	}
	protected abstract void onValueChanged(float value);

	public void moveBy(float value)
	{
		advancePage(value);
	}

	// Protected Methods
	protected void applyPage(float p)
	{
		applyStep(p * itemScale);
	}

	/**
	 * With itemCount 4 and progressScale 1, after setValue(0) a call to setProgress(0.5) gives
	 * applyStep(1.5) and reports 1.5 × 0.25 = 0.375.
	 */
	protected void applyProgress(float p)
	{
		applyStep(itemScale + p * progressScale);
	}

	protected void applyValue(float v)
	{
		onValueChanged(v * valueScale);
	}

	protected void advancePage(float p)
	{
		applyPage(this.page + p * pageStep);
	}
	
	protected void applyStep(float s)
	{
		applyValue(value + s * itemStep);
	}
}
