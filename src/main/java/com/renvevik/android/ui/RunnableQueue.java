package com.renvevik.android.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions run together, in the order they were added.
 */
public class RunnableQueue implements Runnable {
    private final List<Runnable> runnables = new ArrayList<>();

    public void add(Runnable runnable) {
        runnables.add(runnable);
    }

    @Override
    public void run() {
        // Runs each action in turn on the caller's thread. One that throws stops the rest.
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }
}
