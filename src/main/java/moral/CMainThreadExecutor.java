package moral;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

// Executor that run tasks in main thread.
class CMainThreadExecutor implements Executor {
  private final static Executor INSTANCE = new CMainThreadExecutor();

  private CMainThreadExecutor() {}

  static Executor instance() {
    return INSTANCE;
    }

  @Override
  public final void execute(Runnable task) {
    // Checking the current looper means a call from the UI thread runs the task at once and before
    // execute returns, while any other thread only queues it.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      // If this method is called in UI thread, run "task" here in synchronous.
      task.run();
      return;
      }

    // If this method is called in non-UI thread, run "task" in UI thread.
    if (!new Handler(Looper.getMainLooper()).post(task))
      CLog.e("Failed to add task to handler.");
    }
  }
