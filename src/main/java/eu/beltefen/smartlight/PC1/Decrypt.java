package eu.beltefen.smartlight.PC1;

/**
 * PC1 decryption of a byte array.
 */
public class Decrypt extends PC1Base {

    /**
     * Constructor
     * @param input byte array to decrypt
     */
    public Decrypt(byte[] input){
        super(input);
    }

    /**
     * simple inversion of the Encrypt.output() routine
     * @return decrypted byte array
     */
    public byte[] output(){
        // One output byte per input byte, so an empty input gives an empty array.
        byte[] out = new byte[input.length];
        int index = 0;
        for( byte b : input ) {
            // The keystream advances once per byte in the same order as Encrypt, so both sides
            // stay in step only when bytes are processed in sequence.
            assemble();
            /* extract two 8-bit bytes from the 16 bit interim unsigned integer */
            keyHi = (char) (interim >> 8);
            keyLo = (char) (interim & 0xFF);
            /* xor result with original byte */
            byte decoded = (byte) (b ^ (keyHi ^ keyLo));
            // The key is mixed with the decoded plain byte, just as Encrypt mixes in the plain
            // byte, which keeps the two key schedules identical.
            counter = 0x00;
            /* mix the decoded byte into every key byte */
            while( counter <= 0x0F ) {
                key[counter] = ((key[counter] & 0xFF) ^ decoded) & 0xFF;
                counter++;
            }
            out[index++]=(byte)(decoded & 0xFF);
        }
        return out;
    }
}
