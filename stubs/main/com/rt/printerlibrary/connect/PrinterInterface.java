/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): a connection to a printer. */
package com.rt.printerlibrary.connect;

import java.util.concurrent.Future;

public interface PrinterInterface {

    void setConfigObject(Object configObject);

    Object getConfigObject();

    /** Connects off the caller's thread; the observers hear the outcome. */
    void connect(Object configObject);

    /** The bytes go out after the connection and after every earlier write. */
    Future<?> write(byte[] bytes);
}
