/*
 * Drives a Bluetooth label printer through the printer SDK. A single shared instance finds a
 * bonded device whose address matches the MAC address saved through Utils, connects to it, and
 * registers itself as an observer so that connection state updates a static flag. The print
 * methods build ZPL command buffers and write them to the printer. A buffer can come from a raw
 * string, from a text file's contents, or from a PDF that is rasterised to a bitmap and encoded on
 * a background thread. Every write is skipped when no printer object was created, so callers
 * should obtain the instance through getInstance before printing.
 */
package com.nt.webview;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.bean.LableSizeBean;
import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.ZplFactory;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.enumerate.PrintDirection;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.factory.connect.BluetoothFactory;
import com.rt.printerlibrary.factory.printer.PrinterFactory;
import com.rt.printerlibrary.factory.printer.UniversalPrinterFactory;
import com.rt.printerlibrary.observer.PrinterObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.printer.RTPrinter;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PrinterHandler implements PrinterObserver {

    /**
     * Created only inside the synchronized getInstance, so two threads cannot build two instances.
     */
    private static PrinterHandler instance;

    /**
     * Held weakly so the singleton does not keep an activity alive; get() can return null after
     * collection, and that null then reaches Utils and Toast.
     */
    private WeakReference<Context> context;

    private PrinterFactory printerFactory;

    /**
     * Stays null until a matching bonded device is found, which is why every print path checks it
     * before writing.
     */
    private RTPrinter rtPrinter = null;

    private BluetoothAdapter mBluetoothAdapter;
    private List<BluetoothDevice> pairedDeviceList;
    private BluetoothDevice mDevice = null;

    /**
     * Static and set only by printerObserverCallback; getInstance reads it to decide whether to
     * try connecting again.
     */
    private static boolean isConnected = false;

    /**
     * Connects immediately, so the first getInstance call can show toasts and start Bluetooth work
     * on the caller's thread.
     */
    private PrinterHandler(Context context) {
        this.context = new WeakReference<Context>(context);
        connectToPrinter();
    }

    /**
     * The first call builds the instance and connects. Later calls reuse it with their Context,
     * retrying the connection only while state 1 has not been reported.
     */
    public static synchronized PrinterHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PrinterHandler(context);
        } else {
            instance.context = new WeakReference<Context>(context);
            if(!isConnected) instance.connectToPrinter();
        }
        return instance;
    }

    /**
     * When no device is found, nothing is created and any earlier printer object is kept. When a
     * device is found, a fresh printer replaces the old one and this instance is added to the
     * observer manager again.
     */
    private void connectToPrinter() {
        mDevice = createDeviceByAddress(Utils.getPrinterMacAddress(context.get()));
        if(mDevice != null) {
            printerFactory = new UniversalPrinterFactory();
            rtPrinter = printerFactory.create();
            connectBluetooth(new BluetoothEdrConfigBean(mDevice));
            PrinterObserverManager.getInstance().add(this);
        }
    }

    /**
     * The Bluetooth interface is configured and attached to rtPrinter before connect is called.
     * Connect exceptions are only printed, so the only connection state this class records arrives
     * through printerObserverCallback.
     */
    private void connectBluetooth(BluetoothEdrConfigBean bluetoothEdrConfigBean) {
        PrinterInterface printerInterface = new BluetoothFactory().create();
        printerInterface.setConfigObject(bluetoothEdrConfigBean);
        rtPrinter.setPrinterInterface(printerInterface);

        try {
            rtPrinter.connect(bluetoothEdrConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only bonded devices are searched, so a printer that is in range but not paired is never
     * returned. Both failure cases show a toast and return null.
     */
    private BluetoothDevice createDeviceByAddress(String address){
        BluetoothDevice device = null;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        pairedDeviceList = new ArrayList<BluetoothDevice>(mBluetoothAdapter.getBondedDevices());
        if (pairedDeviceList.size() == 0) {
            Toast.makeText(context.get(), "No Paired devices", Toast.LENGTH_SHORT).show();
        } else {
            for(int i=0;i<pairedDeviceList.size();i++) {
                // The comparison ignores case, so upper-case and lower-case forms of the saved
                // address match the same device; a saved empty address matches nothing here.
                if(pairedDeviceList.get(i).getAddress().equalsIgnoreCase(address)) {
                    device = pairedDeviceList.get(i);
                }
            }

            if(device == null) Toast.makeText(context.get(), "No Such Device Paired", Toast.LENGTH_SHORT).show();
        }

        return device;
    }

    /**
     * Sends the string's bytes unchanged, encoded in the platform default charset, as one
     * synchronous write.
     */
    public void printZPL(String zpl) {
        Cmd zplCmd = new ZplFactory().create();
        zplCmd.append(zpl.getBytes());
        if (rtPrinter!=null){
            rtPrinter.writeMsg(zplCmd.getAppendCmds());
        }
    }

    /**
     * The file's ZPL is prefixed with common settings: a label gap of 3 and reverse print
     * direction.
     */
    public void printZPL(File file) {
        Cmd zplCmd = new ZplFactory().create();

        CommonSetting commonSetting =  new CommonSetting();

        commonSetting.setLabelGap(3);

        // setPointXY returns its bytes separately from the command buffer, so they are written on
        // their own, asynchronously, ahead of the main job.
        byte[] bytes = commonSetting.setPointXY(25, 0);

        if (rtPrinter!=null){
            rtPrinter.writeMsgAsync(bytes);
        }
        commonSetting.setPrintDirection(PrintDirection.REVERSE);
        zplCmd.append(zplCmd.getCommonSettingCmd(commonSetting));
        // A file that cannot be read yields an empty string, so only the settings bytes are sent.
        String content = getContentFromFile(file);
        zplCmd.append(content.getBytes());
        zplCmd.getEndCmd();

        if (rtPrinter!=null){
            rtPrinter.writeMsg(zplCmd.getAppendCmds());
        }
    }

    /**
     * Lines are rejoined with '\n', so a file without a final newline gains one; any IOException
     * discards the partly read text and returns "".
     */
    private String getContentFromFile(File file) {
        String content = "";
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            content = text.toString();
        } catch (IOException e) {
            content = "";
        }
        return content;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void printPDF(File file) {
        // Renders the PDF at a target width of 576 pixels; printImage does nothing when the render
        // returns null (file not openable, unreadable PDF or zero pages).
        printImage(fromPDF(file, 576));
    }

    // create a bitmap from the file; only the last page is returned
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Bitmap fromPDF(File file, int pageWidth) {
        long start = System.currentTimeMillis();

        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // An unopenable file returns null before any renderer is created.
        if (descriptor == null) return null;
        PdfRenderer pdfRenderer = null;
        try {
            pdfRenderer = new PdfRenderer(descriptor);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int numberOfPages = 0;
        if (pdfRenderer != null) {
            numberOfPages = pdfRenderer.getPageCount();
        }
        Bitmap bitmap = null;
        // PdfRenderer allows only one open page at a time, so each page is closed before the next
        // is opened.
        for (int pageIndex = 0; pageIndex < numberOfPages; pageIndex++) {
            PdfRenderer.Page currentPage = pdfRenderer.openPage(pageIndex);
            int nw = currentPage.getWidth();
            int nh = currentPage.getHeight();
            // Scales to the target width and keeps the aspect ratio; a 612×792 page at width 576
            // gives scale ≈0.941 and a 576×745 bitmap.
            float scale = pageWidth / (float) nw;
            bitmap = Bitmap.createBitmap((int)(nw * scale), (int)(nh * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A new ARGB_8888 bitmap starts transparent, so it is filled white first and areas the
            // page leaves undrawn end up white.
            canvas.drawColor(Color.WHITE);
            currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            currentPage.close();
        }
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        long end = System.currentTimeMillis();
        System.out.println("Counting to convertPdfToImage takes " + (end - start) + "ms");
        return bitmap;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void printImage(Bitmap bitmapImage) {
        if (bitmapImage!=null){
            // Command building and writing run on a new thread for each call, so the caller
            // returns at once and separate calls have no set order.
            new Thread(new Runnable(){
                public void run() {
                    long start = System.currentTimeMillis();

                    Log.d("BITMAP", "mBitmap getWidth = "+bitmapImage.getWidth());
                    Log.d("BITMAP", "mBitmap getHeight = "+bitmapImage.getHeight());

                    Cmd zplCmd = new ZplFactory().create();

                    zplCmd.append(zplCmd.getHeaderCmd());

                    CommonSetting commonSetting =  new CommonSetting();

                    // The label height passed to the SDK is the bitmap height divided by 8 using
                    // integer division; an 800-pixel-tall bitmap gives 100, and 805 also gives
                    // 100.
                    int height = (bitmapImage.getHeight() / 8);

                    commonSetting.setLableSizeBean(new LableSizeBean(80, height));

                    // As with file printing, the position bytes are sent immediately and
                    // asynchronously, before the buffered job is written.
                    byte[] bytes = commonSetting.setPointXY(0, 0);

                    if (rtPrinter!=null){
                        rtPrinter.writeMsgAsync(bytes);
                    }

                    commonSetting.setPrintDirection(PrintDirection.REVERSE);

                    zplCmd.append(zplCmd.getHeaderCmd());
                    zplCmd.append(zplCmd.getCommonSettingCmd(commonSetting));

                    BitmapSetting bitmapSetting =  new BitmapSetting();
                    bitmapSetting.setPrintPostion(new Position(0,0));

                    try {
                        // The width limit equals the 576-pixel render width used by printPDF, so a
                        // rendered page fits exactly.
                        bitmapSetting.setBimtapLimitWidth(576);
                        zplCmd.append(zplCmd.getBitmapCmd(bitmapSetting, bitmapImage));
                        zplCmd.append(zplCmd.getPrintCopies(1));
                    } catch (SdkException e) {
                        e.printStackTrace();
                        return;
                    }
                    zplCmd.append(zplCmd.getEndCmd());

                    if (rtPrinter!=null){
                        rtPrinter.writeMsg(zplCmd.getAppendCmds());
                    }

                    long end = System.currentTimeMillis();
                    System.out.println("Counting to zplImagePrint takes " + (end - start) + "ms");
                }
            }).start();

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Bitmap fromPDF(String pdfFileName, int pageWidth) {
        long start = System.currentTimeMillis();

        File file = new File(context.get().getCacheDir(), pdfFileName);
        if(!file.exists()) {
            try {
                InputStream asset = context.get().getAssets().open("Report1.pdf");
                byte[] buffer = new byte[asset.available()];
                asset.read(buffer);
                asset.close();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(buffer);
                fileOutputStream.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (descriptor == null) return null;
        PdfRenderer pdfRenderer = null;
        try {
            pdfRenderer = new PdfRenderer(descriptor);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int numberOfPages = 0;
        if (pdfRenderer != null) {
            numberOfPages = pdfRenderer.getPageCount();
        }
        Bitmap bitmap = null;
        for (int pageIndex = 0; pageIndex < numberOfPages; pageIndex++) {
            PdfRenderer.Page currentPage = pdfRenderer.openPage(pageIndex);
            int nw = currentPage.getWidth();
            int nh = currentPage.getHeight();
            float scale = pageWidth / (float) nw;
            bitmap = Bitmap.createBitmap((int)(nw * scale), (int)(nh * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            currentPage.close();
        }
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        long end = System.currentTimeMillis();
        System.out.println("Counting to convertPdfToImage takes " + (end - start) + "ms");
        return bitmap;
    }

    @Override
    public void printerObserverCallback(PrinterInterface printerInterface, int state) {
        // States other than 1 and 0 are ignored and leave the flag unchanged; because the flag is
        // static, it reflects the last reported state.
        switch (state){
            case 1: // connected
                isConnected = true;
                Log.d("STATE", printerInterface.getConfigObject().toString()+"Connected");
                break;
            case 0: // disconnected
                isConnected = false;
                Log.d("STATE", printerInterface.getConfigObject().toString()+"Disconnected");
                break;
        }
    }

    @Override
    public void printerReadMsgCallback(PrinterInterface printerInterface, byte[] bytes) {
    }

    // shifts the x coordinate of the first ^FO field by 180 dots
    private String addMargin(String zpl) {
        if(zpl.contains("^FO")) {
            // The text before the first comma is taken as the command and the digits start two
            // characters after the first 'F', so the string is expected to begin with ^FO. For
            // "^FO20,50^FDx": fo is "^FO20", foNo is "20", no becomes 200, and the result is
            // "^FO200,50^FDx".
            int commaIndex = zpl.indexOf(",");
            String fo = zpl.substring(0, commaIndex);
            int numberIndex = zpl.indexOf("F")+2;
            String foNo = zpl.substring(numberIndex, commaIndex);
            int no = Integer.parseInt(foNo);

            no += 180;

            String foNew = "^FO" + no;
            // replace swaps every occurrence of that prefix, not just the first.
            return zpl.replace(fo, foNew);
        }
        return zpl;
    }
}
