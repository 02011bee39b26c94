/*
 * Holds references to a button bar's views for a concrete binding subclass: eight buttons, a
 * divider and a spinner, all passed in through the constructor. It also has a viewModel field of
 * type PlayerControlListener. The abstract setViewModel leaves binding that listener to the
 * subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import remote.ui.PlayerControlListener;

public abstract class ButtonBarBinding extends ViewDataBinding {

    /**
     * Unlike the view fields this is neither final nor set by the constructor, so it stays null
     * until something assigns it.
     */
    public PlayerControlListener viewModel;
    public final Button button1;
    public final Button button2;
    public final Button button3;
    public final Button button4;
    public final Button button5;
    public final Button button6;
    public final Button button7;
    public final Button button8;
    public final View divider;
    public final Spinner spinner;

    /**
     * The view arguments must arrive in exactly this order. Every button has the same type, so
     * swapping two of them still compiles but binds each to the wrong field.
     */
    public ButtonBarBinding(Object component, View root, int localFieldCount
        , Button button1
        , Button button2
        , Button button3
        , Button button4
        , Button button5
        , Button button6
        , Button button7
        , Button button8
        , LinearLayout topLeftButtons
        , LinearLayout topRightButtons
        , View divider
        , View divider3
        , View divider4
        , Spinner spinner
        , TextView spinnerLabel
        , TextView textView2
    ) {
        super(component, root, localFieldCount);
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.button5 = button5;
        this.button6 = button6;
        this.button7 = button7;
        this.button8 = button8;
        this.divider = divider;
        this.spinner = spinner;
    }

    /**
     * Abstract, so a concrete subclass decides how the listener is stored and when the views are
     * refreshed.
     */
    public abstract void setViewModel(PlayerControlListener viewModel);
}
