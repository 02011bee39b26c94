/*
 * Application subclass holding an AppComponent field; onCreate only calls the superclass.
 */
package com.brinelix;

import android.app.Application;

import core.AppComponent;

public class BrinelixApplication extends Application {

  public AppComponent component;

  @Override
  public void onCreate() {
    super.onCreate();
  }

}
