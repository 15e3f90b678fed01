/*
 * Finds printers on several transports: a built-in thermal unit, saved network addresses, paired
 * Bluetooth devices, attached USB devices and the platform print framework. It resolves a display
 * name to a PrinterRef and delivers print jobs to it. Images become ESC/POS raster commands in
 * printImage, and all byte streams go through sendData, which picks a Bluetooth RFCOMM socket, a
 * TCP socket, a USB bulk endpoint or the built-in printer by the ref's type. Saved LAN addresses
 * and per-printer paper widths live in the "printers" shared preferences, and the built-in probe
 * result is kept in a shared static flag. findPrinter rebuilds the full list on every lookup
 * unless the name is itself an address.
 */
package unnamed;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.common.apiutil.printer.UsbThermalPrinter;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.PrintStationService;
import ir.obrario.panel.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PrinterManager {

	public static final RegexWrapper ipPattern = new RegexWrapper("^(\\d{1,3}(?:\\.\\d{1,3}){3}):(\\d{1,5})$");

	public static final RegexWrapper devicePattern = new RegexWrapper("^(?:(?:25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|1?\\d?\\d)$");

	/**
	 * Service callers get a BridgeException for an unknown name and also for the "system" type,
	 * because that path only runs through printBitmapOnActivity on the UI thread.
	 */
	public static PrinterRef findPrinterOrThrow(PrintStationService service, String printerName) {
		try {
			PrinterRef printerRef = findPrinter(service, printerName);
			if (printerRef == null)
				throw new BridgeException(Objects.requireNonNull(service.getString(R.string.err_not_found, printerName)));
			if (printerRef.type.equals("system"))
				throw new BridgeException(Objects.requireNonNull(service.getString(R.string.err_system_bg)));
			return printerRef;
		} catch (Throwable e) {
			// The original throwable is rethrown unchanged, not wrapped, so callers see the
			// BridgeException itself.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Builds the list in a fixed order: built-in, saved LAN, bonded Bluetooth, USB, and finally
	 * the "Android print" entry, which is always appended, so the result is never empty.
	 */
	public static ArrayList<PrinterRef> listPrinters(Context context) {
		ArrayList<PrinterRef> result = new ArrayList<>();
		// Probe for a built-in thermal printer once and cache the outcome
		boolean builtinOk;
		// A null flag means no probe has run yet; after one listPrinters call the stored answer is
		// reused.
		Boolean cached = PanelUtils.cachedFlag;
		if (cached != null) {
			builtinOk = cached;
		} else {
			// Build fields are joined with spaces and lowercased with Locale.ROOT, so matching
			// does not depend on the device's language settings.
			String fingerprint = CollectionUtilsKt.joinToString(ObjectLists.asList(new String[]{Build.MANUFACTURER, Build.BRAND,
					Build.MODEL, Build.DEVICE, Build.PRODUCT, Build.DISPLAY, Build.HARDWARE}), " ", null, null, null, 62)
					.toLowerCase(Locale.ROOT);
			// Only devices whose fingerprint hits one of these markers are probed; any other
			// device is recorded as having no built-in printer without touching hardware.
			if (StringUtils.indexOf(0, fingerprint, "telpo", false) < 0
					&& StringUtils.indexOf(0, fingerprint, "tpos", false) < 0
					&& StringUtils.indexOf(0, fingerprint, "", false) < 0
					&& StringUtils.indexOf(0, fingerprint, "", false) < 0
					&& !Pattern.compile("").matcher(fingerprint).find()) {
				PanelUtils.cachedFlag = Boolean.FALSE;
				builtinOk = false;
			} else {
				// The probe holds printerLock so it cannot overlap other code that uses the same
				// lock.
				synchronized (PanelUtils.printerLock) {
					try {
						UsbThermalPrinter printer = new UsbThermalPrinter(context.getApplicationContext());
						try {
							// If start or checkStatus fails, stop is attempted and the first error
							// rethrown, so the outer catch records false.
							printer.start(0);
							printer.checkStatus();
						} catch (Throwable e) {
							try {
								printer.stop();
							} catch (Throwable ignored) {
							}
							throw e;
						}
						// A failing stop after a good status is ignored, so the printer still
						// counts as present.
						try {
							printer.stop();
						} catch (Throwable ignored) {
						}
						builtinOk = true;
					} catch (Throwable e) {
						Log.w("FsBuiltin", "no builtin printer: " + e.getClass().getSimpleName() + " " + e.getMessage());
						builtinOk = false;
					}
				}
				PanelUtils.cachedFlag = builtinOk;
			}
		}
		if (builtinOk) {
			// Widths for the built-in unit are stored under the fixed key "w:Built-in printer".
			int width = getWidthMm(context, "Built-in printer", "builtin");
			result.add(new PrinterRef(width, "Built-in printer", "builtin", ""));
		}
		ArrayList<String> printers = loadSavedPrinters(context);
		for (String ref : printers) {
			MatcherResults m;
			Matcher matcher = ipPattern.nativePattern.matcher(ref);

			if (matcher.find(0)) {
				m = new MatcherResults(matcher, ref);
			} else {
				m = null;
			}

			if (m == null) continue;
			String address = m.getMatches().get(1) + ":" + m.getMatches().get(2);
			int width = getWidthMm(context, ref, "lan");
			result.add(new PrinterRef(width, ref, "lan", address));
		}

		// Holds the Bluetooth display names already used, so repeated names can be told apart.
		HashSet<String> names = new HashSet<>();
		// Stays empty when the connect permission is missing, the adapter is absent or off, or
		// listing fails.
		List bondedPrinters = EmptyLists.INSTANCE;
		if (BluetoothPrinterConfig.hasBluetoothConnectPermission(context)) {
			BluetoothAdapter adapter;
			try {
				Object btm = context.getSystemService(Context.BLUETOOTH_SERVICE);
				// The instanceof check yields null rather than a ClassCastException, and any
				// exception counts as no adapter.
				BluetoothManager manager = btm instanceof BluetoothManager ? (BluetoothManager) btm : null;
				adapter = manager != null ? manager.getAdapter() : null;
			} catch (Exception e) {
				adapter = null;
			}
			try {
				if (adapter != null && adapter.isEnabled()) {
					Iterable bonded = adapter.getBondedDevices();
					Iterable candidates = bonded == null ? EmptyIterable.INSTANCE : bonded;
					ArrayList<BluetoothDevice> filtered = new ArrayList<>();
					for (Object candidate : candidates) {
						BluetoothDevice device = (BluetoothDevice) candidate;
						String name = device.getName();
						if (name == null) {
							name = "";
						}
						// A device counts as a printer by its name or, failing that, by its device class
						boolean isPrinter;
						// The name pattern is tried first; otherwise the major device class
						// decides, and a missing class counts as UNCATEGORIZED.
						if (BluetoothPrinterConfig.printerNamePattern.nativePattern.matcher(name).find()) {
							isPrinter = true;
						} else {
							BluetoothClass bluetoothClass = device.getBluetoothClass();
							int majorClass = bluetoothClass != null ? bluetoothClass.getMajorDeviceClass()
									: BluetoothClass.Device.Major.UNCATEGORIZED;
							isPrinter = !DbUtils.setOf(new Integer[]{}).contains(majorClass);
						}
						if (isPrinter) {
							filtered.add(device);
						}
					}
					// Sorting comes before naming, so the comparator decides which of two
					// same-named devices keeps the bare name.
					bondedPrinters = CollectionUtilsKt.sortedWith(filtered, new PrinterComparator((byte) 0));
				}
			} catch (Exception e) {
				Log.w("", "bonded: " + e.getMessage());
			}
		}
		for (BluetoothDevice d : (List<BluetoothDevice>) bondedPrinters) {
			String base;
			// Uses the trimmed Bluetooth name, falling back to the MAC address when the name is
			// blank or reading it throws.
			try {
				String rawName = d.getName();
				String s = rawName != null ? StringUtils.trim(rawName).toString() : null;
				String safeName = (s == null || s.length() == 0) ? null : s;
				base = safeName != null ? safeName : d.getAddress();
			} catch (Exception unused) {
				base = d.getAddress();
			}
			String deviceName = "" + base;
			// A repeated name gets the last five characters of the MAC appended: a second "MTP-II"
			// at 00:11:22:33:3F:A1 becomes "MTP-II 3F:A1".
			if (!names.add(deviceName)) {
				String addressFragment = StringUtils.takeLast(5, d.getAddress());
				deviceName = new StringBuilder(deviceName).append(" ").append(addressFragment).toString();
			}
			// The MAC address is what sendData later passes to getRemoteDevice.
			String address = d.getAddress();
			int width = getWidthMm(context, deviceName, "bt");
			result.add(new PrinterRef(width, deviceName, "bt", address));
		}
		List<UsbDevice> devices = PanelUtils.listPrinterDevices(context);
		for (UsbDevice dev : devices) {
			String base;
			try {
				String rawProduct = dev.getProductName();
				String trimmed = rawProduct != null ? StringUtils.trim(rawProduct).toString() : null;
				base = (trimmed == null || trimmed.length() == 0) ? null : trimmed;
			} catch (Exception unused) {
				base = null;
			}
			// Blank or unreadable product names fall back to "Printer".
			String product = base != null ? base : "Printer";

			// Vendor and product ids as four-digit hex: 0x0483 and 0x5743 give "0483:5743" and the
			// name "USB Printer 0483:5743". Two printers of the same model share this key, and
			// sendData uses the first one listed.
			String suffix = String.format(Locale.US, "%04x:%04x", dev.getVendorId(), dev.getProductId());
			String deviceName = "USB " + product + " " + suffix;
			String address = String.format(Locale.US, "%04x:%04x", dev.getVendorId(), dev.getProductId());
			int width = getWidthMm(context, deviceName, "usb");
			result.add(new PrinterRef(width, deviceName, "usb", address));
		}

		result.add(new PrinterRef(210, "Android print", "system", ""));
		return result;
	}

	/**
	 * For the system type, PrintTask is posted to the UI thread and the method returns at once,
	 * without waiting for the job. Other types are rendered and sent on the caller's thread.
	 */
	public static void printBitmapOnActivity(MainActivity activity, String printerName, Bitmap bitmap) throws BridgeException {
		PrinterRef printerRef = findPrinter(activity, printerName);
		if (printerRef == null)
			throw new BridgeException(Objects.requireNonNull(activity.getString(R.string.err_not_found, printerName)));
		if (printerRef.type.equals("system")) {
			activity.runOnUiThread(new PrintTask(activity, bitmap, (byte) 0));
			return;
		}
		printImage(activity, printerRef, bitmap);
	}

	/**
	 * Empty data is rejected before the lookup, so no printer is searched for a job that has
	 * nothing to send.
	 */
	public static void printRaw(PrintStationService service, String printerName, byte[] data) throws BridgeException, InterruptedException {
		try {
			if (data.length == 0)
				throw new BridgeException(Objects.requireNonNull(service.getString(R.string.err_bad_data)));
			PrinterRef ref = findPrinterOrThrow(service, printerName);
			sendData(service, ref, data);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * The built-in printer receives the bitmap directly; every other type receives ESC/POS raster
	 * bytes through sendData.
	 */
	public static void printImage(Context context, PrinterRef ref, Bitmap bitmap) {
		try {
			byte[] data;
			if (ref.type.equals("builtin")) {
				PanelUtils.printBitmap(context, bitmap);
				return;
			}
			// Paper of 58 mm or less gets a 384-pixel line, wider paper 576 pixels.
			int widthPx = ref.widthMm <= 58 ? 384 : 576;
			// Images are only scaled down, keeping their aspect ratio: 800×1200 on 80 mm paper
			// gives w=576 and h=1200*576/800=864. The long multiply keeps tall images from
			// overflowing int.
			int w = Math.min(bitmap.getWidth(), widthPx);
			if (w < 1) w = 1;
			int h = (int) ((long) bitmap.getHeight() * w / bitmap.getWidth());
			if (h < 1) h = 1;
			// The copy is painted white first, so transparent areas print as blank paper.
			Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			canvas.drawColor(Color.WHITE);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), paint);

			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// ESC @ resets the printer; each band below is a GS v 0 raster block
			buf.write(new byte[]{0x1b, 0x40});
			int width = out.getWidth();
			int height = out.getHeight();
			// Rounds up to whole bytes: 576 gives 72, and 383 or 384 both give 48.
			int bytesPerRow = (width + 7) / 8;
			ByteArrayOutputStream raster = new ByteArrayOutputStream();
			int[] row = new int[width];
			// Rasterize in bands of up to 256 rows, one bit per pixel
			for (int y = 0; y < height; y += Math.min(256, height - y)) {
				int rows = Math.min(256, height - y);
				// GS v 0 header with mode 0, then width in bytes and rows, each as low byte then
				// high byte.
				raster.write(new byte[]{0x1d, 0x76, 0x30, 0, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) rows, (byte) (rows >> 8)});
				byte[] rowData = new byte[bytesPerRow * rows];
				for (int r = 0; r < rows; r++) {
					out.getPixels(row, 0, width, 0, y + r, width, 1);
					for (int x = 0; x < width; x++) {
						int p = row[x];
						int a = p >>> 24 & 255;
						// Luminance blended over white by alpha; dark pixels are printed
						int lum = (((p >> 16 & 0xff) * 299) + ((p >> 8 & 0xff) * 587) + ((p & 255) * 114)) / 1000;
						// Blends over white by alpha: a=0 gives 255 and a=255 keeps lum.
						// Half-transparent black (a=128) gives 255*127/255=127, which is below 160
						// and so prints.
						lum = (lum * a + 255 * (255 - a)) / 255;
						// The most significant bit is the leftmost pixel: x=10 sets byte 1 with
						// mask 128>>>2 = 0x20.
						if (lum < 160)
							rowData[r * bytesPerRow + (x >> 3)] |= 128 >>> (x & 7);
					}
				}
				raster.write(rowData);
			}
			buf.write(raster.toByteArray());
			// ESC d 4 feeds the paper out, GS V 1 cuts it
			buf.write(new byte[]{0x1b, 0x64, 4});
			buf.write(new byte[]{0x1d, 0x56, 1});
			// out is always a new bitmap, so it is recycled; the caller's bitmap is left alone.
			if (out != bitmap) out.recycle();
			data = buf.toByteArray();

			sendData(context, ref, data);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Dispatches on ref.type and blocks until the bytes are delivered or a BridgeException is
	 * thrown; a type matching none of the branches returns without sending.
	 */
	public static void sendData(Context context, PrinterRef ref, byte[] data) throws BridgeException {
		byte[] bData = data;
		String type = ref.type;
		String address = ref.address;
		// Type names are matched by hash first, then by value
		int typeHash = type.hashCode();
		if (typeHash == 3154 && type.equals("bt")) {
			// Permission is checked before the adapter is touched; a null adapter and a disabled
			// adapter both report err_bt_off.
			if (!BluetoothPrinterConfig.hasBluetoothConnectPermission(context)) {
				throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_bt_perm)));
			}
			BluetoothAdapter bt;
			{
				BluetoothAdapter ad;
				try {
					Object btm = context.getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothManager manager = btm instanceof BluetoothManager ? (BluetoothManager) btm : null;
					ad = manager != null ? manager.getAdapter() : null;
				} catch (Exception e) {
					ad = null;
				}
				bt = ad;
			}
			if (bt == null) throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_bt_off)));
			if (!bt.isEnabled()) {
				throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_bt_off)));
			}
			BluetoothDevice device;
			try {
				// A malformed address makes getRemoteDevice throw, which is reported as
				// err_connect.
				device = bt.getRemoteDevice(address);
			} catch (Exception e) {
				throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_connect)));
			}
			// Try each socket variant in turn until one connects
			ClickAction[] sockFns = new ClickAction[]{new RfcommSocketFactory(device, (byte) 0), new RfcommSocketFactory(device, (byte) 1), new RfcommSocketFactory(device, (byte) 2)};
			Throwable err = null;
			BluetoothSocket sock = null;
			for (ClickAction f : sockFns) {
				BluetoothSocket s = null;
				try {
					s = (BluetoothSocket) f.run();
					s.connect();
					sock = s;
					break;
				} catch (Exception e) {
					err = e;
					Log.w("", "connect " + address + ": " + err.getMessage());
					DbUtils.closeQuietly(s, e);
				}
			}
			if (sock == null) {
				// Only the last failure's message is appended to the error.
				String msg = context.getString(R.string.err_connect) + (err != null && err.getMessage() != null ? " (" + err.getMessage() + ")" : "");
				throw new BridgeException(msg);
			}
			try {
				OutputStream out = sock.getOutputStream();
				int pos = 0;
				// Writes in chunks of at most 4096 bytes.
				while (pos < bData.length) {
					int len = Math.min(4096, bData.length - pos);
					out.write(bData, pos, len);
					pos += len;
				}
				out.flush();
				// Give the printer time to drain its buffer before closing
				Thread.sleep(Math.min(5000, 400 + (bData.length / 25)));
			} catch (Exception e) {
				throw new BridgeException(context.getString(R.string.err_connect) + " (" + e.getMessage() + ")");
			} finally {
				try {
					// The socket is closed on success and on failure.
					sock.close();
				} catch (Exception ignored) {
				}
			}
			return;
		} else if (typeHash == 106905 && type.equals("lan")) {
			String host = StringUtils.substringBefore(address, ':');
			Integer parsedPort = NumberParser.parseInt(StringUtils.substringAfter(address, ':'));
			// A port that does not parse falls back to 9100.
			int port = parsedPort != null ? parsedPort : 9100;
			try {
				Socket s = PanelUtils.createWifiSocket(context);
				try {
					// Connect times out after 5 s, reads after 10 s; an interrupt during the 300
					// ms pause before closing is swallowed.
					s.connect(new InetSocketAddress(host, port), 5000);
					s.setSoTimeout(10000);
					OutputStream out = s.getOutputStream();
					out.write(bData);
					out.flush();
					try {
						Thread.sleep(300L);
					} catch (InterruptedException ignored) {
					}
				} catch (Throwable th) {
					// The socket is closed, then the error rethrown; the outer catch logs it and
					// reports err_connect with host:port.
					DbUtils.closeQuietly(s, th);
					throw th;
				}
				s.close();
				return;
			} catch (Exception e) {
				Log.e("FsNet", "send " + host + ":" + port + " " + e.getMessage());
				throw new BridgeException(context.getString(R.string.err_connect) + " (" + host + ":" + port + ")");
			}
		} else if (typeHash == 116100 && type.equals("usb")) {
			Object usbService = context.getSystemService(Context.USB_SERVICE);
			UsbManager manager = usbService instanceof UsbManager ? (UsbManager) usbService : null;
			if (manager == null)
				throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_usb_gone)));
			// The device is looked up again by its vendor:product key on every send, because
			// PrinterRef holds only that key.
			List<UsbDevice> devices = PanelUtils.listPrinterDevices(context);
			UsbDevice selected = null;
			for (UsbDevice d : devices) {
				String actualKey = String.format(Locale.US, "%04x:%04x", d.getVendorId(), d.getProductId());
				if (actualKey.equalsIgnoreCase(address)) {
					selected = d;
					break;
				}
			}
			UsbDevice dev = selected;
			if (dev == null)
				throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_usb_gone)));
			if (!manager.hasPermission(dev)) {
				// Android 12 and later require a mutability flag on a PendingIntent; earlier
				// versions get no flag.
				int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
				PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0,
						new Intent("ir.obrario.panel.USB_PERMISSION").setPackage(context.getPackageName()), flags);
				boolean requested;
				try {
					manager.requestPermission(dev, permissionIntent);
					requested = true;
				} catch (Exception e) {
					Log.w("FsUsb", "perm: " + e.getMessage());
					requested = false;
				}
				// Wait up to 30 seconds for the user to grant access
				boolean granted = false;
				if (requested) {
					long deadline = System.currentTimeMillis() + 30000L;
					while (System.currentTimeMillis() < deadline) {
						try {
							Thread.sleep(300L);
						} catch (InterruptedException e) {
							break;
						}
						if (manager.hasPermission(dev)) {
							granted = true;
							break;
						}
					}
				}
				if (!granted)
					throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_usb_perm)));
			}
			// No usable printer endpoint is reported the same way as a missing device.
			KeyValue<UsbInterface, UsbEndpoint> ep = PanelUtils.findPrinterEndpoint(dev);
			if (ep == null)
				throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_usb_gone)));
			UsbInterface intf = ep.key;
			UsbEndpoint ept = ep.value;
			UsbDeviceConnection conn = manager.openDevice(dev);
			if (conn == null) throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_connect)));
			try {
				// Passing true forces the claim even if another driver holds the interface.
				if (!conn.claimInterface(intf, true))
					throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_connect)));
				int off = 0;
				while (off < bData.length) {
					// Sends in chunks of at most 16 KB, passing the whole array without a copy
					// when it fits in one. The offset moves by the bytes actually sent, so a short
					// transfer resends the rest, and a result of zero or less aborts.
					int len = Math.min(16384, bData.length - off);
					byte[] chunk;
					if (off == 0 && len == bData.length) {
						chunk = bData;
					} else {
						int end = off + len;
						ReportHelpers.checkRange(end, bData.length);
						chunk = Arrays.copyOfRange(bData, off, end);
					}
					int sent = conn.bulkTransfer(ept, chunk, len, 10000);
					if (sent <= 0)
						throw new BridgeException(Objects.requireNonNull(context.getString(R.string.err_connect)));
					off += sent;
				}
				try {
					conn.releaseInterface(intf);
				} catch (Exception ignored) {
				}
			} finally {
				// The connection is always closed; releasing the interface is only attempted.
				conn.close();
			}
			return;
		} else if (typeHash == 230960163 && type.equals("builtin")) {
			// Data that decodes to a bitmap is printed as an image and recycled afterwards;
			// anything else goes to the built-in printer as raw bytes.
			Bitmap bmp = DbUtils.decodeIndexedBitmap(bData);
			if (bmp != null) {
				try {
					PanelUtils.printBitmap(context, bmp);
				} finally {
					bmp.recycle();
				}
			} else {
				PanelUtils.printWithBuiltinPrinter(context, new ActionDispatcher(bData, (byte) 2));
			}
			return;
		}
	}

	/**
	 * The name is trimmed and matched exactly. Any address-style name gives a LAN ref even if it
	 * was never saved, and a name containing "Android print" gives the system ref. Other names
	 * rebuild the full list, which may probe hardware.
	 */
	public static PrinterRef findPrinter(Context context, String name) {
		String key = StringUtils.trim(name).toString();
		MatcherResults results;
		Matcher matcher = ipPattern.nativePattern.matcher(key);
		if (matcher.find(0))
			results = new MatcherResults(matcher, key);
		else results = null;

		if (results != null) {
			String address = results.getMatches().get(1) + ":" + results.getMatches().get(2);
			int width = getWidthMm(context, key, "lan");
			return new PrinterRef(width, key, "lan", address);
		}
		if (Checks.contains(key, "Android print")) return new PrinterRef(210, "Android print", "system", "");
		for (PrinterRef p : listPrinters(context)) {
			if (p.name.equals(key)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Reads a JSON array string under "lan"; malformed JSON yields an empty list, and entries that
	 * fail ipPattern are dropped.
	 */
	public static ArrayList<String> loadSavedPrinters(Context context) {
		JSONArray arr;
		try {
			arr = new JSONArray(context.getSharedPreferences("printers", Context.MODE_PRIVATE).getString("lan", "[]"));
		} catch (Exception ex) {
			arr = new JSONArray();
		}
		IntProgression range = DbUtils.untilRange(0, arr.length());
		ArrayList<String> list = new ArrayList<>(CollectionUtilsKt.sizeOrDefault(range, 10));
		for (Integer index : range) {
			list.add(arr.optString(index));
		}

		ArrayList<String> result = new ArrayList<>();
		for (String element : list) {
			if (ipPattern.matches(element)) {
				result.add(element);
			}
		}
		return result;
	}

	/**
	 * Appends "host:port" only if that exact string is missing, then stores the width under the
	 * same name. A host that fails ipPattern is saved but dropped on the next load.
	 */
	public static String savePrinter(Context context, String host, int port, int widthMm) {
		String normalized = host + ":" + port;
		ArrayList<String> items = new ArrayList<>(loadSavedPrinters(context));
		if (!items.contains(normalized)) {
			items.add(normalized);
		}
		context.getSharedPreferences("printers", Context.MODE_PRIVATE).edit().putString("lan", new JSONArray(items).toString()).apply();
		saveWidth(context, normalized, widthMm);
		return normalized;
	}

	/**
	 * A stored width above 0 wins; otherwise built-in gives 58 and system 210, and other types get
	 * 80 unless the name matches the pattern below, which gives 58.
	 */
	public static int getWidthMm(Context context, String name, String type) {
		int stored = context.getSharedPreferences("printers", Context.MODE_PRIVATE).getInt("w:" + name, 0);
		if (stored > 0) return stored;
		if (!type.equals("builtin")) {
			if (type.equals("system")) {
				return 210;
			}
			Pattern pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			if (!pattern.matcher(name).find()) {
				return 80;
			}
		}
		return 58;
	}

	public static void saveWidth(Context context, String name, int mm) {
		// Widths snap to two sizes: above 58 stores 80, so 60 becomes 80, while 58 or 0 store 58.
		context.getSharedPreferences("printers", Context.MODE_PRIVATE).edit().putInt("w:" + name, mm > 58 ? 80 : 58).apply();
	}

	/**
	 * Exactly one entry is marked default whenever the list is non-empty: the first built-in, else
	 * the first non-system, else the first entry. The default is found by identity, not by name.
	 */
	public static JSONArray toJsonArray(Context context, ArrayList<PrinterRef> printers) {
		try {
			// Prefer the built-in printer, then any non-system one, then the first entry
			PrinterRef defaultPrinter = null;
			for (PrinterRef p : printers) if (p.type.equals("builtin")) {
				defaultPrinter = p;
				break;
			}
			if (defaultPrinter == null) {
				for (PrinterRef p : printers) if (!p.type.equals("system")) {
					defaultPrinter = p;
					break;
				}
			}

			if (defaultPrinter == null) {
				if (!printers.isEmpty()) {
					defaultPrinter = printers.get(0);
				}
			}

			JSONArray arr = new JSONArray();
			for (PrinterRef p : printers) {
				arr.put(new JSONObject().put("name", p.name).put("default", p == defaultPrinter).put("kind", p.type).put("width_mm", p.widthMm));
			}
			return arr;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so checked exceptions pass through undeclared; the
		// method never returns, and its RuntimeException type only lets callers write "throw
		// sneakyThrow(e)".
		throw (T) thrown;
	}
}
