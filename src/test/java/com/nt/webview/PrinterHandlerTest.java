package com.nt.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.PipedInputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrinterHandlerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice printer;
    private PipedInputStream sink;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(PrinterHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(PrinterHandler.class, "isConnected", false);
        printer = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        Utils.savePrinterMacAddress(context, "00:11:22:aa:bb:cc");
    }

    private void pair(BluetoothDevice... devices) {
        shadowOf(adapter).setBondedDevices(Set.of(devices));
    }

    /** Lets the main thread hear the observer callbacks until the handler is connected. */
    private boolean awaitConnected() throws InterruptedException {
        for (int i = 0; i < 500 && !(boolean) ReflectionHelpers.getStaticField(PrinterHandler.class, "isConnected"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ReflectionHelpers.getStaticField(PrinterHandler.class, "isConnected");
    }

    /** What reaches the printer up to the given end, or all within ten seconds. */
    private String received(String end) throws Exception {
        StringBuilder got = new StringBuilder();
        byte[] buffer = new byte[4096];
        long deadline = System.currentTimeMillis() + 10000;
        while (!got.toString().endsWith(end) && System.currentTimeMillis() < deadline) {
            int n = Math.min(sink.available(), buffer.length);
            if (n > 0) got.append(new String(buffer, 0, sink.read(buffer, 0, n)));
            // A writer waiting for room in the pipe wakes only on notifyAll or after a second.
            else synchronized (sink) {
                sink.notifyAll();
                sink.wait(5);
            }
        }
        return got.toString();
    }

    @Test
    public void getInstanceConnectsToTheStoredPrinter() throws Exception {
        pair(printer);
        Context first = new ContextWrapper(context);
        WeakReference<Context> firstGone = new WeakReference<>(first);
        PrinterHandler.getInstance(first);
        assertTrue(awaitConnected());

        // Disconnected once the first caller is gone: the next caller's Context is used.
        ReflectionHelpers.setStaticField(PrinterHandler.class, "isConnected", false);
        first = null;
        for (int i = 0; i < 50 && firstGone.get() != null; i++) System.gc();
        assertNull(firstGone.get());
        PrinterHandler.getInstance(new ContextWrapper(context));
        assertTrue(awaitConnected());
    }

    @Test
    public void unpairedPrinterIsToldThenRetried() throws Exception {
        PrinterHandler handler = PrinterHandler.getInstance(context);
        assertEquals("No Paired devices", ShadowToast.getTextOfLatestToast());

        pair(adapter.getRemoteDevice("00:11:22:33:44:55"));
        PrinterHandler.getInstance(context);
        assertEquals("No Such Device Paired", ShadowToast.getTextOfLatestToast());
        handler.printZPL("^XA^XZ");
        assertEquals(0, sink.available());

        pair(printer);
        PrinterHandler.getInstance(context);
        assertTrue(awaitConnected());
    }

    @Test
    public void printZplStringSendsItsBytes() throws Exception {
        pair(printer);
        PrinterHandler.getInstance(context).printZPL("^XA^FO10,10^FDhi^FS^XZ");
        assertEquals("^XA^FO10,10^FDhi^FS^XZ", received("^XZ"));
    }

    @Test
    public void printZplFileSendsOriginSettingsAndLines() throws Exception {
        pair(printer);
        File file = File.createTempFile("label", ".zpl");
        Files.writeString(file.toPath(), "^XA\n^FDhi^FS\n^XZ");
        PrinterHandler handler = PrinterHandler.getInstance(context);
        handler.printZPL(file);
        assertEquals("^LH25,0^MNY^POI^XA\n^FDhi^FS\n^XZ\n", received("^XZ\n"));

        handler.printZPL(new File(file.getPath() + ".missing"));
        assertEquals("^LH25,0^MNY^POI", received("^POI"));
    }

    @Test
    public void printPdfSendsTheLastPageAsAGraphic() throws Exception {
        pair(printer);
        File file = File.createTempFile("report", ".pdf");
        try (PDDocument document = new PDDocument()) {
            // A black square at the top left of page 1 and at the bottom right of page 2.
            float[][] squares = {{12, 592}, {400, 0}};
            for (float[] square : squares) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.addRect(square[0], square[1], 200, 200);
                    content.fill();
                }
            }
            document.save(file);
        }
        PrinterHandler.getInstance(context).printPDF(file);

        String zpl = received("^XZ");
        assertTrue(zpl, zpl.startsWith("^LH0,0^XA^XA^PW640^LL744^POI^FO0,0^GFA,53640,53640,72,"));
        assertTrue(zpl.endsWith("^FS^PQ1^XZ"));
        String hex = zpl.substring(zpl.indexOf(",72,") + 4, zpl.indexOf("^FS"));
        // Dots at (x, y) of the 576-dot rows: page 2's square is there, page 1's is not.
        assertEquals("FF", hex.substring(2 * (700 * 72 + 500 / 8), 2 * (700 * 72 + 500 / 8) + 2));
        assertEquals("00", hex.substring(2 * (50 * 72 + 50 / 8), 2 * (50 * 72 + 50 / 8) + 2));
    }
}
