/*
 * Builds and parses the HANDSHAKE packets used to register lights. The mobile side sends either a
 * one-byte hello or a response that lists each product's group number, light number and six MAC
 * bytes. A light's reply is parsed from its raw bytes into a middle section whose positions the
 * getters read: light number, two device ID bytes, MAC, feature type, battery and feature data.
 * Static helpers read the same fields straight from the raw bytes, at offsets two higher.
 */
package eu.beltefen.smartlight.broadcast;

import eu.beltefen.smartlight.entity.CctFeature;
import eu.beltefen.smartlight.entity.DeviceIdMap;
import eu.beltefen.smartlight.entity.Feature;
import eu.beltefen.smartlight.entity.Product;
import eu.beltefen.smartlight.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class RegisterBroadcast extends Broadcast {
    private RegisterType mRegisterType;

    public enum RegisterType { MobileHello, LightResponse, MobileResponse }

    /**
     * used for mobile send Hello and Hello received in advertise shake hand
     * @param registerType MobileHello or MobileResponse
     * @throws Exception passed-in param not valid
     */
    public RegisterBroadcast(RegisterType registerType) throws Exception {
        mHead = Head.HANDSHAKE;
        mRegisterType = registerType;
        // LightResponse and MobileResponse leave mMiddleContent unset here; the product-list
        // constructor fills it after calling this one.
        if (registerType == RegisterType.MobileHello) mMiddleContent = setMiddleContent(null);
    }

    /**
     * used for mobile respond to the Light
     * which scans around this mobile and send back
     */
    public RegisterBroadcast(ArrayList<Product> idArrayList, int pwNum) throws Exception {
        this(RegisterType.MobileResponse);
        // Three entries per product, in the order setMiddleContent reads them back.
        ArrayList<Object> intParams = new ArrayList<>();
        for (Product product : idArrayList) {
            intParams.add(product.getGroupNumber());
            intParams.add(product.getLightNumber());
            intParams.add(product.getPostMacAddressIntArray());
        }
        mMiddleContent = setMiddleContent(intParams);
        setPassword(PW_PREFIX + Util.toTwoDigits(pwNum));
    }

    /**
     * parse a broadcast from Light
     * @param lightResponse byte[] passed from onScanResult bytes
     * @throws Exception invalid scan broadcast, not valid light respond broadcast
     */
    public RegisterBroadcast(byte[] lightResponse) throws Exception {
        if (!Util.isSameByteArray(Arrays.copyOfRange(lightResponse, 0, 2), HEAD_MAP.get(Head.HANDSHAKE))) {
            throw new Exception(
                    "Argument lightResponse does not contain HANDSHAKE head, " +
                            "cannot establish a RegisterBroadcast object.");
        }
        mHead = Head.HANDSHAKE;
        mRegisterType = RegisterType.LightResponse;
        // Drops the two head bytes and the trailing six, so a 24-byte input gives a 16-byte
        // middle. The check below then needs at least 13 middle bytes, which means an input of at
        // least 21 bytes.
        mMiddleContent = Util.bytesToBytes(Arrays.copyOfRange(lightResponse, 2, lightResponse.length - 6));

        throwsExceptionIfNotLightResponse();
    }

    @Override
    public Byte[] setMiddleContent(ArrayList<Object> list) throws IllegalAccessException {
        Byte[] returnContent;
        switch (mRegisterType) {
            case MobileHello:
                returnContent = new Byte[]{(byte)0xAE};
                break;
            case MobileResponse:
                // Each product becomes 8 bytes: group, light, then six MAC bytes. Two products
                // give a list of 6 entries and 16 bytes. Each macAddr must hold at least six
                // values.
                int count = list.size() / 3;
                returnContent = new Byte[count * 8];
                int returnContentCount = 0;
                for (int i = 0; i < count; i++) {
                    int groupNum = (int) list.get(i * 3);
                    int lightNum = (int) list.get(i * 3 + 1);
                    int[] macAddr = (int[]) list.get(i * 3 + 2);
                    returnContent[returnContentCount++] = (byte) groupNum;
                    returnContent[returnContentCount++] = (byte) lightNum;
                    for (int j = 0; j < 6; j++) {
                        returnContent[returnContentCount++] = (byte) macAddr[j];
                    }
                }
                break;
            default:
                throw new IllegalAccessException("Cannot set middle content on LightResponse RegisterBroadcast. " +
                        "Middle content can only be parsed from byte array" +
                        "parameter in Constructor");
        }
        return returnContent;
    }

    public RegisterBroadcast(int deviceID_A, int bright, String macAddress) {}

    private void throwsExceptionIfNotLightResponse() throws Exception {
        if (mRegisterType != RegisterType.LightResponse) {
            throw new IllegalAccessException("Connot getModel light number from a mobile register broadcast.");
        }
        // Thirteen bytes means indices up to 12 exist, so every fixed position the getters read,
        // through battery at 10, is present.
        if (mMiddleContent.length < 13) {
            throw new Exception("Invalid Light Response Register Broadcast");
        }
    }

    /**
     * whether is a Light Register response
     * @param bytes bytes passed from onScanResult
     * @return boolean
     */
    public static boolean isLightRegisterResponse(byte[] bytes) {
        // Raw-byte form of the same check: the head must match HANDSHAKE, the length must be at
        // least 13, and bytes 3 and 4, which are middle positions 1 and 2, must form a known
        // device ID.
        if (!Util.isSameByteArray(Arrays.copyOfRange(bytes, 0, 2), HEAD_MAP.get(Head.HANDSHAKE))) {
            return false;
        }
        if (bytes.length < 13) return false;
        return DeviceIdMap.isValidDeviceId(
                Util.byteToIntDecimal(bytes[3]),
                Util.byteToIntDecimal(bytes[4])
        );
    }

    public static String extractMacAddress(byte[] bytes) {
        return Util.macAddressByteToStr(Arrays.copyOfRange(bytes, 5, 11));
    }

    /**
     * 判断广播包是否为灯的广播包，并获取灯的组号
     * @return 返回代表灯组号的 int 值，-1 表示无效 -- 即不是用于注册无线灯的响应广播
     */
    public static int extractLightNumber(byte[] scanRecord) {
        // 说明根本没有 manufacturer specific data
        if (scanRecord.length == 3) return -1;
        // Raw byte 2 is middle position 0, the same byte getLightNumber reads; a ZERO byte becomes
        // 0.
        int possibleLightNumber = Util.byteToIntDecimal(scanRecord[2]);
        return possibleLightNumber == ZERO ? 0 : possibleLightNumber;
    }


    /**
     * 应用层逻辑保证必须是用于注册的响应广播，否则意义不大
     */
    public int getLightNumber() throws Exception {
        throwsExceptionIfNotLightResponse();
        int possibleLightNumber =  Util.byteToIntDecimal(mMiddleContent[0]);
        return possibleLightNumber == ZERO ? 0 : possibleLightNumber;
    }

    public String getDeviceModel() throws Exception {
        throwsExceptionIfNotLightResponse();
        return DeviceIdMap.getModel(
                Util.byteToIntDecimal(mMiddleContent[1]),
                Util.byteToIntDecimal(mMiddleContent[2])
        ).getName();
    }

    /**
     * Reads middle position 1, the first of the two bytes getDeviceModel passes to DeviceIdMap.
     */
    public int getDeviceIDA() throws Exception {
        return Util.byteToIntDecimal(mMiddleContent[1]);
    }

    public int getDeviceIDB() throws Exception {
        return Util.byteToIntDecimal(mMiddleContent[2]);
    }

    /**
     * <b>注意</b><br>
     * 扫描到的MaxAddress是POST的
     */
    public String getMacAddress() throws Exception {
        throwsExceptionIfNotLightResponse();
        // Middle positions 3 to 8 hold the six MAC bytes.
        return Util.macAddressByteToStr(Arrays.copyOfRange(mMiddleContent, 3, 9));
    }

    public int getBattery() throws Exception {
        throwsExceptionIfNotLightResponse();
        // Middle position 10 holds the battery level; a ZERO byte is returned as 0.
        int possibleBattery =  Util.byteToIntDecimal(mMiddleContent[10]);
        return possibleBattery == ZERO ? 0 : possibleBattery;
    }

    public Feature getFeature() throws Exception {
        throwsExceptionIfNotLightResponse();
        Byte[] featureBytes = Arrays.copyOfRange(mMiddleContent, 11, mMiddleContent.length);
        // The high four bits of middle position 9 index Feature.Type values, and the feature bytes
        // run from position 11 to the end.
        Feature.Type type = Feature.Type.values()[mMiddleContent[9] >>> 4];
        switch (type) {
            case CCT:
                return new CctFeature(featureBytes);

            default:
                return new CctFeature(featureBytes);
        }
    }
}
