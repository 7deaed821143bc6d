package app.printing.sdk.common.util;

/**
 * Maps the progress of one step (0 to max) onto its share of the whole job.
 */
public class ProgressTracker {
  private final int max;
  private final int start;
  private final int range;

  public ProgressTracker(int max, int start, int range) {
    this.max = max;
    this.start = start;
    this.range = range;
  }

  public int at(int progress) {
    // Multiplies before dividing: max 10, start 20, range 50, progress 3 gives 20 + 150 / 10 = 35.
    // max must not be 0.
    return start + range * progress / max;
  }
}
