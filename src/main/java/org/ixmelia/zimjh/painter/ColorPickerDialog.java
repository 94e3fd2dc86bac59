/*
 * Dialog that loads the color_picker layout, starts the actOGVW picker at a given color and passes
 * the chosen color to the caller's listener before closing. The constructor only stores the
 * listener and starting color. The views are looked up in onCreate, so picker and svBar stay null
 * until the dialog is created.
 */
package org.ixmelia.zimjh.painter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import org.ixmelia.zimjh.R;
import org.ixmelia.zimjh.ExternalResources;

public class ColorPickerDialog extends Dialog{

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private OnColorChangedListener mListener;
    int initialColor;
    ExternalResources resources;

    private actOGVW picker;
    private classAXHAADWWL svBar;
    public ColorPickerDialog(Context context,
        OnColorChangedListener listener,
        int initialColor) {
        super(context);

        // Strings such as the title come from ExternalResources rather than R.string.
        resources = new ExternalResources(context);
        mListener = listener;
        this.initialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relays the color to the caller first, then stores the picker's current color as its old
        // center color, then closes the dialog.
        OnColorChangedListener l = new OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                mListener.colorChanged(color);
                picker.setOldCenterColor(picker.getColor());
                dismiss();
            }
        };

        setContentView(R.layout.color_picker);

        picker = (actOGVW)findViewById(R.id.picker);
        svBar = (classAXHAADWWL)findViewById(R.id.svbar);

        picker.setOnColorChangedListener(l);
        picker.setOldCenterColor(initialColor);
        // links the saturation/value bar to the picker
        picker.addSVBar(svBar);

        setTitle(resources.getString("pick_color"));
    }
}
