/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): tells the observers of each connection's state, on the main thread, so that an observer
 * added right after connect is called hears its outcome. */
package com.rt.printerlibrary.observer;

import android.os.Handler;
import android.os.Looper;

import com.rt.printerlibrary.connect.PrinterInterface;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PrinterObserverManager {

    private static final PrinterObserverManager instance = new PrinterObserverManager();

    private final Set<PrinterObserver> observers = new CopyOnWriteArraySet<>();

    public static PrinterObserverManager getInstance() {
        return instance;
    }

    public void add(PrinterObserver observer) {
        observers.add(observer);
    }

    public void stateChanged(PrinterInterface printerInterface, int state) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (PrinterObserver observer : observers) {
                observer.printerObserverCallback(printerInterface, state);
            }
        });
    }
}
