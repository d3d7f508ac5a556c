package bluetoothprinter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread shared by every screen, so print jobs reach the printer in the order
 * they were handed in.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so two first calls at once cannot build two executors, which would break the
     * single ordering of jobs.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void executeTask(Runnable task) {
        executor.execute(task);
    }
}
