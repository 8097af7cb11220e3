/*
 * Robolectric tests of the light protocol. RegisterBroadcast builds the phone's hello and its
 * product-listing response and parses a light's register response. Product converts CCT between
 * slider position, true kelvin and the advertised byte, names group heads, and matches other
 * products in a set. PC1 encrypts and decrypts. Expected records are written with bytes(), and
 * each built record is compared after plain().
 */
package eu.beltefen.smartlight;

import static eu.beltefen.smartlight.Screens.plain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import eu.beltefen.smartlight.PC1.Decrypt;
import eu.beltefen.smartlight.PC1.Encrypt;
import eu.beltefen.smartlight.broadcast.RegisterBroadcast;
import eu.beltefen.smartlight.entity.CctFeature;
import eu.beltefen.smartlight.entity.Product;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The registration handshake with a light, Product's rules, and the PC1 cipher. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Joins the items into one array: an Integer adds its low byte and a String its ASCII bytes,
     * so bytes(0x2A, "AB") gives 2A 41 42. Any other item type throws ClassCastException.
     */
    private static byte[] bytes(Object... items) {
        byte[] out = new byte[0];
        for (Object item : items) {
            byte[] part = item instanceof String ? ((String) item).getBytes(StandardCharsets.US_ASCII)
                    : new byte[]{(byte) (int) (Integer) item};
            // Grows the array by each part's length, then copies the part onto the new end.
            out = Arrays.copyOf(out, out.length + part.length);
            System.arraycopy(part, 0, out, out.length - part.length, part.length);
        }
        return out;
    }

    /** A light's response: head, light 5, device ids 2/1, MAC, CCT type, battery 80, power 100, 4400K. */
    private static final byte[] LIGHT_RESPONSE = bytes(0x2A, 0xC8, 5, 2, 1, "1A2B3C", 0x10, 80, 100, 125, "CZMT07");

    @Test
    public void mobileHelloAndResponseReadBackThroughDecrypt() throws Exception {
        byte[] hello = new RegisterBroadcast(RegisterBroadcast.RegisterType.MobileHello).getFullContent();
        assertArrayEquals(bytes(0x2A, 0xC8, 0xAE, "CZMT00"), plain(hello));

        ArrayList<Product> products = new ArrayList<>();
        products.add(new Product("SPL", "", "9C:A5:25:1A:2B:3C", 4, 7, 80, 2, 1, new CctFeature(100, 125)));
        products.add(new Product("ST", "", "9C:A5:25:DD:EE:FF", 9, 7, 60, 3, 1, new CctFeature(100, 125)));
        byte[] response = new RegisterBroadcast(products, 7).getFullContent();
        // Each product adds a 7, its light number and the last three MAC octets as hex text, so
        // 9C:A5:25:1A:2B:3C becomes "1A2B3C"; the record ends with CZMT07.
        assertArrayEquals(bytes(0x2A, 0xC8, 7, 4, "1A2B3C", 7, 9, "DDEEFF", "CZMT07"), plain(response));
    }

    @Test
    public void lightResponseIsParsed() throws Exception {
        assertTrue(RegisterBroadcast.isLightRegisterResponse(LIGHT_RESPONSE));
        assertEquals(5, RegisterBroadcast.extractLightNumber(LIGHT_RESPONSE));
        // The record holds only the six hex characters; the parser puts the 9C:A5:25 prefix back
        // in front of them.
        assertEquals("9C:A5:25:1A:2B:3C", RegisterBroadcast.extractMacAddress(LIGHT_RESPONSE));

        RegisterBroadcast light = new RegisterBroadcast(LIGHT_RESPONSE);
        assertEquals(5, light.getLightNumber());
        // Device ids 2 and 1 read as model SPL-210B, and the advertised 125 reads back as 4400K.
        assertEquals("SPL-210B", light.getDeviceModel());
        assertEquals("9C:A5:25:1A:2B:3C", light.getMacAddress());
        assertEquals(80, light.getBattery());
        CctFeature feature = (CctFeature) light.getFeature();
        assertEquals(100, feature.getPower());
        assertEquals(4400, feature.getTrueCct());

        byte[] zeroLight = LIGHT_RESPONSE.clone();
        zeroLight[2] = (byte) 0xD5;
        assertEquals("0xD5 reads as 0", 0, new RegisterBroadcast(zeroLight).getLightNumber());
    }

    @Test
    public void foreignShortOrUnknownRecordsAreRefused() {
        byte[] foreign = LIGHT_RESPONSE.clone();
        foreign[0] = 0x4F;
        byte[] unknownDevice = LIGHT_RESPONSE.clone();
        unknownDevice[3] = 9;
        assertFalse(RegisterBroadcast.isLightRegisterResponse(foreign));
        assertFalse(RegisterBroadcast.isLightRegisterResponse(unknownDevice));
        // A foreign head and a record one byte short must both make the constructor throw; the
        // unknown device id is checked only through isLightRegisterResponse.
        for (byte[] record : new byte[][]{foreign, Arrays.copyOf(LIGHT_RESPONSE, LIGHT_RESPONSE.length - 1)}) {
            try {
                new RegisterBroadcast(record);
                fail("accepted " + Arrays.toString(record));
            } catch (Exception expected) {
                // refused
            }
        }
    }

    @Test
    public void productConvertsCctAndKeepsGroupHeadNamesInStep() {
        Context context = RuntimeEnvironment.getApplication();
        Product light = new Product("Key", "", "9C:A5:25:1A:2B:3C", 1, new CctFeature(100, 125));
        // Slider position 5 is 3300K. 4400K converts to the advertised 125 and back again.
        assertEquals(3300, light.progressToTrueCct(5));
        assertEquals(125, light.trueCctToAdvCct(4400));
        assertEquals(4400, light.advCctToTrueCct(125));
        assertEquals(96, light.getProgressMax());
        // The slider has 96 steps, and this product's 4400K sits at 48, the middle.
        assertEquals("its advertised 4400K", 48, light.getCurrentProgress());
        // Going from an odd slider step to the advertised byte and back must give the same step;
        // the static CctFeature pair with 0 as its last argument must do the same.
        assertEquals("an odd 50K step round-trips", 2, light.advCctToProgress(light.progressToAdvCct(2)));
        assertEquals(2, CctFeature.trueCctToProgress(CctFeature.progressToTrueCct(2, 0), 0));

        Product head = Product.newHeadInProductGroup(3, new CctFeature(100, 125));
        // An unnamed group head takes its name from the group number, G5 and "Group 5", and
        // follows later numbers until it gets a name of its own; an ordinary product keeps its
        // name.
        head.setGroupNumber(5, context);
        assertEquals("G5", head.getName());
        assertEquals("Group 5", head.getDescription());
        head.setName("Stage left");
        head.setGroupNumber(6, context);
        assertEquals("a name the user gave stays", "Stage left", head.getName());
        light.setGroupNumber(6, context);
        assertEquals("Key", light.getName());
    }

    @Test
    public void productsMatchByTheirAddressEndInSetsAndSerialize() throws Exception {
        Product light = new Product("Key", "", "9C:A5:25:1A:2B:3C", 1, new CctFeature(100, 125));
        Product same = new Product("Key", "", "00:11:22:1A:2B:3C", 1, new CctFeature(100, 125));
        // The two products differ in the first three MAC octets only, yet one is found in a
        // HashSet holding the other.
        assertTrue(new HashSet<>(Collections.singleton(light)).contains(same));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // After Java serialization, the feature comes back with its CCT intact.
        new ObjectOutputStream(bytes).writeObject(light);
        Product read = (Product) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(4400, ((CctFeature) read.getFeature()).getTrueCct());
    }

    @Test
    public void pc1RoundTrip() {
        byte[] message = new byte[32];
        // The fixed seed makes the 32 bytes the same on every run; the ciphertext must differ from
        // the message and decrypt back to it.
        new Random(7).nextBytes(message);
        byte[] encrypted = new Encrypt(message).output();
        assertFalse(Arrays.equals(message, encrypted));
        assertArrayEquals(message, new Decrypt(encrypted).output());
    }
}
