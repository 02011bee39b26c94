/*
 * Base activity that gives subclasses one AppComponent shared through the application object.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.os.Bundle;

import com.brinelix.BrinelixApplication;
import core.AppComponent;

public abstract class BaseActivity extends Activity {
    /**
     * Builds the component on the first call from any activity and reuses it afterwards; it gets
     * the application context, so it holds no reference to an activity.
     */
    public AppComponent getAppManager() {
        BrinelixApplication application = (BrinelixApplication)getApplication();
        if(application.component == null) {
            application.component = new AppComponent(application.getApplicationContext());
        }
        return application.component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
