/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): a printer, reached through its connection. */
package com.rt.printerlibrary.printer;

import com.rt.printerlibrary.connect.PrinterInterface;

public class RTPrinter {

    private PrinterInterface printerInterface;

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    public void connect(Object configObject) {
        printerInterface.connect(configObject);
    }

    /** Returns once the bytes are sent. */
    public void writeMsg(byte[] bytes) {
        try {
            printerInterface.write(bytes).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeMsgAsync(byte[] bytes) {
        printerInterface.write(bytes);
    }
}
