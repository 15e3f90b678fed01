/*
 * Exercises PrinterManager, PrinterSetupHelper and the page bridge against each kind of printer:
 * the built-in one through NewUsbThermalPrinter's static flags, LAN through a local LanPrinter
 * server, Bluetooth and USB through two shadows registered in @Config, and Android printing
 * through a proxied spooler. The built-in flags and PanelUtils.cachedFlag are static and are reset
 * before each test, while tests clear the shadows' static fields themselves before sending. Work
 * that runs off the main thread is awaited by short sleeps that idle the main looper until a
 * toast, dialog or evaluated script appears. Native graphics mode makes bitmaps hold real pixels,
 * so printed images can be decoded back and measured.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.widget.EditText;

import com.common.apiutil.printer.NewUsbThermalPrinter;

import ir.obrario.panel.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lanprinter.LanPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Registering both shadows here replaces Robolectric's own for BluetoothSocket and
 * UsbDeviceConnection in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PrinterJobsTest.BtSocket.class, PrinterJobsTest.UsbConnection.class})
public class PrinterJobsTest {
    /** Robolectric's Bluetooth socket, remembering the last one connected, and USB connection, keeping what is sent. */
    @Implements(BluetoothSocket.class)
    public static class BtSocket extends ShadowBluetoothSocket {
        /**
         * Set on connect so a test can reach the socket PrinterManager opened; a test clears it to
         * null and then waits for it to be set again.
         */
        static BtSocket last;

        @Implementation
        protected void connect() throws IOException {
            last = this;
            super.connect();
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class UsbConnection extends ShadowUsbDeviceConnection {
        /**
         * Collects the bytes of every bulk transfer, across calls and connections, until a test
         * resets it.
         */
        static final java.io.ByteArrayOutputStream sent = new java.io.ByteArrayOutputStream();
        /**
         * Address of the endpoint used by the latest transfer, which shows which USB printer was
         * written to.
         */
        static int endpoint;

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            UsbConnection.endpoint = endpoint.getAddress();
            sent.write(buffer, 0, length);
            // Reporting the full length as transferred tells the caller the whole buffer went out.
            return length;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] raw = {0x1b, 0x40, 'H', 'i', 0x0a};

    @Before
    public void reset() {
        // PanelUtils.cachedFlag is static, so it is cleared to keep a value from an earlier test
        // from carrying over.
        PanelUtils.cachedFlag = null;
        // The built-in printer starts each test attached, with paper and with an empty print log.
        NewUsbThermalPrinter.attached = true;
        NewUsbThermalPrinter.paper = true;
        NewUsbThermalPrinter.printed.clear();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
    }

    private BluetoothDevice pairBluetooth(String address, String name) {
        // Each call enables the default adapter and names a device by address; the device only
        // counts as bonded once the caller sets the bonded set.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private UsbDevice attachUsbPrinter(String name, int interfaceClass) {
        // Defaults to vendor 0x0416, product 0x5011, product name POS58 and endpoint address 0x01.
        return attachUsbPrinter(name, interfaceClass, 0x0416, 0x5011, "POS58", 0x01);
    }

    private UsbDevice attachUsbPrinter(String name, int interfaceClass, int vendorId, int productId, String product, int endpoint) {
        // One interface of the given class with a single endpoint; in USB, class 7 is the printer
        // class.
        UsbInterface intf = new UsbInterface(0, 0, "printer", interfaceClass, 1, 2);
        // Endpoint attribute 2 is the bulk transfer type, with 64-byte packets.
        intf.setEndpoints(new Parcelable[]{new UsbEndpoint(endpoint, 2, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[]{intf});
        UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "Maker", product, "1.0",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build((android.hardware.usb.IUsbSerialReader) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{android.hardware.usb.IUsbSerialReader.class}, (proxy, method, args) -> null));
        // Added with permission already granted, so opening the device needs no user prompt.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Sends the raw bytes on another thread and reads them at the device, whose end closes with the connection. */
    private byte[] sendAndRead(PrinterRef ref, java.util.function.Supplier<InputStream> device) throws Exception {
        // sendData runs on its own thread while this thread waits for the device stream and reads
        // from it; a BridgeException is rethrown there as an AssertionError.
        Thread sender = new Thread(() -> {
            try {
                PrinterManager.sendData(app, ref, raw);
            } catch (BridgeException e) {
                throw new AssertionError(e);
            }
        });
        sender.start();
        // Polls every 5 ms until the supplier returns a stream, that is until the sender has
        // connected.
        while (device.get() == null) {
            Thread.sleep(5);
        }
        InputStream in = device.get();
        byte[] out = new byte[raw.length];
        // read may return fewer bytes than asked, so the offset advances by what arrived until
        // raw.length bytes are in.
        for (int got = 0; got < out.length; ) {
            got += in.read(out, got, out.length - got);
        }
        sender.join();
        return out;
    }

    @Test
    public void listsBuiltinSavedLanBluetoothUsbAndSystemPrintersInOrder() {
        // One saved LAN printer, 80 mm wide.
        PrinterManager.savePrinter(app, "127.0.0.1", 9100, 80);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothDevice> bonded = new ArrayList<>();
        bonded.add(pairBluetooth("00:11:22:33:44:02", "Zj printer"));
        bonded.add(pairBluetooth("00:11:22:33:44:01", "POS receipt"));
        // The bonded devices go into a HashSet, so the Bluetooth order in the list cannot come
        // from the order they were added in.
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(bonded));
        attachUsbPrinter("/dev/bus/usb/001/002", 7);
        // Interface class 3 is not the printer class; six entries are expected, so only the class
        // 7 device is listed.
        attachUsbPrinter("/dev/bus/usb/001/003", 3);

        List<String> listed = new ArrayList<>();
        for (PrinterRef p : PrinterManager.listPrinters(app)) {
            listed.add(p.type + " " + p.name);
        }
        // Order: built-in, saved LAN, Bluetooth sorted by name, USB, then Android printing last.
        assertEquals(6, listed.size());
        assertEquals("builtin Built-in printer", listed.get(0));
        assertEquals("lan 127.0.0.1:9100", listed.get(1));
        assertEquals("bt POS receipt", listed.get(2));
        assertEquals("bt Zj printer", listed.get(3));
        // Only the prefix is fixed; the rest of a USB name carries the vendor and product ids in
        // hex, as the next test shows.
        assertTrue(listed.get(4), listed.get(4).startsWith("usb USB POS58"));
        assertEquals("system Android print", listed.get(5));
    }

    @Test
    public void eachUsbPrinterIsFoundByItsListedNameAndPrintedTo() throws Exception {
        // Two class 7 printers that differ in ids and in OUT endpoint, 0x01 for TM-T20 and 0x02
        // for POS58.
        attachUsbPrinter("/dev/bus/usb/001/005", 7, 0x04b8, 0x0202, "TM-T20", 0x01);
        attachUsbPrinter("/dev/bus/usb/001/006", 7, 0x0416, 0x5011, "POS58", 0x02);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.webView.getWebViewClient().doUpdateVisitedHistory(activity.webView, "https://panel.example/dashboard", false);
        String list = pageCall(activity, "u1", "fsPrinterList", "[]");
        assertTrue(list, list.contains("\"USB TM-T20 04b8:0202\"") && list.contains("\"USB POS58 0416:5011\""));

        UsbConnection.sent.reset();
        String base64 = android.util.Base64.encodeToString(raw, android.util.Base64.NO_WRAP);
        // fsPrintRaw takes the listed name and the bytes in base64 with no line breaks; success
        // comes back as the call id followed by true.
        assertTrue(pageCall(activity, "u2", "fsPrintRaw", "[\"USB POS58 0416:5011\",\"" + base64 + "\"]").contains("\"u2\",true"));
        assertArrayEquals(raw, UsbConnection.sent.toByteArray());
        // Endpoint 0x02 shows that the printer was chosen by its listed name, not by being first.
        assertEquals(0x02, UsbConnection.endpoint);

        new PrinterOptionsClickListener(activity.printerUi, PrinterManager.findPrinter(app, "USB TM-T20 04b8:0202")).onClick(null);
        ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        // The last menu item sends a test page, here to TM-T20, so the endpoint afterwards is
        // 0x01.
        menu.clickOnItem(menu.getItems().length - 1);
        // The test page is sent off the main thread; this waits up to about 5 s, 100 rounds of 50
        // ms, for the toast.
        for (int i = 0; i < 100 && !"Test page sent".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Test page sent", ShadowToast.getTextOfLatestToast());
        assertEquals(0x01, UsbConnection.endpoint);
    }

    /** The script that answers a bridge call. */
    private static String pageCall(MainActivity activity, String id, String name, String args) throws Exception {
        ((Downloader) shadowOf(activity.webView).getJavascriptInterface("ObraRioNative")).fsCall(id, name, args);
        // The answer arrives asynchronously: up to 500 rounds of 10 ms, each idling the main
        // looper and checking whether the last script names this call id as its first argument.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
            if (js != null && js.contains("(\"" + id + "\",")) return js;
            Thread.sleep(10);
        }
        throw new AssertionError("no answer to " + name);
    }

    @Test
    public void scansTheLocalSubnetForPort9100AndAddsTheChosenPrinter() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        Network wifi = ShadowNetwork.newInstance(7);
        shadowOf(connectivity).addNetwork(wifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(wifi, capabilities);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress("127.0.9.5/24"));
        shadowOf(connectivity).setLinkProperties(wifi, link);

        PrinterSetupHelper helper = activity.printerUi;
        try (LanPrinter printer = LanPrinter.start("127.0.9.100", 9100)) {
            helper.startScan();
            // Waits up to about 4 s, 200 rounds of 20 ms, for the helper's dialog to open.
            for (int i = 0; i < 200 && !helper.isDialogShowing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // The printer list holds the system printer's row; the add button follows it
            assertTrue(helper.container.getChildCount() > 0);
            ((android.view.ViewGroup) helper.container.getParent()).getChildAt(1).performClick();
            // The add button opens a progress dialog; the loop waits up to about 10 s for a newer
            // dialog to take its place, and by then the progress dialog must be closed.
            AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            for (int i = 0; i < 500 && ShadowAlertDialog.getLatestDialog() == progress; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(progress.isShowing());
            ShadowAlertDialog found = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
            // Only the one host that answered on 9100 is offered.
            assertArrayEquals(new CharSequence[]{"127.0.9.100"}, found.getItems());
            // Choosing it saves host:9100; the toast and the saved list are checked after the
            // server is closed.
            found.clickOnItem(0);
        }
        assertEquals("Added 127.0.9.100:9100", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("127.0.9.100:9100"), PrinterManager.loadSavedPrinters(app));
    }

    @Test
    public void addNetworkDialogRejectsBadAddressOrPortAndSavesAGoodOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.printerUi.showAddNetworkDialog(null);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        // The focused field's parent holds the address field and then the port field.
        android.view.ViewGroup form = (android.view.ViewGroup) ((EditText) dialog.getCurrentFocus()).getParent();
        fields.add((EditText) form.getChildAt(0));
        fields.add((EditText) form.getChildAt(1));
        // Each entry breaks one rule: octet 300 is above 255, port 0 is below 1, and 65536 is
        // above 65535.
        String[][] bad = {{"300.1.1.1", "9100"}, {"127.0.0.1", "0"}, {"127.0.0.1", "65536"}};
        for (String[] entry : bad) {
            fields.get(0).setText(entry[0]);
            fields.get(1).setText(entry[1]);
            // A rejected entry shows a toast and leaves the dialog open for another try.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("Invalid IP address or port", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        fields.get(0).setText("127.0.0.1");
        // 65535 is the highest port accepted.
        fields.get(1).setText("65535");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Added 127.0.0.1:65535", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("127.0.0.1:65535"), PrinterManager.loadSavedPrinters(app));
        // A printer added by hand gets an 80 mm width.
        assertEquals(80, PrinterManager.getWidthMm(app, "127.0.0.1:65535", "lan"));
    }

    @Test
    public void perPrinterMenuSetsWidthPrintsATestPageAndRemovesLanPrinters() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrinterSetupHelper helper = activity.printerUi;
        new PrinterOptionsClickListener(helper, new PrinterRef(210, "Android print", "system", "")).onClick(null);
        // The system printer's menu offers a single item.
        assertEquals(1, shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems().length);

        // Port 0 lets the server pick a free port, which printer.port() returns.
        try (LanPrinter printer = LanPrinter.start("127.0.0.1", 0)) {
            String name = PrinterManager.savePrinter(app, "127.0.0.1", printer.port(), 80);
            PrinterRef ref = PrinterManager.findPrinter(app, name);
            new PrinterOptionsClickListener(helper, ref).onClick(null);
            ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
            // A LAN printer's menu has four items, and item 0 sets the width to 58 mm.
            assertEquals(4, menu.getItems().length);
            menu.clickOnItem(0);
            assertEquals(58, PrinterManager.getWidthMm(app, name, "lan"));

            new PrinterOptionsClickListener(helper, PrinterManager.findPrinter(app, name)).onClick(null);
            // Item 2 prints a test page at the width just set.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
            for (int i = 0; i < 100 && !"Test page sent".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("Test page sent", ShadowToast.getTextOfLatestToast());
            // 58 mm paper: 384 dots, 48 bytes a row
            assertEquals(384, DbUtils.decodeIndexedBitmap(printer.received()).getWidth());

            new PrinterOptionsClickListener(helper, PrinterManager.findPrinter(app, name)).onClick(null);
            // Item 3 removes the saved printer.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
            assertEquals("Removed", ShadowToast.getTextOfLatestToast());
            assertTrue(PrinterManager.loadSavedPrinters(app).isEmpty());
        }
    }

    @Test
    public void printsImagesAndRawBytesToEachKindOfPrinter() throws Exception {
        // A black 600x90 image sent to an 80 mm LAN printer comes back 576 dots wide and 86 high:
        // 90 x 576 / 600 = 86.4, rounded down.
        Bitmap image = Bitmap.createBitmap(600, 90, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff000000);
        try (LanPrinter printer = LanPrinter.start("127.0.0.1", 0)) {
            String address = "127.0.0.1:" + printer.port();
            PrinterManager.printImage(app, new PrinterRef(80, address, "lan", address), image);
            Bitmap printed = DbUtils.decodeIndexedBitmap(printer.received());
            assertEquals(576, printed.getWidth());
            assertEquals(86, printed.getHeight());
            // The sampled pixel stays black after the conversion to indexed colour.
            assertEquals(0xff000000, printed.getPixel(10, 10));
        }

        BluetoothDevice device = pairBluetooth("00:11:22:33:44:55", "BT printer");
        // Cleared first so sendAndRead waits for the socket this send connects and reads what
        // reaches its sink.
        BtSocket.last = null;
        assertArrayEquals(raw, sendAndRead(new PrinterRef(58, "BT printer", "bt", device.getAddress()),
                () -> BtSocket.last == null ? null : BtSocket.last.getOutputStreamSink()));

        // Interface class 255 still shows up as a USB entry, and the first such entry is the one
        // printed to.
        attachUsbPrinter("/dev/bus/usb/001/004", 255);
        PrinterRef usbRef = PrinterManager.listPrinters(app).stream().filter(p -> p.type.equals("usb")).findFirst().get();
        UsbConnection.sent.reset();
        PrinterManager.sendData(app, usbRef, raw);
        assertArrayEquals(raw, UsbConnection.sent.toByteArray());

        // The built-in printer receives the image scaled to 384 dots for 58 mm paper, recorded in
        // NewUsbThermalPrinter.printed.
        PrinterManager.printImage(app, new PrinterRef(58, "Built-in printer", "builtin", ""), image);
        assertEquals(384, ((Bitmap) NewUsbThermalPrinter.printed.get(0)).getWidth());
    }

    @Test
    public void missingOrRefusingPrintersAnswerTheirErrors() throws Exception {
        // Port 1 is below the range that outgoing sockets take, so the connection can't meet
        // itself there and is refused.
        String address = "127.0.0.1:1";
        assertError("Could not connect to the printer (" + address + ")", new PrinterRef(80, address, "lan", address));
        // A USB reference with an empty address is reported as disconnected.
        assertError("USB printer disconnected", new PrinterRef(58, "USB x", "usb", ""));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertError("Bluetooth is off", new PrinterRef(58, "BT", "bt", "00:11:22:33:44:55"));
        // Without paper, the built-in printer's error names the missing paper.
        NewUsbThermalPrinter.paper = false;
        assertError("Built-in printer error: no paper", new PrinterRef(58, "Built-in printer", "builtin", ""));
    }

    // Fails if sendData returns normally; otherwise the BridgeException's message must match
    // exactly.
    private void assertError(String message, PrinterRef ref) {
        try {
            PrinterManager.sendData(app, ref, raw);
            fail("printed to " + ref);
        } catch (BridgeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void systemPrintSendsTheBitmapAsAMonochromeA4Job() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrintManager manager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // Robolectric's print manager holds the application and no print service: give it the activity and a spooler
        Field context = PrintManager.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(manager, activity);
        Field service = PrintManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        List<Object[]> jobs = new ArrayList<>();
        // The proxied spooler records the arguments of each print call: the title, the document
        // adapter and the attributes.
        service.set(manager, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{service.getType()}, (proxy, method, args) -> {
            if (method.getName().equals("print")) {
                jobs.add(args);
            }
            return null;
        }));
        // taskTitle becomes the job's title; the task is run directly on the test thread.
        activity.taskTitle = "Receipt";
        new PrintTask(activity, Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888), (byte) 0).run();
        assertEquals(1, jobs.size());
        assertEquals("Receipt", jobs.get(0)[0]);
        PrintAttributes attributes = (PrintAttributes) jobs.get(0)[2];
        // The job is requested as A4 in monochrome.
        assertEquals(PrintAttributes.MediaSize.ISO_A4, attributes.getMediaSize());
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, attributes.getColorMode());
        assertNotNull(jobs.get(0)[1]);
    }
}
