/*
 * Lists MAC algorithms whose constant names serve directly as JCA algorithm names.
 */
package app.crypto;

public enum MacAlgorithm {
    HmacSHA1,
    HmacSHA256,
    HmacMD5,
    ;
}
