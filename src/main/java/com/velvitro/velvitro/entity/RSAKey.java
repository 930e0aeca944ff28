/*
 * Holds a public key string and nothing else.
 */
package com.velvitro.velvitro.entity;

public class RSAKey {
    public String publicKey;
}
