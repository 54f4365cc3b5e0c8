/*
 * Client side of the helpee connection. connect checks the code and starts the NAT join; the
 * NatController callbacks then deliver either a socket or a relay address. start hands the socket
 * to a reader thread that runs the handshake and then loops over server messages, feeding the
 * canvas. Outgoing messages are encoded as byte arrays and written in order by a single-thread
 * executor. Every failure goes through fail, which closes everything once and shows a single
 * error.
 */
package com.vivo.remoteassistance;

import android.util.Log;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.client.control.ControlListener;
import com.vivo.nat.client.control.NatController;
import com.vivo.remoteassistance.activity.RemoteHelpActivity;
import com.vivo.remoteassistance.connectivity.RemoteConnectService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The viewer's link to the helpee's screen-sharing server. The code is two check digits, then the
 * helpee's session id: the NAT client joins that session and hands over either a direct socket or
 * the relay, where the code names the session. Over it runs RFB 3.8 without security; frames come
 * as raw 32-bit little-endian pixels, as the server announces them.
 */
public class VncConnection implements ControlListener {
    int framebufferWidth;
    int framebufferHeight;
    private final VncCanvas canvas;
    private final String code;
    private volatile ConnectScheme scheme;
    private volatile Socket socket;
    private volatile DataOutputStream out;
    /**
     * Once true, it stays true; it silences send and every later fail.
     */
    private volatile boolean closed;
    /**
     * A single thread, so writes leave in the order they were submitted and never interleave on
     * the stream.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    VncConnection(VncCanvas canvas, String code) {
        this.canvas = canvas;
        this.code = code;
    }

    public ConnectScheme getScheme() {
        return scheme;
    }

    void connect() {
        // code must have at least two characters, or substring throws before the check is made.
        String sessionId = code.substring(2);
        boolean valid;
        try {
            // A code whose digits do not parse counts as invalid instead of crashing.
            valid = code.equals(RemoteHelpActivity.buildOpcode(sessionId));
        } catch (NumberFormatException e) {
            valid = false;
        }
        if (!valid) {
            canvas.onError(R.string.ra_invalidate_opcode);
            return;
        }
        // The listener is set before the join starts, so no callback is missed.
        NatController.getInstance().setListener(this);
        RemoteConnectService.connect(canvas.getContext(), sessionId);
    }

    @Override
    public void onConnected(final Socket socket, String session) {
        scheme = ConnectScheme.SCHEME_STUN;
        start(socket);
    }

    @Override
    public void onRepeater(final String repeater) {
        scheme = ConnectScheme.SCHEME_REPEATER;
        // Opening the relay socket blocks, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int colon = repeater.lastIndexOf(':');
                    Socket relay = new Socket(repeater.substring(0, colon), Integer.parseInt(repeater.substring(colon + 1)));
                    // Relay greeting: "ID:" followed by the code, zero-padded to 250 bytes by
                    // Arrays.copyOf.
                    relay.getOutputStream().write(Arrays.copyOf(("ID:" + code).getBytes(), 250));
                    start(relay);
                } catch (IOException e) {
                    fail(R.string.ra_connect_failed_try_again);
                }
            }
        }).start();
    }

    @Override
    public void onSuccess(String sessionId) {
        Log.d("RFB", "joined session, waiting for the helpee");
    }

    @Override
    public void onStopped() {
        fail(R.string.ra_connect_failed_try_again);
    }

    @Override
    public void onError(int code, String error) {
        fail(R.string.ra_connect_failed_try_again);
    }

    @Override
    public void onFailure(String sessionId) {
        fail(R.string.ra_connect_failed_try_again);
    }

    private void start(final Socket s) {
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    read(s);
                } catch (IOException e) {
                    // Also reached when close shuts the socket; fail then does nothing, because
                    // closed is already set.
                    fail(R.string.ra_connection_broken);
                }
            }
        }, "VncConnection").start();
    }

    private void read(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream o = new DataOutputStream(s.getOutputStream());
        // The server's 12-byte version string is ignored; the reply always claims version 3.8.
        in.readFully(new byte[12]);
        o.write("RFB 003.008\n".getBytes("US-ASCII"));
        // A count of security types comes first, then the list. The client picks type 1 (None) and
        // reads the 4-byte result, which must be 0.
        byte[] types = new byte[in.readUnsignedByte()];
        in.readFully(types);
        o.write(1); // no security
        if (types.length == 0 || in.readInt() != 0) {
            throw new IOException("refused");
        }
        o.write(1); // shared
        framebufferWidth = in.readUnsignedShort();
        framebufferHeight = in.readUnsignedShort();
        // The 16-byte pixel format is skipped, then the length-prefixed desktop name is skipped
        // too.
        in.readFully(new byte[16]);
        in.readFully(new byte[in.readInt()]);
        // out is published only after the handshake, so send drops anything written earlier.
        out = o;
        canvas.onConnected();
        requestUpdate(false);
        while (true) {
            int type = in.readUnsignedByte();
            if (type == 0) {
                in.readByte();
                for (int rects = in.readUnsignedShort(); rects > 0; rects--) {
                    int x = in.readUnsignedShort();
                    int y = in.readUnsignedShort();
                    int w = in.readUnsignedShort();
                    int h = in.readUnsignedShort();
                    // Only encoding 0, raw, is accepted.
                    if (in.readInt() != 0) {
                        throw new IOException("not raw");
                    }
                    // Four bytes per pixel, so a 10x10 rectangle reads 400 bytes.
                    byte[] raw = new byte[w * h * 4];
                    in.readFully(raw);
                    int[] pixels = new int[w * h];
                    for (int i = 0; i < pixels.length; i++) {
                        // The bytes B, G, R and a pad byte become opaque ARGB: 0x10, 0x20, 0x30
                        // give 0xFF302010.
                        pixels[i] = 0xFF000000 | (raw[i * 4 + 2] & 0xFF) << 16 | (raw[i * 4 + 1] & 0xFF) << 8 | raw[i * 4] & 0xFF;
                    }
                    canvas.updateFrame(x, y, w, h, pixels);
                }
                // Each finished update asks for the next one, as an incremental request.
                requestUpdate(true);
            } else if (type == 2) {
                // bell
            } else if (type == 3 || type == 11) { // cut text, text chat
                // Three padding bytes, a 4-byte length, then the text; cut text is read and
                // dropped.
                in.readFully(new byte[3]);
                byte[] text = new byte[in.readInt()];
                in.readFully(text);
                if (type == 11) {
                    canvas.onChat(new String(text, "UTF-8"));
                }
            } else {
                // An unknown type ends the loop, and the reader's catch turns it into fail.
                throw new IOException("message type " + type);
            }
        }
    }

    private void requestUpdate(final boolean incremental) {
        // Type 3, the incremental flag, x and y as 0, then width and height big-endian: a width of
        // 1080 is sent as 0x04, 0x38.
        send(new byte[]{3, (byte) (incremental ? 1 : 0), 0, 0, 0, 0, (byte) (framebufferWidth >> 8),
                (byte) framebufferWidth, (byte) (framebufferHeight >> 8), (byte) framebufferHeight});
    }

    void writePointerEvent(int x, int y, int buttons) {
        // Type 5, the button mask, then x and y as 16-bit big-endian values.
        send(new byte[]{5, (byte) buttons, (byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y});
    }

    void writeKeyEvent(int keysym, boolean down) {
        // Type 4, the down flag, two padding bytes, then the 32-bit keysym.
        send(new byte[]{4, (byte) (down ? 1 : 0), 0, 0, (byte) (keysym >> 24), (byte) (keysym >> 16), (byte) (keysym >> 8),
                (byte) keysym});
    }

    void writeChat(String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        // The header holds type 11, three padding bytes and the byte length, and copyOf grows it
        // to fit the text: "hi" gives 10 bytes in all.
        byte[] message = Arrays.copyOf(new byte[]{11, 0, 0, 0, (byte) (bytes.length >> 24), (byte) (bytes.length >> 16),
                (byte) (bytes.length >> 8), (byte) bytes.length}, 8 + bytes.length);
        System.arraycopy(bytes, 0, message, 8, bytes.length);
        send(message);
    }

    /** Writes leave the caller's thread, the UI's among them. */
    private void send(final byte[] message) {
        // Before the handshake, or after close, the message is dropped without notice.
        if (out == null || closed) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    out.write(message);
                } catch (IOException e) {
                    fail(R.string.ra_connection_broken);
                }
            }
        });
    }

    private void fail(int message) {
        if (!closed) {
            // Closing first lets the closed check stop a second dialog caused by a failure on the
            // other thread.
            close();
            canvas.onError(message);
        }
    }

    void close() {
        closed = true;
        // The listener is cleared so that NAT callbacks no longer reach this connection.
        NatController.getInstance().setListener(null);
        NatClientBootstrap.release();
        sender.shutdown();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // closed already
        }
    }
}
