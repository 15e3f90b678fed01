/*
 * Stand-in for the service package's barcode scanner (com.common.service), which the wrapper loads
 * by name; no scan engine is here. `scanned` holds the codes put in front of the scanner; read
 * takes the next one, waiting up to the timeout, and fails when none comes or the scanner is closed.
 */
package com.telpo.tps550.api.decode;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Decode {
    public static final LinkedBlockingQueue<String> scanned = new LinkedBlockingQueue<>();
    private boolean open;

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public String read(int timeout) throws Exception {
        if (!open) {
            throw new IllegalStateException("DeviceNotOpen");
        }
        String code = scanned.poll(timeout, TimeUnit.MILLISECONDS);
        if (code == null) {
            throw new java.util.concurrent.TimeoutException("Timeout");
        }
        return code;
    }

    public byte[] readWithFormat(int timeout) throws Exception {
        return read(timeout).getBytes(StandardCharsets.UTF_8);
    }
}
