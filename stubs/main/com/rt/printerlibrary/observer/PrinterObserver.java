/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): hears a connection's state (1 connected, 0 disconnected). */
package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PrinterInterface;

public interface PrinterObserver {

    void printerObserverCallback(PrinterInterface printerInterface, int state);

    void printerReadMsgCallback(PrinterInterface printerInterface, byte[] bytes);
}
