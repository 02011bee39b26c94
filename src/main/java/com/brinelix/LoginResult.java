/*
 * Immutable holder for the result of a login: display name, context, user guid, whether folder
 * access is restricted and whether OAuth2 was used. Values are stored as passed, with no null
 * checks.
 */
package com.brinelix;

public class LoginResult {

  private final String displayName;
  private final String context;
  private final String guidUser;
  private final boolean restrictedFolderAccess;
  private final boolean wasOAuth2;

  /**
   * The arguments are positional, and the three Strings share a type, so passing them in the wrong
   * order still compiles.
   */
  public LoginResult(final String displayName,
                     final String context,
                     final String guidUser,
                     final boolean restrictedFolderAccess,
                     final boolean wasOAuth2) {
    this.displayName = displayName;
    this.context = context;
    this.guidUser = guidUser;
    this.restrictedFolderAccess = restrictedFolderAccess;
    this.wasOAuth2 = wasOAuth2;
  }

  public String getContext() {
    return context;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getGuidUser() {
    return guidUser;
  }

  public boolean isRestrictedFolderAccess() {
    return restrictedFolderAccess;
  }

  public boolean isWasOAuth2() {
    return wasOAuth2;
  }

  @Override
  public String toString() {
    return "LoginResult{" +
            "displayName='" + displayName + '\'' +
            ", context='" + context + '\'' +
            ", guidUser='" + guidUser + '\'' +
            ", restrictedFolderAccess=" + restrictedFolderAccess +
            '}';
  }
}
