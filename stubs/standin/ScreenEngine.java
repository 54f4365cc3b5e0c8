/*
 * Builds the banded test frame at construction, then on a new thread speaks the server side of the
 * RFB handshake under a handshake timeout and loops over client messages: a framebuffer request is
 * answered with the whole frame as one raw rectangle, while key, pointer and chat messages are
 * appended to input as strings. The running flag is shared between the caller and the session
 * thread. When stop clears it and closes the socket, the resulting exception reports nothing.
 * Otherwise a timeout, end of stream or other I/O error clears it and calls one Listener method.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the phone's screen-sharing engine (screen capture and input injection are the
 * device's). It serves one fixed frame over RFB 3.8 (no security, raw 32-bit pixels) to the helper
 * on a socket it is given or through the relay, and records the input it gets instead of
 * injecting it: "pointer mask x y", "key down keysym" (hex), "chat text".
 */
public class ScreenEngine {

    /** What the engine reports to its host. */
    public interface Listener {
        void onClientConnected();

        /** byClient: the helper closed the connection; otherwise it broke. */
        void onClientDisconnected(boolean byClient);

        /** The helper did not finish the handshake in time. */
        void onNoResponse();

        /** The relay could not be reached. */
        void onFailed();
    }

    public static final int HANDSHAKE_TIMEOUT_MS = 10000;

    public final int width;
    public final int height;
    /** The served frame, ARGB: four bands, red, green, blue and white, from the top. */
    public final int[] frame;
    public final List<String> input = new CopyOnWriteArrayList<String>();
    private final Listener listener;
    private volatile Socket socket;
    private volatile boolean running;

    public ScreenEngine(int width, int height, Listener listener) {
        this.width = width;
        this.height = height;
        this.listener = listener;
        frame = new int[width * height];
        int[] bands = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};
        for (int i = 0; i < frame.length; i++) {
            frame[i] = bands[Math.min(3, i / width * 4 / height)];
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Serves the helper on a connected socket. */
    public void serve(final Socket socket) {
        start(new Runnable() {
            public void run() {
                session(socket);
            }
        });
    }

    /** Connects to the relay, names the session by id, then serves whoever the relay joins to it. */
    public void serveVia(final String host, final int port, final String id) {
        start(new Runnable() {
            public void run() {
                Socket relay;
                try {
                    relay = new Socket(host, port);
                    relay.getOutputStream().write(PairingServer.relayId(id));
                } catch (IOException e) {
                    running = false;
                    listener.onFailed();
                    return;
                }
                session(relay);
            }
        });
    }

    public void stop() {
        running = false;
        close(socket);
    }

    private void start(Runnable session) {
        running = true;
        new Thread(session, "ScreenEngine").start();
    }

    private void session(Socket s) {
        socket = s;
        if (!running) {
            close(s);
            return;
        }
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            s.setSoTimeout(HANDSHAKE_TIMEOUT_MS);
            out.write("RFB 003.008\n".getBytes("US-ASCII"));
            in.readFully(new byte[12]);
            out.write(new byte[]{1, 1}); // one security type: none
            in.readByte();
            out.writeInt(0);
            in.readByte(); // shared flag
            out.writeShort(width);
            out.writeShort(height);
            // 32 bpp, depth 24, little endian, true colour, 255/255/255, shifts 16/8/0
            out.write(new byte[]{32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0});
            byte[] name = "screen".getBytes("US-ASCII");
            out.writeInt(name.length);
            out.write(name);
            s.setSoTimeout(0);
            listener.onClientConnected();
            boolean sent = false;
            while (true) {
                int type = in.readUnsignedByte();
                if (type == 3) { // FramebufferUpdateRequest: the frame never changes, so an incremental one gets it once
                    boolean incremental = in.readByte() != 0;
                    in.readFully(new byte[8]);
                    if (!incremental || !sent) {
                        sendFrame(out);
                        sent = true;
                    }
                } else if (type == 4) {
                    boolean down = in.readByte() != 0;
                    in.readShort();
                    input.add("key " + down + " " + Integer.toHexString(in.readInt()));
                } else if (type == 5) {
                    input.add("pointer " + in.readUnsignedByte() + " " + in.readUnsignedShort() + " " + in.readUnsignedShort());
                } else if (type == 11) { // text chat
                    in.readFully(new byte[3]);
                    byte[] text = new byte[in.readInt()];
                    in.readFully(text);
                    input.add("chat " + new String(text, "UTF-8"));
                } else {
                    throw new IOException("message type " + type);
                }
            }
        } catch (SocketTimeoutException e) {
            if (running) {
                running = false;
                listener.onNoResponse();
            }
        } catch (IOException e) {
            if (running) {
                running = false;
                listener.onClientDisconnected(e instanceof EOFException);
            }
        } finally {
            close(s);
        }
    }

    private void sendFrame(DataOutputStream out) throws IOException {
        byte[] pixels = new byte[frame.length * 4];
        for (int i = 0; i < frame.length; i++) {
            pixels[i * 4] = (byte) frame[i];
            pixels[i * 4 + 1] = (byte) (frame[i] >> 8);
            pixels[i * 4 + 2] = (byte) (frame[i] >> 16);
        }
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(width);
        out.writeShort(height);
        out.writeInt(0); // raw
        out.write(pixels);
        out.flush();
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            // closed already
        }
    }
}
