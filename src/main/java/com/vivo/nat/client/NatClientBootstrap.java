/*
 * Registers the device with a dispatch server, then reports its NAT type to NatClientHandler.
 * start resets state held in static fields and ClientContext and registers in up to three
 * attempts. Only a successful registration leads to UDP NAT detection, and failures are reported
 * through NatController. register encrypts the identifiers with SecurityHelper, posts them to the
 * server picked by setServerType, and stores the decrypted RegistResponse in ClientContext.
 * release stops the ping task, listeners and channels but, unlike initEnv, leaves the identifiers
 * and registration data in place.
 */
package com.vivo.nat.client;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.base.network.NetworkUtil;
import com.vivo.nat.client.control.NatController;
import com.vivo.nat.client.detect.NatDetector;
import com.vivo.nat.client.tcp.NatClientHandler;
import com.vivo.nat.client.tcp.TcpChannel;
import com.vivo.nat.client.tcp.TcpListener;
import com.vivo.nat.client.util.ClientContext;
import com.vivo.nat.client.util.HttpUtils2;
import com.vivo.nat.client.util.JsonUtils;
import com.vivo.nat.client.util.NetUtils2;
import com.vivo.nat.client.util.SecurityHelper;
import com.vivo.nat.core.model.ConScheme;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.model.dispatcher.RegistResponse;
import com.vivo.nat.core.model.dispatcher.WebResult;
import com.vivo.nat.core.model.stun.AddressInfo;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NatClientBootstrap {
    private static String imei;
    private static String uniqueId;
    private static Context context;
    private static final Logger logger = LoggerFactory.getLogger(NatClientBootstrap.class);
    public static String remoteAssistanceUrl = "http://dispatch.example";
    public static String backupServerUrl = "http://127.0.0.1:6271";
    /**
     * 0 selects remoteAssistanceUrl and any other value selects backupServerUrl. It has to be set
     * before start, which reads it through getServerUrl during registration.
     */
    private static int serverType = 0;
    public static String otherSessionId = null;
    /**
     * When false, checkNatType skips detection and reports SYMMETRICNAT.
     */
    public static boolean p2pEnabled = true;

    private NatClientBootstrap() {
    }

    public static void release() {
        if (ClientContext.pingTask != null) {
            ClientContext.pingTask.stop();
        }
        TcpListener.stopAll();
        TcpChannel.stopAll();
    }

    public static void setServerType(int iserverType) {
        serverType = iserverType;
    }

    public static void start(Context ctx, String[] args) {
        context = ctx;
        boolean bret = false;
        initEnv();
        // Null, empty or one-element arguments use built-in identifiers, and exactly three give
        // imei, uniqueId and otherSessionId. Two or more than three arguments leave all three
        // null, as initEnv set them.
        if (args == null || args.length <= 1) {
            imei = "1243sd4fqwe1476334q";
            uniqueId = "1sf3qwe45134263q";
        } else if (args.length == 3) {
            imei = args[0];
            uniqueId = args[1];
            otherSessionId = args[2];
        }
        // Trace: retry goes 3, 2, 1, and each failed register sleeps one second, the third
        // included. retry then reaches 0 and the loop ends with bret false. An exception from
        // register, for example while parsing the reply, ends start at once with a failure result.
        int retry = 3;
        while (true) {
            int retry2 = retry - 1;
            if (retry <= 0) {
                break;
            }
            try {
                bret = register();
                if (bret) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                    retry = retry2;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    retry = retry2;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                NatController.getInstance().notifyResult(false, "register failed");
                return;
            }
        }
        // NAT detection runs only after a successful registration.
        if (bret) {
            try {
                checkNatType();
            } catch (Exception e3) {
                e3.printStackTrace();
                NatController.getInstance().notifyResult(false, "start failed");
            }
        } else {
            NatController.getInstance().notifyResult(false, "reg return failed");
        }
    }

    public static void sendNatScheme(ConScheme conScheme) {
        try {
            NatClientHandler.sendConScheme(conScheme);
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("sendNatScheme exception:" + e.getMessage());
        }
    }

    /**
     * Clears identifiers and registration data and stops running tasks, so a repeated start does
     * not reuse values or connections from an earlier session.
     */
    private static void initEnv() {
        logger.info("NatClientBootstrap initEnv");
        imei = null;
        uniqueId = null;
        otherSessionId = null;
        if (ClientContext.pingTask != null) {
            ClientContext.pingTask.stop();
        }
        ClientContext.pingTask = null;
        ClientContext.registResponse = null;
        TcpListener.stopAll();
        TcpChannel.stopAll();
    }

    private static String getServerUrl() {
        return serverType == 0 ? remoteAssistanceUrl : backupServerUrl;
    }

    private static boolean register() {
        Map params = new HashMap();
        params.put("imei", imei);
        params.put("uniqueId", uniqueId);
        // otherSessionId is sent only when present.
        if (!TextUtils.isEmpty(otherSessionId)) {
            params.put("otherSessionId", otherSessionId);
        }
        String body = JsonUtils.toJson(params);
        // The same SecurityHelper instance encrypts the request and is kept to decrypt the reply,
        // and its encrypted key is sent as ki alongside the data.
        SecurityHelper objSecure = new SecurityHelper();
        String dt = objSecure.encrypt(body);
        String ki = objSecure.getEncryptedKey();
        Map params2 = new HashMap();
        params2.put("dt", dt);
        params2.put("ki", ki);
        String strRet;
        try {
            strRet = HttpUtils2.post(getServerUrl() + "/reg", params2);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // A transport error, an empty reply or a false status all return false, so start sleeps
        // and retries.
        if (TextUtils.isEmpty(strRet)) {
            return false;
        }
        WebResult webResult = JsonUtils.parseObject(strRet, WebResult.class);
        if (webResult.isStatus()) {
            String result = (String) webResult.getResult();
            String decrypt = objSecure.decrypt(result);
            ClientContext.registResponse = JsonUtils.parseObject(decrypt, RegistResponse.class);
            return true;
        }
        return false;
    }

    private static void checkNatType() throws SocketException {
        // Port 0 binds an ephemeral local port, which is also passed to NatDetector as the local
        // address.
        DatagramSocket udpSocket = new DatagramSocket(0);
        if (!p2pEnabled) {
            logger.info("Not try P2P");
            NatClientHandler.sendNatType(NatType.SYMMETRICNAT);
            return;
        }
        NatType natType = null;
        try {
            System.currentTimeMillis();
            natType = NatDetector.detect(udpSocket, new AddressInfo(NetUtils2.anyAddress, udpSocket.getLocalPort()));
            System.currentTimeMillis();
        } catch (Exception e) {
            logger.info("nat type check exception");
        }
        // When detection fails or gives BLOCK, SYMMETRICNAT is still reported if the network is
        // up. With no network, the controller is told to stop instead and no type is sent.
        if (natType != null && natType != NatType.BLOCK) {
            NatClientHandler.sendNatType(natType);
        } else if (!NetworkUtil.isNetworkAvailable(context)) {
            NatController.getInstance().notifyStop();
        } else {
            NatClientHandler.sendNatType(NatType.SYMMETRICNAT);
        }
    }
}
