/*
 * Lazily builds one shared ThreadPoolExecutor, reached through a lazily created singleton, whose
 * threads come from a NamedThreadFactory.
 */
package app.util;

import app.concurrent.NamedThreadFactory;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ExecutorHelper {

    public ThreadPoolExecutor executor;

    public static ExecutorHelper instance;

    /*单例模式*/
    public static ExecutorHelper getInstance(){
        if(instance == null){
            instance = new ExecutorHelper();
        }
        return instance;
    }

    /**
     * 自定义线程池
     */
    public ThreadPoolExecutor getExecutor() {
        try {
            if (executor == null) {
                //自定义线程池
                long keepAliveTime = 10L;
                int size = 3;
                String nameFormat = "--pool--%d";
                // checks that the name format is valid
                String.format(Locale.ROOT, nameFormat, 0);
                ThreadFactory threadFactory = new NamedThreadFactory(Executors.defaultThreadFactory(),
                        nameFormat, new AtomicLong(0L), null, null, null);
                // Two core threads, up to five in total, extra threads idle out after 10 seconds,
                // and the queue holds three tasks: tasks 1-2 start core threads, 3-5 wait in the
                // queue, 6-8 add threads, and a ninth while all are busy is rejected with
                // RejectedExecutionException under the default policy.
                executor = new ThreadPoolExecutor(2, 5, keepAliveTime, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(size), threadFactory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return executor;
    }
}
