/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): ZPL commands, gathered in the order
 * they are appended. Sizes in mm become dots at 8 dots a mm (203 dpi). */
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.rt.printerlibrary.enumerate.PrintDirection;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;

import java.io.ByteArrayOutputStream;

public class Cmd {

    private final ByteArrayOutputStream cmds = new ByteArrayOutputStream();

    public void append(byte[] bytes) {
        cmds.write(bytes, 0, bytes.length);
    }

    public byte[] getAppendCmds() {
        return cmds.toByteArray();
    }

    public byte[] getHeaderCmd() {
        return "^XA".getBytes();
    }

    public byte[] getEndCmd() {
        return "^XZ".getBytes();
    }

    public byte[] getPrintCopies(int copies) {
        return ("^PQ" + copies).getBytes();
    }

    public byte[] getCommonSettingCmd(CommonSetting setting) {
        StringBuilder zpl = new StringBuilder();
        if (setting.labelGap != null) {
            // Media tracking: gap sensing for labels with a gap, none for continuous media.
            zpl.append(setting.labelGap > 0 ? "^MNY" : "^MNN");
        }
        if (setting.lableSizeBean != null) {
            zpl.append("^PW").append(setting.lableSizeBean.width * 8);
            zpl.append("^LL").append(setting.lableSizeBean.height * 8);
        }
        if (setting.printDirection != null) {
            zpl.append(setting.printDirection == PrintDirection.REVERSE ? "^POI" : "^PON");
        }
        return zpl.toString().getBytes();
    }

    /** The bitmap, scaled down to the limit width, as a graphic field whose dots are its dark pixels. */
    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException {
        if (bitmap.getWidth() > setting.limitWidth) {
            int height = bitmap.getHeight() * setting.limitWidth / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap, setting.limitWidth, height, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        StringBuilder hex = new StringBuilder();
        for (int y = 0; y < height; y++) {
            for (int i = 0; i < rowBytes; i++) {
                int dots = 0;
                for (int bit = 0; bit < 8 && i * 8 + bit < width; bit++) {
                    int pixel = pixels[y * width + i * 8 + bit];
                    int luminance = Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114;
                    if (Color.alpha(pixel) > 127 && luminance < 128000) dots |= 0x80 >> bit;
                }
                hex.append(String.format("%02X", dots));
            }
        }
        int total = rowBytes * height;
        return ("^FO" + setting.printPosition.x + "," + setting.printPosition.y + "^GFA," + total + ","
                + total + "," + rowBytes + "," + hex + "^FS").getBytes();
    }
}
