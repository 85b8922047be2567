/*
 * Immutable bus event reporting whether a bank card is bound.
 */
package com.solmero.android.payments.net.content;

public class BankBindEvent {

  private boolean bound;

  public BankBindEvent(boolean bound) {
    this.bound = bound;
  }

  public boolean isBound() {
    return bound;
  }
}
