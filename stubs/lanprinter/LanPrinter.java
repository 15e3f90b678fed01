/*
 * Stand-in for a network (LAN) receipt printer: a TCP listener on a loopback address that keeps
 * every byte it receives, as a raw port 9100 printer would take an ESC/POS job. start(host, port)
 * listens on the given address (port 0 picks a free one); received() gives what arrived so far.
 */
package lanprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class LanPrinter implements AutoCloseable {
    public final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private LanPrinter(ServerSocket server) {
        this.server = server;
    }

    public static LanPrinter start(String host, int port) throws IOException {
        LanPrinter printer = new LanPrinter(new ServerSocket(port, 50, InetAddress.getByName(host)));
        Thread thread = new Thread(printer::serve, "lan-printer");
        thread.setDaemon(true);
        thread.start();
        return printer;
    }

    public int port() {
        return this.server.getLocalPort();
    }

    public synchronized byte[] received() {
        return this.received.toByteArray();
    }

    private void serve() {
        while (!this.server.isClosed()) {
            try (Socket client = this.server.accept(); InputStream in = client.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    synchronized (this) {
                        this.received.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                // A closed server ends the loop; a broken client connection is dropped.
            }
        }
    }

    @Override
    public void close() throws IOException {
        this.server.close();
    }
}
