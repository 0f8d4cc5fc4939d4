/*
 * Combines a SeekBar and a TextView from an inflated layout into a slider that can report negative
 * values. A SeekBar's progress starts at 0, so getProgressValue and setValue shift the value by
 * the absolute minimum, and setRange sets the maximum to cover both ends. An inner listener
 * refreshes the label and forwards user moves to an outside listener, passing the shifted value
 * instead of the raw progress.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.collagemaker.R;

public class SeekBarWithTextView extends LinearLayout {
    /**
     * When true, the default label shows range minus the value instead of the value itself.
     */
    private boolean reversed;
    /**
     * Upper end given to setRange, 100 until then; only the reversed label uses it.
     */
    private int range;
    private int minValue;
    /**
     * When set, it replaces the number label entirely; format takes no arguments, so it has to
     * read the value on its own.
     */
    private TextFormatter formatter;
    private SeekBar.OnSeekBarChangeListener changeListener;
    private SeekBar seekBar;
    private TextView textView;

    public SeekBarWithTextView(Context context) {
        super(context);
        this.range = 100;
        this.init(context);
    }

    public SeekBarWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.range = 100;
        this.init(context);
    }

    public SeekBarWithTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.range = 100;
        this.init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.seekbar_textview, this, true);
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        this.textView = (TextView) this.findViewById(R.id.seekbar_textview);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                if (SeekBarWithTextView.this.changeListener != null) {
                    SeekBarWithTextView.this.changeListener.onStopTrackingTouch(seekBar);
                }
                // Refreshes the label after the outside listener has been told that the touch
                // ended.
                SeekBarWithTextView.this.updateText();
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                if (SeekBarWithTextView.this.changeListener != null) {
                    SeekBarWithTextView.this.changeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes stop here; setValue and setRange refresh the label
                // themselves and do not notify the listener.
                if (fromUser) {
                    SeekBarWithTextView.this.updateText();
                    if (SeekBarWithTextView.this.changeListener != null) {
                        // The listener receives the shifted value, not the SeekBar's raw progress
                        // argument.
                        SeekBarWithTextView.this.changeListener.onProgressChanged(seekBar, SeekBarWithTextView.this.getProgressValue(), fromUser);
                    }
                }
            }
        });
    }

    public final void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public final void setDefaultThumb() {
        this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.bg_progressbar_tattoo));
    }

    private void updateText() {
        if (this.formatter == null) {
            // For example, with setRange(0, 100) and a value of 30, the reversed label reads 70.
            this.textView.setText(String.valueOf(this.reversed ? this.range - this.getProgressValue() : this.getProgressValue()));
        } else {
            this.textView.setText(this.formatter.format());
        }
    }

    public final int getProgressValue() {
        // Maps progress back to a value. With setRange(-50, 50) the max is 100, so progress 0
        // gives -50 and progress 100 gives 50. A positive minimum shifts by the same amount, so
        // setRange(10, 50) yields values from -10 to 50.
        return this.seekBar.getProgress() - Math.abs(this.minValue);
    }

    public final void setChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.changeListener = onSeekBarChangeListener;
    }

    public final void setValue(int value) {
        // Call setRange first, because the shift uses the current minValue and SeekBar clamps
        // progress to the current max.
        this.seekBar.setProgress(value + Math.abs(this.minValue));
        this.updateText();
    }

    public final void setRange(int min, int max) {
        this.minValue = min;
        this.range = max;
        // The thumb does not move here; the current progress is read under the new minimum, and
        // SeekBar clamps it if it exceeds the new max.
        this.seekBar.setMax(max + Math.abs(min));
        this.updateText();
    }

    public final void setControlEnabled(boolean enabled) {
        this.seekBar.setEnabled(enabled);
        // The text switches between the two color resources to match the enabled state.
        int colorRes = enabled ? R.color.white_color : R.color.color_515254;
        this.textView.setTextColor(this.getResources().getColor(colorRes));
    }

    public interface TextFormatter {
        String format();
    }

}
