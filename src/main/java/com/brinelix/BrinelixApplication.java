package com.brinelix;

import android.app.Application;

import di.AppComponent;

public class BrinelixApplication extends Application {

  public AppComponent component;

  @Override
  public void onCreate() {
    super.onCreate();
  }

}
