/*
 * Base type that signs string data with a chosen MAC algorithm; sign is package-private.
 */
package app.crypto;

public abstract class Signer {

     abstract String sign(MacAlgorithm algo, String data);
}
