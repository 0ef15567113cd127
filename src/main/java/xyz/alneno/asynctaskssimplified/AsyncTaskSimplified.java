package xyz.alneno.asynctaskssimplified;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one piece of work off the main thread. The start callback runs on the main thread, the work
 * on a background thread, and its result is handed to the done callback back on the main thread.
 */
public class AsyncTaskSimplified {

    /**
     * The ways the work can be run in the background.
     */
    public enum ExecutionMode {
        // A single-thread ExecutorService created for this task and shut down once it ends.
        ExecutorServiceThreadSingle
    }

    /**
     * The callbacks of one task. Only onExecuteTask_RunBackground runs off the main thread.
     */
    public interface Listener {
        void onStartTask_RunMainThread(Context myContext, String[] args);

        String[] onExecuteTask_RunBackground(Context myContext, String[] args, ThreadTools pThreadTools);

        void onNewProgress_RunMainThread(Context myContext, String currentProgressMessage);

        void onDoneTask_RunMainThread(Context myContext, String[] resultDataPack);
    }

    /**
     * Handed to the background work together with its arguments; one per task.
     */
    public static class ThreadTools {

        private ThreadTools() {
        }

    }

    private final Context context;
    private final Listener listener;
    private final String[] args;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * args is passed unchanged to the start and the background callbacks.
     */
    public AsyncTaskSimplified(Context context, Listener listener, String[] args) {
        this.context = context;
        this.listener = listener;
        this.args = args;
    }

    /**
     * Returns at once. Called on the main thread, the start callback runs before this returns;
     * called elsewhere, it is posted to the main thread. The work starts only after it.
     */
    public void Execute(final ExecutionMode executionMode) {
        Runnable start = new Runnable() {
            @Override
            public void run() {
                listener.onStartTask_RunMainThread(context, args);
                RunInBackground(executionMode);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else mainThreadHandler.post(start);
    }

    private void RunInBackground(ExecutionMode executionMode) {
        if (executionMode == ExecutionMode.ExecutorServiceThreadSingle) {
            final ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    final String[] result = listener.onExecuteTask_RunBackground(context, args, new ThreadTools());
                    // The result goes back to the main thread; the done callback runs there.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDoneTask_RunMainThread(context, result);
                        }
                    });
                }
            });
            // Lets the one thread end once the task is done; nothing else is ever queued.
            executorService.shutdown();
        }
    }
}
