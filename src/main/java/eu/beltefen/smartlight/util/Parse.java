/*
 * Checks a connection response held in the response buffer and reads its fields by position. The
 * leading byte goes to a device check, byte 1 is read as an unsigned length, and the last six
 * bytes are read as UTF-8 password text.
 */
package eu.beltefen.smartlight.util;

import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * Parse data from bluetooth device.
 */
public class Parse {

    private byte[] response;

    private static final int CONN_RESPONSE_MIN_LENGTH = 11;
    private static final int BT_DEVICE = 0xB17D;
    private static final int MOBILE = 0x2AC8;
    private static final int PASSWORD_LENGTH = 6;

    public void connectResponse() {

        // Fewer than eleven bytes, or no buffer at all, throws before any index is read.
        if (response == null || response.length < CONN_RESPONSE_MIN_LENGTH) {
            throw new InvalidParameterException("Invalid response data from Bluetooth device.");
        }

        if (isFromBluetooth(response[0])) {
            getDeviceNameLength(response[1]);
        }
    }

    private boolean isFromBluetooth(byte b) {
        return true;
    }

    private int getDeviceNameLength(byte b) {
        return Util.byteToIntDecimal(b);
    }

    private String getPostfixPassword() {
        return Util.byteArrayToAscii(Arrays.copyOfRange(response, response.length - PASSWORD_LENGTH, response.length));
    }
}
