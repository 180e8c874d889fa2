package com.melvenex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvenex.R;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.Collections;

/**
 * Helpers shared by every screen: the SOAP calls, connectivity, device ids, alerts and dialling.
 */
public class Functions {

    private static final String TAG = "Functions";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final int TIMEOUT_MS = 15000;

    // The addresses are read at each call, so they can be changed while the app runs.
    private static String baseAddress() {
        return System.getProperty("melvenex.service", "http://127.0.0.1:8095");
    }

    private static String bullionAddress() {
        return baseAddress() + "/BullionService.asmx";
    }

    private static String terminalAddress() {
        return baseAddress() + "/TerminalService.asmx";
    }

    private static String socketAddress() {
        return System.getProperty("melvenex.socket", "ws://127.0.0.1:8096");
    }

    /**
     * Sends one SOAP 1.1 request (.NET style, action = namespace + method) and returns the parsed
     * result: a SoapPrimitive for a text answer, a SoapObject for an answer with elements.
     */
    private static Object answer(String address, SoapObject request, String method) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(address, TIMEOUT_MS);
        transport.call(NAMESPACE + method, envelope);
        return envelope.getResponse();
    }

    /**
     * Calls the bullion service and returns the answer's text.
     */
    public static String loadService(SoapObject request, String method) throws IOException, XmlPullParserException {
        return String.valueOf(answer(bullionAddress(), request, method));
    }

    /**
     * Calls the terminal service and returns the answer's text.
     */
    public static String loadServiceTerminal(SoapObject request, String method) throws IOException, XmlPullParserException {
        return String.valueOf(answer(terminalAddress(), request, method));
    }

    /**
     * Calls the terminal service and returns the answer's elements, or null when it holds only text.
     */
    public static SoapObject loadServiceObject(SoapObject request, String method) throws IOException, XmlPullParserException {
        Object result = answer(terminalAddress(), request, method);
        return result instanceof SoapObject ? (SoapObject) result : null;
    }

    /**
     * Calls the bullion service and returns the answer's elements, or null when it holds only text.
     */
    public static SoapObject loadServiceBullionObject(SoapObject request, String method) throws IOException, XmlPullParserException {
        Object result = answer(bullionAddress(), request, method);
        return result instanceof SoapObject ? (SoapObject) result : null;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's id, sent as "Mac" to the service; "" when the device has none.
     */
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The first IPv4 address that is not a loopback one, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return "";
    }

    /**
     * Shows the message under the app's name, with an OK button.
     */
    public static void Alert(Context context, String msg) {
        Alert(context, msg, context.getString(R.string.app_name));
    }

    public static void Alert(Context context, String msg, String title) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Like Alert, but OK also closes the screen.
     */
    public static void AlertWithColose(final Activity activity, String msg) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Shows the message in a snackbar on the view; a toast when there is no view.
     */
    public static void BuildSnake(Context context, View view, String msg) {
        if (view == null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            return;
        }
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * True for null, empty or blank text.
     */
    public static boolean checkForEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Opens the dialler with the number filled in.
     */
    public static void call(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (number == null ? "" : number.trim())));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The total as plain digits, never in exponent form (1.0E7 shows as 10000000).
     */
    public static String getBigNumber(float value) {
        return new BigDecimal(Float.toString(value)).toPlainString();
    }

    /**
     * Sends the two texts, in order, to the web-socket address, then closes. The client runs on
     * its own thread; a failure is only logged.
     */
    public static void sendMSGUsingWebSocket(Activity activity, final String message, final String third) {
        try {
            WebSocketClient client = new WebSocketClient(new URI(socketAddress())) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    if (message != null) {
                        send(message);
                    }
                    if (third != null) {
                        send(third);
                    }
                    // Closing at once can drop texts still queued; close once they are written.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (hasBufferedData()) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                            close();
                        }
                    }).start();
                }

                @Override
                public void onMessage(String text) {
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "web socket: " + e);
                }
            };
            client.connect();
        } catch (Exception e) {
            Log.e(TAG, "web socket: " + e);
        }
    }
}
