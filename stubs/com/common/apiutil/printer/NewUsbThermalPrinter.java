/*
 * Stand-in for the device's local USB thermal printer driver; the printer itself is not here.
 * What comes out of the printer is kept in order in `printed` (text lines as String, logos as
 * Bitmap, raw images and ESC/POS commands as byte[], paper walks as Integer dot lines), so a run
 * can read back what was printed. The static fields are the one printer of the device: whether it
 * is attached, has paper and is overheated. Failures come as this library's exceptions.
 */
package com.common.apiutil.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.common.apiutil.DeviceNotFoundException;
import com.common.apiutil.DeviceNotOpenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text jobs collect lines in a per-instance buffer, each addString ending its text with a newline,
 * and printString then moves that buffer into the shared printed list as one entry per line and
 * empties it; trailing blank lines are lost to the split. The ready check throws in a fixed order
 * (not attached, not started, no paper, overheated), so start must come first, and a failed
 * printString leaves the buffer as it was. printStringAndWalk turns a walk in lines into dot lines
 * with the current text size: 2 lines at size 24 add 48.
 */
public class NewUsbThermalPrinter {
    public static final List<Object> printed = new ArrayList<>();
    public static boolean attached = true;
    public static boolean paper = true;
    public static boolean overheated = false;

    private final StringBuilder buffer = new StringBuilder();
    private boolean open;
    private boolean autoGray;
    private int textSize = 24;

    public NewUsbThermalPrinter(Context context) {
    }

    public void start(int grayLevel) throws DeviceNotFoundException {
        if (!attached) {
            throw new DeviceNotFoundException();
        }
        open = true;
    }

    public void start(String mode) throws DeviceNotFoundException {
        start(0);
    }

    public void stop() {
        open = false;
    }

    public int checkStatus() {
        if (!attached) {
            return UsbThermalPrinter.CODE_PRINTER_NOFOUND;
        }
        if (!paper) {
            return UsbThermalPrinter.CODE_PRINTER_NOPAPER;
        }
        return overheated ? UsbThermalPrinter.CODE_PRINTER_OVER_HOT : UsbThermalPrinter.CODE_PRINTER_OK;
    }

    // Every job that moves paper passes here first.
    private void ready() throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException {
        if (!attached) {
            throw new DeviceNotFoundException();
        }
        if (!open) {
            throw new DeviceNotOpenException();
        }
        if (!paper) {
            throw new NoPaperException();
        }
        if (overheated) {
            throw new OverHeatException();
        }
    }

    public String getVersion() {
        return "stand-in 1.0";
    }

    public void reset() {
        buffer.setLength(0);
        textSize = 24;
    }

    public void addString(String text) {
        buffer.append(text).append('\n');
    }

    public void addStringOffset(int offsetMm, String text) {
        addString(text);
    }

    public void addColumnsString(String[] columnText, int[] widthPercent, int[] align, int size) {
        addString(String.join(" ", columnText));
    }

    public void endLine() {
        buffer.append('\n');
    }

    public void clearString() {
        buffer.setLength(0);
    }

    public void printString() throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException {
        ready();
        if (buffer.length() > 0) {
            printed.addAll(Arrays.asList(buffer.toString().split("\n")));
        }
        buffer.setLength(0);
    }

    public void printColumnsString(String[] columnText, int[] widthPercent, int[] align, int size) throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException {
        addColumnsString(columnText, widthPercent, align, size);
        printString();
    }

    public void printStringAndWalk(int walkDirection, int walkUnit, int walkDistance) throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException {
        printString();
        walkPaper(walkUnit == UsbThermalPrinter.WALK_LINE ? walkDistance * textSize : walkDistance);
    }

    public void walkPaper(int lines) throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException {
        ready();
        printed.add(lines);
    }

    public void printLogo(Bitmap bm, boolean noWhite) throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException {
        ready();
        printed.add(bm);
    }

    public void printLogoRaw(byte[] raw, int width, int height, boolean nodot) throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException {
        ready();
        printed.add(raw.clone());
    }

    public void printLogoRaw(byte[] raw, int width, int height) throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException {
        printLogoRaw(raw, width, height, false);
    }

    public byte EscPosCommandExe(byte[] cmd) throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException {
        ready();
        printed.add(cmd.clone());
        return 0;
    }

    public void paperCut() throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException {
        ready();
    }

    // Plain roll paper carries no black marks.
    public void searchMark(int markType, int offset) throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException, BlackBlockNotFoundException {
        ready();
        throw new BlackBlockNotFoundException();
    }

    public void rollback(int size) throws DeviceNotFoundException, DeviceNotOpenException, NoPaperException, OverHeatException {
        ready();
    }

    public int measureText(String text) {
        return text.length() * textSize / 2;
    }

    public boolean isAutoAdjGray() {
        return autoGray;
    }

    public void setAutoAdjGray(boolean isAuto) {
        autoGray = isAuto;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setFontSize(int size) {
        textSize = size;
    }

    // The formatting below changes only how text looks on paper, which this stand-in does not draw.
    public void addBox(int style) {
    }

    public void autoBreakSet(boolean value) {
    }

    public void enlargeFontSize(int xZoom, int yZoom) {
    }

    public void setAlgin(int algin) {
    }

    public void setAlgorithm(int algorithm) {
    }

    public void setBold(boolean isTextBold) {
    }

    public void setGray(int gray) {
    }

    public void setHighlight(boolean isHighlight) {
    }

    public void setItalic(boolean isTextitalic) {
    }

    public void setLableAdapt(int adapt) {
    }

    public void setLableFeedOutNextGap(int size) {
    }

    public void setLeftIndent(int indent) {
    }

    public void setLineSpace(int space) {
    }

    public void setMonoSpace(boolean isMonoSpace) {
    }

    public void setPrintAuthLevel(int level, String key) {
    }

    public void setThripleHeight(boolean isHeight) {
    }

    public void setUnderline(boolean isUnderline) {
    }
}
