package eu.beltefen.smartlight.PC1;

public class Encrypt extends PC1Base {

    public Encrypt(byte[] input){
        super(input);
    }

    /**
     * Output for crypto function for PC1
     * @return encrypted byte array
     */
    public byte[] output(){
        byte[] out = new byte[input.length];
        int index = 0;
        for( byte b : input ) {
            assemble();
            // keyHi and keyLo are taken before the key update below, so this byte's mask does not
            // depend on the byte itself.
            keyHi = (char) (interim >> 8);
            keyLo = (char) (interim & 0xFF);
            /* key bytes mixed with the plain input byte */
            counter = 0x00;
            while( counter <= 0x0F ) {
                // The plain byte, not the output byte, goes into the key; Decrypt must mix in the
                // same value to recover later bytes.
                key[counter] = ((key[counter] & 0xFF) ^ b) & 0xFF;
                counter++;
            }
            /* resultant input byte xor with final key value */
            out[index++]=(byte)((b ^ (keyHi ^ keyLo)) & 0xFF);
        }
        return out;
    }
}
