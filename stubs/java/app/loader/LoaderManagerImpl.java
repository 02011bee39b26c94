// Stand-in for androidx.loader's LoaderManagerImpl, which app.loader.LoaderManager.getInstance creates.
package app.loader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class LoaderManagerImpl extends LoaderManager {
    public LoaderManagerImpl(LifecycleOwner owner, ViewModelStore store) {
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }
}
