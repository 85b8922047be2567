package com.solmero.android.network;

/**
 * The content of an API answer that carries no data.
 */
public class EmptyEntity implements Entity {
}
