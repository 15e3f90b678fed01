/*
 * Robolectric tests that run the device SDK's wrappers for the printer, CAN bus, serial readers,
 * power control, power manager, GPIO and relay helper, barcode decoding, decode reader, image
 * decoder, NFC and card readers. Most tests run one assertion helper twice. The first run is
 * without the service package, using local drivers or the system services that
 * registerSystemServices puts on the context. The second run comes after installService adds the
 * package as a system app, so both routes must give the same results. Fresh wrappers are built
 * after each install or register call. Listener callbacks land in the shared received list.
 */
package com.common.apiutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.common.apiutil.can.CanUtil;
import com.common.apiutil.decode.Decode;
import com.common.apiutil.decode.DecodeReader;
import com.common.apiutil.decode.DecoderUtils;
import com.common.apiutil.idcard.T2OReader;
import com.common.apiutil.led.Led;
import com.common.apiutil.multireader.MultiReader;
import com.common.apiutil.nfc.CardTypeEnum;
import com.common.apiutil.nfc.NfcUtil;
import com.common.apiutil.nfc.SelectCardReturn;
import com.common.apiutil.nfc.exception.NotInitWalletException;
import com.common.apiutil.nfc.exception.WrongParamException;
import com.common.apiutil.pos.CommonUtil;
import com.common.apiutil.pos.RS232Reader;
import com.common.apiutil.pos.RS485Reader;
import com.common.apiutil.pos.RSTTLReader;
import com.common.apiutil.powercontrol.PowerControl;
import com.common.apiutil.powercontrol.PowerManager;
import com.common.apiutil.printer.NewUsbThermalPrinter;
import com.common.apiutil.printer.NoPaperException;
import com.common.apiutil.printer.OverHeatException;
import com.common.apiutil.printer.UsbThermalPrinter;
import com.common.entity.IdentityMsg;
import com.common.face.api.FaceUtil;
import com.common.sdk.can.CanServiceManager;
import com.common.sdk.power.PowerControlServiceManager;
import com.common.sdk.rsreader.RS232ServiceManager;
import com.common.sdk.rsreader.RS485ServiceManager;
import com.common.sdk.rsreader.RSTTLServiceManager;
import com.hd.decoder.Decoder_jni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceSdkTest {
    /**
     * The Robolectric application; the install and register helpers change its package manager and
     * base context, which wrappers built from it then see.
     */
    private Application app;
    /**
     * Collects what listeners report; the loop-back helpers clear it at their end, so the run on
     * the second route starts empty and the index-based checks stay right.
     */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These printer switches and the printed log are statics, so without resetting them a test
        // that left the paper out, the device detached or entries logged would change the next
        // test's outcome.
        NewUsbThermalPrinter.printed.clear();
        NewUsbThermalPrinter.attached = true;
        NewUsbThermalPrinter.paper = true;
        NewUsbThermalPrinter.overheated = false;
    }

    /** Installs the device's service package, as the device has it: with its system image. */
    private void installService() {
        // Used by every test that wants the package route; the negative test drops FLAG_SYSTEM to
        // show the package is then ignored.
        installService(ApplicationInfo.FLAG_SYSTEM);
    }

    /**
     * Builds the PackageInfo by hand and installs it through the shadow package manager; flags
     * goes onto its ApplicationInfo, so passing 0 installs the same package as an ordinary app.
     */
    private void installService(int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.common.service";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = flags;
        // Both paths sit under the test application's own directory from getDir, so the fake
        // install stays on paths this process can write.
        info.applicationInfo.dataDir = app.getDir("service", 0).getPath();
        info.applicationInfo.sourceDir = info.applicationInfo.dataDir + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Registers the device's system services, as its system image does. */
    private void registerSystemServices() {
        // The registrations go on the shadow of the base ContextImpl, so getSystemService with
        // these names on the application returns these managers for the rest of the test.
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService("CanService", new CanServiceManager());
        context.setSystemService("RS232Reader", new RS232ServiceManager());
        context.setSystemService("RS485Reader", new RS485ServiceManager());
        context.setSystemService("RSTTLReader", new RSTTLServiceManager());
        context.setSystemService("PowerControl", new PowerControlServiceManager());
    }

    /**
     * Drives one full job; the tests expect it to log the text, the Bitmap, then the walk distance
     * 12, one entry each for printString, printLogo and walkPaper, in call order.
     */
    private void printReceipt(UsbThermalPrinter printer, Bitmap logo) throws Exception {
        printer.start(0);
        printer.addString("TOTAL 12.50");
        printer.printString();
        printer.printLogo(logo, false);
        printer.walkPaper(12);
        printer.stop();
    }

    @Test
    public void printerPrintsTextAndBitmapThroughLocalDriver() throws Exception {
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        UsbThermalPrinter printer = new UsbThermalPrinter(app);
        printReceipt(printer, logo);
        // List equality compares element by element, so the log must hold the string, the very
        // Bitmap object passed to printLogo, and the Integer 12.
        assertEquals(Arrays.asList("TOTAL 12.50", logo, 12), NewUsbThermalPrinter.printed);
        // After stop the status check still answers, reporting OK with paper in and no overheat.
        assertEquals(UsbThermalPrinter.CODE_PRINTER_OK, printer.checkStatus());
    }

    @Test
    public void printerPrintsThroughServicePackage() throws Exception {
        installService();
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        UsbThermalPrinter printer = new UsbThermalPrinter(app);
        printReceipt(printer, logo);
        // addSringOneLine is used with its spelling as it stands; on this route it appends "one
        // line" after the receipt's three entries.
        printer.start(0);
        printer.addSringOneLine("one line");
        printer.printString();
        assertEquals(Arrays.asList("TOTAL 12.50", logo, 12, "one line"), NewUsbThermalPrinter.printed);
        // The gray setting round-trips on the package route.
        printer.setAutoAdjGray(true);
        assertTrue(printer.isAutoAdjGray());
    }

    @Test
    public void printerOnModelS104UsesLocalDriverEvenWithService() throws Exception {
        // The package is present, yet with the model set to S104 the printer takes the local
        // driver: the package-only call throws NoClassObjectsException, and fail() catches the
        // case where it does not.
        installService();
        ShadowBuild.setModel("S104");
        UsbThermalPrinter printer = new UsbThermalPrinter(app);
        printer.start(0);
        try {
            printer.addSringOneLine("service only");
            fail();
        } catch (NoClassObjectsException expected) {
        }
    }

    /**
     * Applies one fault at a time and restores it before the next, so each expected status and
     * exception has a single cause: no paper, overheating, a detached device, then an attached
     * device that was never started.
     */
    private void assertFailures(UsbThermalPrinter printer) throws Exception {
        printer.start(0);
        NewUsbThermalPrinter.paper = false;
        assertEquals(UsbThermalPrinter.CODE_PRINTER_NOPAPER, printer.checkStatus());
        try {
            printer.printString();
            fail();
        } catch (NoPaperException expected) {
        }
        NewUsbThermalPrinter.paper = true;
        NewUsbThermalPrinter.overheated = true;
        assertEquals(UsbThermalPrinter.CODE_PRINTER_OVER_HOT, printer.checkStatus());
        try {
            printer.printLogo(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), false);
            fail();
        } catch (Exception e) {
            // Catching Exception and checking the type turns a wrong exception type into an
            // assertion failure.
            assertTrue(e instanceof OverHeatException);
        }
        NewUsbThermalPrinter.overheated = false;
        printer.stop();
        // stop comes first, so the following start must open the device again and finds it
        // missing.
        NewUsbThermalPrinter.attached = false;
        try {
            printer.start(0);
            fail();
        } catch (DeviceNotFoundException expected) {
        }
        NewUsbThermalPrinter.attached = true;
        // The failed start left the printer unopened, so cutting paper reports it not open even
        // though the device is attached again.
        try {
            printer.paperCut();
            fail();
        } catch (DeviceNotOpenException expected) {
        }
        // None of the failing calls may add to the printed log.
        assertTrue(NewUsbThermalPrinter.printed.isEmpty());
    }

    @Test
    public void printerFailuresBecomeLibraryExceptionsOnBothPaths() throws Exception {
        // The same checks run on the local driver first, then on a new printer made after
        // installService.
        assertFailures(new UsbThermalPrinter(app));
        installService();
        assertFailures(new UsbThermalPrinter(app));
    }

    private void assertCanLoopsBack() {
        CanUtil can = new CanUtil(app);
        // The listener is set before opening and formats each frame as address, colon, data text,
        // so the one sent frame arrives as "123:x".
        can.canRecv((mode, format, addr, data) -> received.add(addr + ":" + new String(data)));
        // Sending before open returns -1 and delivers nothing, which the final check confirms by
        // expecting a single entry.
        assertEquals(-1, can.canSend(CanUtil.DATA_FRAME_TYPE, CanUtil.STANDARD_FRAME_FORMAT, "123", new byte[]{'x'}));
        assertEquals(0, can.open(250000));
        // After open returns 0, getStatus reports 1 until close.
        assertEquals(1, can.getStatus());
        assertEquals(1, can.canSend(CanUtil.DATA_FRAME_TYPE, CanUtil.STANDARD_FRAME_FORMAT, "123", new byte[]{'x'}));
        assertEquals(0, can.close());
        assertEquals(Arrays.asList("123:x"), received);
        received.clear();
    }

    @Test
    public void canSendsAndReceivesOnBothPaths() {
        // With no service registered or installed, open is expected to fail with -1.
        assertEquals(-1, new CanUtil(app).open(250000));
        registerSystemServices();
        assertCanLoopsBack();
        // The system services stay registered, so the second run has both them and the package
        // present.
        installService();
        assertCanLoopsBack();
    }

    private void assertSerialLoopsBack() {
        RS232Reader rs232 = new RS232Reader(app);
        RS485Reader rs485 = new RS485Reader(app);
        RSTTLReader ttl = new RSTTLReader(app);
        // All three readers feed the same list, so received holds their messages in arrival order.
        rs232.setRSReaderListener(received::add);
        rs485.setRSReaderListener(received::add);
        ttl.setRSReaderListener(received::add);
        assertEquals(0, rs232.rsOpen(1, 9600));
        assertEquals(0, rs485.rsOpen(2, 9600));
        // The RS485 reader is switched with setMode after opening and before sending.
        assertEquals(0, rs485.setMode(2, 1));
        assertEquals(0, ttl.rsOpen(3, 115200));
        // Each send returns the count of bytes given: 2, 1 and 1 here.
        assertEquals(2, rs232.rsSend(new byte[]{1, 2}));
        assertEquals(1, rs485.rsSend(new byte[]{3}));
        assertEquals(1, ttl.rsSend(new byte[]{4}));
        assertEquals(0, rs232.rsDestroy());
        // After rsDestroy the RS232 reader refuses with -1, and the byte 5 never reaches the list,
        // as the size of 3 confirms.
        assertEquals(-1, rs232.rsSend(new byte[]{5}));
        // Port number 1 maps to the device node /dev/ttyS1.
        assertEquals("/dev/ttyS1", rs232.getSerialPath(1));
        assertEquals(3, received.size());
        // Index 0 is the RS232 payload and index 2 the TTL one; the RS485 entry between them is
        // only counted.
        assertArrayEquals(new byte[]{1, 2}, (byte[]) received.get(0));
        assertArrayEquals(new byte[]{4}, (byte[]) received.get(2));
        received.clear();
    }

    @Test
    public void serialPortsOpenSendReceiveAndCloseOnBothPaths() {
        // Without system services or package, opening a port gives -1.
        assertEquals(-1, new RS232Reader(app).rsOpen(1, 9600));
        registerSystemServices();
        assertSerialLoopsBack();
        installService();
        assertSerialLoopsBack();
    }

    @Test
    public void powerControlSwitchesOnBothPaths() {
        // With nothing registered the call returns 61447 rather than 0; the test checks only that
        // value.
        assertEquals(61447, new PowerControl(app).printerPower(1));
        registerSystemServices();
        PowerControl system = new PowerControl(app);
        assertEquals(0, system.printerPower(1));
        assertEquals(0, system.nfcPower(1));
        assertEquals(0, system.usbPower(2, 1));
        installService();
        PowerControl service = new PowerControl(app);
        assertEquals(0, service.nfcPower(1));
        assertEquals(0, service.miscPower("fan", 0));
        assertEquals(0, service.getDialSwitchStatus());
    }

    @Test
    public void powerManagerDrivesPinsAndUpdatesThroughService() throws Exception {
        // No system services are registered here, so PowerManager returns 61447 until the package
        // is installed.
        assertEquals(61447, new PowerManager(app).open());
        installService();
        PowerManager power = new PowerManager(app);
        assertEquals(0, power.open());
        assertEquals(0, power.setPinLevel(new PowerManager.Peripheral[]{PowerManager.Peripheral.USB1}, new int[]{1}));
        // MONEYBOX_IN reads 0 before it is set; USB1 accepts a level but reading it back gives
        // 61447, while MONEYBOX_IN reads back the 1 written to it.
        assertEquals(0, power.getPinLevel(PowerManager.Peripheral.MONEYBOX_IN));
        assertEquals(61447, power.getPinLevel(PowerManager.Peripheral.USB1));
        assertEquals(0, power.setPinLevel(new PowerManager.Peripheral[]{PowerManager.Peripheral.MONEYBOX_IN}, new int[]{1}));
        assertEquals(1, power.getPinLevel(PowerManager.Peripheral.MONEYBOX_IN));
        // serialCommand hands back the bytes it was given.
        assertArrayEquals(new byte[]{7}, power.serialCommand(1, new byte[]{7}));
        File firmware = new File(app.getFilesDir(), "board.bin");
        // createNewFile must return true, so the file is new and empty when passed to
        // moduleUpdate.
        assertTrue(firmware.createNewFile());
        power.moduleUpdate(firmware.getPath(), received::add);
        power.moduleUpdate(firmware.getPath() + ".missing", received::add);
        // The check runs right after both calls, so it relies on each update result being reported
        // before its call returns: true for the existing file, false for the missing one.
        assertEquals(Arrays.asList(true, false), received);
    }

    @Test
    public void serviceCodeLoadsOnlyFromThePackageOfTheSystemImage() {
        // Flags 0 install the same package without FLAG_SYSTEM; the wrappers then act as with no
        // package, PowerManager failing with 61447 and NFC selecting no card.
        installService(0);
        assertEquals(61447, new PowerManager(app).open());
        NfcUtil nfc = new NfcUtil(app);
        nfc.initSerial();
        assertNull(nfc.selectCard());
    }

    @Test
    public void commonUtilDrivesLocalDriversOrService() {
        CommonUtil local = new CommonUtil(app);
        local.setInputListener(received::add);
        // On the local route wiegandSend returns 2 for two bytes; the relay setting is recorded in
        // FaceUtil.relays under relay 3, and the LED call stores the colour and the value 1 in
        // Led.lights under light 2.
        assertEquals(2, local.wiegandSend(26, new byte[]{1, 2}));
        assertEquals(0, local.setRelayPower(3, 1));
        assertEquals(Integer.valueOf(1), FaceUtil.relays.get(3));
        assertEquals(0, local.setColorLed(0xFF0000, 1, 2));
        assertArrayEquals(new int[]{0xFF0000, 1}, Led.lights.get(2));
        // The local route reports GPIO 1 as -1 and 20000007 and cannot set a level, returning
        // 61447.
        assertArrayEquals(new int[]{-1, 20000007}, local.getGPIOStatus(1));
        assertEquals(61447, local.setGPIOLevel(1, 1));
        installService();
        CommonUtil service = new CommonUtil(app);
        service.setInputListener(received::add);
        // The package route returns 1 for a one-byte wiegand send and reads GPIO 4 back as 0 and
        // the level 1 just set.
        assertEquals(1, service.wiegandSend(26, new byte[]{3}));
        assertEquals(0, service.setGPIOLevel(4, 1));
        assertArrayEquals(new int[]{0, 1}, service.getGPIOStatus(4));
        // Both input listeners write to received, giving two entries in total; the later one is
        // the package route's payload.
        assertEquals(2, received.size());
        assertArrayEquals(new byte[]{3}, (byte[]) received.get(1));
    }

    @Test
    public void decodeReadsScannedCodesThroughService() throws Exception {
        installService();
        // The constructor is called only for its effect before the static open and read.
        new Decode(app);
        Decode.open();
        // A code is queued on the scanned list of the other Decode class, and a read with a wait
        // of 100 returns it.
        com.telpo.tps550.api.decode.Decode.scanned.add("4006381333931");
        assertEquals("4006381333931", Decode.read(100));
        try {
            // A second read, with the smaller argument and nothing queued since, is expected to
            // throw.
            Decode.read(10);
            fail();
        } catch (Exception expected) {
        }
        Decode.close();
    }

    private void assertDecodeReaderLoopsBack() {
        DecodeReader reader = new DecodeReader(app);
        reader.setDecodeReaderListener(received::add);
        // Before open cmdSend returns -1 and reports nothing, so the one callback counted later
        // comes from the send after open.
        assertEquals(-1, reader.cmdSend(new byte[]{9}));
        assertEquals(0, reader.open(9600));
        assertEquals(1, reader.cmdSend(new byte[]{9}));
        assertEquals(0, reader.close());
        assertEquals(1, received.size());
        received.clear();
    }

    @Test
    public void decodeReaderSendsCommandsOnBothPaths() {
        // The first run has neither the package nor registered system services.
        assertDecodeReaderLoopsBack();
        installService();
        assertDecodeReaderLoopsBack();
    }

    @Test
    public void imageDecoderStaysUnlicensed() throws Exception {
        // mClazzContext is a static, so clearing it keeps a value left by an earlier test out of
        // this one.
        ReflectionHelpers.setStaticField(DecoderUtils.class, "mClazzContext", null);
        // Without the package, open returns -1.
        assertEquals(-1, new DecoderUtils(app).open(app.getFilesDir().getPath()));
        installService();
        DecoderUtils decoder = DecoderUtils.getInstance(app);
        // With the package, every call checked, decode's result included, returns NOT_LICENSED;
        // these license arguments do not produce a license.
        assertEquals(Decoder_jni.NOT_LICENSED, decoder.generateLicense("id", "key", 1, "qr", "api"));
        assertEquals(Decoder_jni.NOT_LICENSED, decoder.open(app.getFilesDir().getPath()));
        assertEquals(Decoder_jni.NOT_LICENSED, decoder.decode(new byte[16], 4, 4).getRetVal());
        assertEquals(Decoder_jni.NOT_LICENSED, decoder.getFeature("1"));
    }

    @Test
    public void nfcSelectsCardAndKeepsBlocksAndWallet() throws Exception {
        installService();
        NfcUtil nfc = new NfcUtil(app);
        // initSerial is called before any card selection.
        nfc.initSerial();
        SelectCardReturn card = nfc.selectCard();
        assertEquals(CardTypeEnum.M1, card.getCardType());
        // The callback form reports the card type and number, which toHexString turns into
        // "5A3C9107".
        nfc.selectCard((type, num) -> received.add(type + " " + nfc.toHexString(num)));
        assertEquals(Arrays.asList("M1 5A3C9107"), received);
        // Before a successful authentication, authenticating with this key fails and reading block
        // 4 returns null.
        assertFalse(nfc.M1_AUTHENTICATE(1, 0, new byte[6]));
        assertNull(nfc.M1_READ_BLOCK(4));
        // toBytes parses hex text; after this authentication, block 4 takes the 16 written bytes
        // and reads them back equal.
        assertTrue(nfc.M1_AUTHENTICATE(1, 0, nfc.toBytes("FFFFFFFFFFFF")));
        byte[] block = nfc.toBytes("00112233445566778899AABBCCDDEEFF");
        assertTrue(nfc.M1_WRITE_BLOCK(4, block));
        assertArrayEquals(block, nfc.M1_READ_BLOCK(4));
        try {
            // Before M1_INIT_WALLET is called, reading a wallet throws NotInitWalletException.
            nfc.M1_READ_WALLET(4);
            fail();
        } catch (NotInitWalletException expected) {
        }
        assertTrue(nfc.M1_INIT_WALLET(1, 0));
        assertTrue(nfc.M1_WRITE_WALLET(5, 1, 100));
        assertTrue(nfc.M1_TRANSFER(5));
        assertTrue(nfc.M1_WRITE_WALLET(5, 2, 30));
        assertTrue(nfc.M1_TRANSFER(5));
        // The expected 70 is 100 from the first write and transfer less 30 from the second, so the
        // test treats mode 1 on block 5 as an increase and mode 2 as a decrease from 0.
        assertEquals(Long.valueOf(70), nfc.M1_READ_WALLET(5));
        try {
            // A sector of 16 is rejected with WrongParamException.
            nfc.M1_AUTHENTICATE(16, 0, new byte[6]);
            fail();
        } catch (WrongParamException expected) {
        }
    }

    private void assertIdCardRead(T2OReader reader) {
        // Before openReader, checking for an ID card returns null.
        assertNull(reader.checkIDCard());
        assertTrue(reader.openReader(app));
        IdentityMsg msg = reader.checkIDCard();
        assertEquals("SAMPLE HOLDER", msg.getName());
        // getIDImage takes the message and decodeIDImage turns it into a bitmap 4 pixels wide.
        assertEquals(4, reader.decodeIDImage(reader.getIDImage(msg)).getWidth());
        assertEquals("5A3C9107", reader.readUIDTypeA());
        // Writing fails until passwordCheckTypeA succeeds; after that the written text reads back.
        assertFalse(reader.writeDataTypeA("locked"));
        assertTrue(reader.passwordCheckTypeA("", "FFFFFFFFFFFF", 0));
        assertTrue(reader.writeDataTypeA("stored"));
        assertEquals("stored", reader.readDataTYPEA());
        reader.closeReader();
        // After closeReader the UID read returns null.
        assertNull(reader.readUIDTypeA());
    }

    @Test
    public void t2oReaderReadsCardsOnBothPaths() {
        // First on the local route, then on a new reader built after the install.
        assertIdCardRead(new T2OReader(app));
        installService();
        assertIdCardRead(new T2OReader(app));
    }

    private void assertMultiReaderReads(MultiReader reader) {
        assertTrue(reader.openReader(app));
        assertNotNull(reader.readUIDType(true));
        assertEquals("SAMPLE HOLDER", reader.checkIDCard(false).getName());
        // The password check takes the UID the reader reported; the wallet command text written is
        // read back unchanged.
        assertTrue(reader.passwordCheckType(0, "FFFFFFFFFFFF", "5A3C9107"));
        assertTrue(reader.writeWalletCommand("+10"));
        assertEquals("+10", reader.readWalletCommand());
        reader.closeReader();
    }

    @Test
    public void multiReaderReadsCardsOnBothPaths() {
        assertMultiReaderReads(new MultiReader(app));
        installService();
        MultiReader service = new MultiReader(app);
        assertMultiReaderReads(service);
        // moduleUpdate is checked only on the package route, and its result reaches received as
        // true.
        service.moduleUpdate(received::add);
        assertEquals(Arrays.asList(true), received);
    }
}
