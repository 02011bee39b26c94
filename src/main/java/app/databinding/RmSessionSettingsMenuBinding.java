package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brinelix.R;

import remote.ui.PlayerControlListener;

public class RmSessionSettingsMenuBinding extends ButtonBarBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.top_left_buttons, 9);
        sViewsWithIds.put(R.id.top_right_buttons, 10);
        sViewsWithIds.put(R.id.divider, 11);
        sViewsWithIds.put(R.id.divider3, 12);
        sViewsWithIds.put(R.id.divider4, 13);
        sViewsWithIds.put(R.id.spinner, 14);
        sViewsWithIds.put(R.id.spinner_label, 15);
        sViewsWithIds.put(R.id.textView2, 16);
    }

    // bit 0: view model changed, bit 1: everything invalidated
    public long mDirtyFlags = -1L;

    public RmSessionSettingsMenuBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
    }

    private RmSessionSettingsMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.Button) bindings[1], (android.widget.Button) bindings[2],
                (android.widget.Button) bindings[3], (android.widget.Button) bindings[4],
                (android.widget.Button) bindings[5], (android.widget.Button) bindings[6],
                (android.widget.Button) bindings[7], (android.widget.Button) bindings[8],
                (android.widget.LinearLayout) bindings[9], (android.widget.LinearLayout) bindings[10],
                (View) bindings[11], (View) bindings[12], (View) bindings[13], (android.widget.Spinner) bindings[14],
                (android.widget.TextView) bindings[15], (android.widget.TextView) bindings[16]);
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        button1.setTag(null);
        button2.setTag(null);
        button3.setTag(null);
        button4.setTag(null);
        button5.setTag(null);
        button6.setTag(null);
        button7.setTag(null);
        button8.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        if ((dirtyFlags & 0x2L) != 0L) {
            button1.setOnClickListener(new Callback(1));
            button2.setOnClickListener(new Callback(2));
            button3.setOnClickListener(new Callback(3));
            button4.setOnClickListener(new Callback(4));
            button5.setOnClickListener(new Callback(5));
            button6.setOnClickListener(new Callback(6));
            button7.setOnClickListener(new Callback(7));
            button8.setOnClickListener(new Callback(8));
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(PlayerControlListener viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }

    // the click of each button goes to the view model set at click time
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        PlayerControlListener viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        switch (sourceId) {
            case 1: viewModel.onSendKeys(1); break;
            case 2: viewModel.onQualityChanged(2); break;
            case 3: viewModel.onQualityChanged(3); break;
            case 4: viewModel.onQualityChanged(1); break;
            case 5: viewModel.onSendKeys(0); break;
            case 6: viewModel.onClickRestart(callbackArg); break;
            case 7: viewModel.onSendKeys(2); break;
            default: viewModel.onClickTerminateSession(callbackArg); break;
        }
    }

    public final class Callback implements View.OnClickListener {
        public final int sourceId;

        public Callback(int sourceId) {
            this.sourceId = sourceId;
        }

        @Override
        public void onClick(View view) {
            _internalCallbackOnClick(sourceId, view);
        }
    }
}
