/*
 * Localized runtime exception with an optional cause, declared by the untyped single-result method
 * of DbQueryExecutor.
 */
package com.hp.systinet.platform.persistence;

import org.hp.systinet.localization.L10n;
import org.hp.systinet.localization.LocalizedRuntimeException;

public class TooManyRowsException extends LocalizedRuntimeException {

  private static final long serialVersionUID = 1L;

  // =================================== INSTANCE =========================================

  public TooManyRowsException(L10n message) {
    super(message);
  }

  public TooManyRowsException(L10n message, Throwable cause) {
    super(message, cause);
  }
}
