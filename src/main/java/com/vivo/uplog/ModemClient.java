/*
 * Sends raw byte requests over a local socket in the reserved namespace and returns the reply
 * bytes in a fixed 256-byte buffer. Before each connection startDemo sets the system property
 * sys.qmitest.opt to "1" and waits for it to take effect, while stopDemo sets it back to "0"; of
 * the methods shown, only runDemo calls stopDemo after a send. writeNvItemWithTag packs an item
 * number, value, index and tag into a ten-byte request and returns the first reply byte, which is
 * 0 when the connection fails.
 */
package com.vivo.uplog;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ModemClient {
    private final String tag = "SocketConnect";
    private final String socketName = "qmitest";
    /**
     * Stays 0; it is only handed to startDemo and stopDemo, which log it.
     */
    private int demoTag = 0;
    public final int bufferSize = 256;
    /**
     * Number of reply bytes read by the last sendMessage; reset to 0 before each write.
     */
    private int responseLength = 0;

    public int writeNvItem(int nvItem, int value, int index) {
        return writeNvItemWithTag(nvItem, value, index, 0);
    }

    public int writeNvItemWithTag(int nvItem, int value, int index, int tag) {
        Log.d(this.tag,"write_nv   nvitem:"+nvItem+",,value="+value+",,index="+index);
        byte[] key=new byte[10];
        // The item number is split into three bytes from high to low: for 0x012345, item1 is 0x01,
        // item2 is (0x012300 - 0x010000) >> 8 = 0x23, and item3 is 0x012345 - 0x010000 - 0x2300 =
        // 0x45.
        byte item1=(byte) (nvItem>>16);

        byte item2=(byte)((nvItem>>8<<8)-(item1<<16) >>8);
        byte item3=(byte)(nvItem-(item1<<16)-(item2<<8));

        // The first three bytes are fixed; value, index and tag each keep only their low eight
        // bits, and the last byte is 0.
        key[0] = 0;
        key[1] = 8;
        key[2] = 4;
        key[3] = item1;
        key[4] = item2;
        key[5] = item3;
        key[6] = (byte)value;
        key[7] = (byte)index;
        key[8] = (byte)tag;
        key[9] = 0;

        byte[] res = sendMessage(key);
        // Byte 0 of the reply is returned sign-extended to int; a failed connection gives 0
        // because the buffer starts zero-filled.
        return res[0];
    }

    public void runDemo() {
        byte[] bytes = new byte[]{};
        sendMessage(bytes);
        stopDemo(demoTag);
    }

    public void startDemo(int tag) {
        final String QMITEST_OPT_PROPERTY = "sys.qmitest.opt";
        Log.d(this.tag,"SocketConnect   vivo_demo_start tag="+tag);
        // Sets and waits only when the property is not already "1", so a repeated call returns at
        // once.
        String cur_user=SystemProperties.get(QMITEST_OPT_PROPERTY,"0");
        if(!cur_user.equals("1")){
            int i=0;
            SystemProperties.set(QMITEST_OPT_PROPERTY, "1");
            // poll until the property is applied, then wait once more before going on
            while(i++<10){
                // At most ten polls 150 ms apart, about 1.5 s, after which execution continues
                // even if the property never reads "1".
                if(SystemProperties.get(QMITEST_OPT_PROPERTY,"0").equals("1")){
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {e.printStackTrace();}
                    break;
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {e.printStackTrace();}
            }
        }
        Log.d(this.tag,"SocketConnect  vivo_demo_start time over");
    }

    public int sendEmptyNv(int key1,int key2, int key3){
        // The three arguments appear only in the log; the request sent is always empty.
        Log.d(tag,"write_nv   nvitem:"+key1+",,value="+key2+",,index="+key3);
        byte[] bytes = new byte[]{};
        byte[] res = sendMessage(bytes);
        return res[0];
    }

    public byte[] sendMessage(byte[] buffer){
        // Holds at most bufferSize (256) reply bytes; any part not overwritten by the reply stays
        // 0.
        byte[] bufr = new byte[bufferSize];
        Log.i(tag, "sendMessageToModem 0 ");
        for (int i = 0; i < bufferSize; i++) {
            bufr[i] = 0;

        }
        // The property is set before connecting and is not reset inside this method.
        startDemo(demoTag);
        LocalSocket mClient = null;
        try {
            mClient = new LocalSocket();
            LocalSocketAddress address = new LocalSocketAddress(socketName, LocalSocketAddress.Namespace.RESERVED);
            mClient.connect(address);
        } catch (IOException e1) {
            e1.printStackTrace();
            if(mClient != null){
                try {
                    mClient.close();
                } catch (IOException e) {
                }
            }
            // On connect failure the all-zero buffer is returned, so callers reading byte 0 see 0.
            return  bufr;
        }
        responseLength = 0;
        if(mClient!=null){
            OutputStream os = null;
            BufferedReader br = null;
            try{
                os = mClient.getOutputStream();
                os.write(buffer);
                Log.d(tag, "send");
                Log.i(tag, "sendMessageToModem 1 ");
                InputStream is = null;
                is = mClient.getInputStream();
                responseLength = 0;
                int chard = 0;
                Log.i(tag, "sendMessageToModem 2 ");
                // Reads one byte at a time until end of stream, so the call blocks until the peer
                // closes its side.
                while((chard = is.read()) != -1){
                    bufr[responseLength++] = (byte)chard;
                }
                Log.i(tag, "bufLength is " + responseLength);
            }catch (IOException e) {

                e.printStackTrace();
            } finally {
                try {
                    if(os != null){
                        os.close();
                    }
                    if(br != null){
                        br.close();
                    }
                    if(mClient != null){
                        mClient.close();
                    }
                } catch (IOException e2) {
                }
            }
        }else{
            Log.d(tag, "the client is null");
        }
        return  bufr;
    }

    public void stopDemo(int tag){
        final String QMITEST_OPT_PROPERTY = "sys.qmitest.opt";
        Log.d(this.tag, "SocketConnect vivo_demo_close  tag= "+tag);
        String cur_user = SystemProperties.get(QMITEST_OPT_PROPERTY, "0");
        // Mirrors startDemo: resets only when the property is not already "0", then polls up to
        // ten times at 150 ms until it reads "0", without an extra final sleep.
        if(!cur_user.equals("0")){
            int i = 0;
            SystemProperties.set(QMITEST_OPT_PROPERTY, "0");
            while(i ++ < 10 && !SystemProperties.get(QMITEST_OPT_PROPERTY,"0").equals("0")){
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                };
            }
        }
    }
}
