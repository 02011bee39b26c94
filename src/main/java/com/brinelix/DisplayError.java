package com.brinelix;

/**
 * info container for an error to display, together with an associated action
 */
public class DisplayError {
  private final int action;
  private final String errorDescription;

  /**
   * Both values are kept as given and neither is checked, so the description may be null.
   */
  public DisplayError(final int _action, final String _errorDescription) {
    this.action = _action;
    this.errorDescription = _errorDescription;
  }

  public int getAction() {
    return action;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  @Override
  public String toString() {
    return "DisplayError [action=" + action
        + ", errorDescription=" + errorDescription + "]";
  }
}
