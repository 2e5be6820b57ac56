package com.dratavo.common_uses.utils;

import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class CustomSchedulers {
    /** One daemon thread: file downloads run one after the other. */
    public static final Scheduler downloadFiles = Schedulers.from(Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "download-files");
        thread.setDaemon(true);
        return thread;
    }));
}
