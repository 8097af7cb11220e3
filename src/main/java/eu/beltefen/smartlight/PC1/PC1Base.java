/*
 * Keeps the key and register state of the PC1 stream cipher that Encrypt and Decrypt drive one
 * byte at a time. For each byte a subclass calls assemble(), which builds eight 16-bit words from
 * the sixteen key slots and runs code() on each, XOR-folding the eight results into interim. carry
 * and regSi survive from one code() call to the next and across bytes, so a Decrypt must start
 * from a fresh instance and read bytes in the same order as the Encrypt that produced them.
 */
package eu.beltefen.smartlight.PC1;

/**
 * PC1 cryptography
 * Shared key schedule and state of the PC1 stream cipher used by Encrypt and Decrypt.
 */

public abstract class PC1Base {

    /**
     * char registers give 16-bit unsigned arithmetic: each cast back to char keeps a product
     * modulo 65536, so 0x0100 * 0x0100 becomes 0.
     */
    protected char regA, regB, counter, regC, regD, regSi, temp, carry, index, interim, keyHi, keyLo, result;
    protected byte[] input;
    protected int[] key = new int[17];
    private char buffer[] = new char[8];

    /* 16-byte key */
    private int[] password = new int[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };

    private short seed;
    public PC1Base(byte[] input){
        this.input = input;
        System.arraycopy(password, 0, key, 0, Math.min(16, password.length));
    }

    protected void assemble(){
        /* each word of the 8-word buffer is built from two key bytes, chained with the previous word */
        buffer[0] = (char)((key[0]*256)+key[1]);
        code();
        interim = result;
        buffer[1] = (char) (buffer[0] ^ (key[2]*256) + key[3]);
        code();
        interim = (char) ((int) interim ^ result);
        buffer[2] = (char) (buffer[1] ^ (key[4]*256) + key[5]);
        code();
        interim = (char) ((int) interim ^ result);
        buffer[3] = (char) (buffer[2] ^(key[6]*256) + key[7]);
        code();
        interim = (char) ((int) interim ^ result);
        buffer[4] = (char) (buffer[3] ^ (key[8]*256) + key[9]);
        code();
        interim = (char) ((int) interim ^ result);
        buffer[5] = (char) (buffer[4] ^ (key[10]*256) + key[11]);
        code();
        interim = (char) ((int) interim ^ result);
        buffer[6] = (char) (buffer[5] ^ (key[12]*256) + key[13]);
        code();
        interim = (char) ((int) interim ^ result);
        buffer[7] = (char) (buffer[6] ^ (key[14]*256) + key[15]);
        code();
        interim = (char)((int) interim ^ result);
        // Rewinds index so the next assemble() starts again at word 0.
        index = 0;
    }

    /**
     * Replaces buffer[index] with word * regB + 1, sets result to that new word XOR the new carry,
     * and advances index.
     */
    private void code(){
        regD = (char) (carry+index);
        this.regA = buffer[index];
        regC = 0x015A;
        regB=0x4E35;
        temp = regA;
        regA = regSi;
        regSi = temp;
        temp = regA;
        regA = regD;
        regD = temp;

        if( regA != 0 ) {
            regA = (char) ( regA * regB );
        }
        temp = regA;
        regA = regC;
        regC = temp;
        if( regA != 0 ) {
            regA = (char) ( regA * regSi );
            regC = (char) ( regA + temp );
        }
        temp = regA;
        regA = buffer[index];
        regSi = temp;
        regA = (char) ( regA * regB );
        regD = (char) ( regC + regD );

        regA = (char) ( regA + 0x01 );
        carry = regD;
        buffer[index] = (char) ( regA );

        result = (char)(regA ^ carry );

        index++;

    }
}
