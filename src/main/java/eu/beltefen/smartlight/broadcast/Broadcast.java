/*
 * Base for advertised packets: subclasses fill mHead and mMiddleContent. getFullContent assembles
 * the two-byte head from HEAD_MAP, the middle content, a rolling loop index for MOBILE packets and
 * the six-character password. It then reverses the bytes and passes them to Encrypt. parse
 * recognizes a received packet by its first two bytes.
 */
package eu.beltefen.smartlight.broadcast;

import eu.beltefen.smartlight.PC1.Encrypt;
import eu.beltefen.smartlight.util.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class Broadcast {
    /**
     * Subclass getters that compare against this value read a received byte equal to it as 0.
     */
    public static int ZERO = 0xD5;
    protected static HashMap<Head, Byte[]> HEAD_MAP = new HashMap<Head, Byte[]>() {
        {
            put(
                    Head.HANDSHAKE,
                    new Byte[] {
                            (byte) 0x2A,
                            (byte) 0xC8
                    }
            );
            put(
                    Head.MOBILE,
                    new Byte[] {
                            (byte) 0x4F,
                            (byte) 0x65
                    }
            );
            put(
                    Head.LIGHT,
                    new Byte[] {
                            (byte) 0xB1,
                            (byte) 0x7D
                    }
            );
        }
    };
    protected Head mHead;
    protected Byte[] mMiddleContent;
    protected static final String PW_PREFIX = "CZMT";
    private String mPassword = PW_PREFIX + "00";
    public static int COMMAND_RESERVE = 0x00;
    public static int QUERY = 0x00;
    public static int ASSIGN = 0x00;
    public static int RESULT = 0x00;
    public static int INCREASE_VALUE = 0x00;
    public static int INCREASE_RATIO = 0x00;
    /**
     * Shared by all instances: each MOBILE encoding takes the current value and advances it.
     */
    private static int loopIndex = 1;

    public enum Head { MOBILE, LIGHT, HANDSHAKE }
    public enum Mode {
        SINGLE (2) ,
        GROUP (3) ,
        ALL (0) ,
        RESERVE (1) ;
        private final int value;

        Mode(int value) {
            // Stored shifted left by three, so SINGLE is 0x10, GROUP 0x18, RESERVE 0x08 and ALL 0.
            this.value = (value << 3) & 0xFF;
        }

        public int getValue() {
            return value;
        }
    }

    abstract Byte[] setMiddleContent(ArrayList<Object> list) throws Exception;

    public void setPassword(String password) {
        if (password == null) {
            throw new InvalidParameterException("Argument cannot be null.");
        }
        // Six is required because getFullContent reserves exactly six password bytes after the
        // head and middle content.
        if (password.length() != 6) {
            throw new InvalidParameterException("Invalid broadcast password length.");
        }
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public byte[] getFullContent() {
        int validHeadContentLength = 0;
        // MOBILE holds 2 head + middle + 1 loop index + 6 password bytes, hence headLength 7 plus
        // 2; other heads hold 2 + middle + 6. For a 5-byte middle, MOBILE gives 14 bytes and
        // HANDSHAKE gives 13.
        int headLength = mHead == Head.MOBILE ? 7 : 6;
        byte[] returnContent = new byte[headLength + mMiddleContent.length + 2];
        int passwordLength = 0;
        Byte[] validHeadContent = HEAD_MAP.get(mHead);
        if (validHeadContent == null) {
            throw new NullPointerException("Key " + mHead.toString() + "doesn't exist in Head_Map.");
        }
        for (int i = 0; i < validHeadContent.length; i++) {
            returnContent[i] = validHeadContent[i];
            validHeadContentLength++;
        }
        for (int i = 0; i < mMiddleContent.length; i++) {
            returnContent[validHeadContentLength + i] = mMiddleContent[i];
        }
        if (mHead == Head.MOBILE) {
            // Wraps to 1 once past 32, so the index written is always from 1 to 32.
            if (loopIndex > 32) loopIndex = 1;
            returnContent[validHeadContentLength + mMiddleContent.length + passwordLength] = (byte) loopIndex++;
            passwordLength++;
        }
        for (byte b : mPassword.getBytes()) {
            returnContent[validHeadContentLength + mMiddleContent.length + passwordLength] = b;
            passwordLength++;
        }

        // The whole packet is reversed before encryption, so the head becomes the last two bytes
        // of the input to Encrypt.
        byte[] reversed = new byte[returnContent.length];
        for (int i = reversed.length - 1, j = 0; j < returnContent.length; i--, j++) {
            reversed[i] = returnContent[j];
        }
        return new Encrypt(reversed).output();
    }

    /**
     * Only HANDSHAKE and MOBILE heads are recognized; any other leading pair, LIGHT included,
     * returns null.
     */
    public static Head parse(byte[] bytes) {
        byte[] head = Arrays.copyOfRange(bytes, 0, 2);
        if (Util.isSameByteArray(head, HEAD_MAP.get(Head.HANDSHAKE))) return Head.HANDSHAKE;
        else if (Util.isSameByteArray(head, HEAD_MAP.get(Head.MOBILE))) return Head.MOBILE;
        else return null;
    }
}
