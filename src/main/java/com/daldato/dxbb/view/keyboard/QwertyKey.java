/*
 * A Button with no added behaviour; each shorter constructor passes null attributes and a zero
 * default style to the three-argument one.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class QwertyKey extends Button {

    public QwertyKey(Context context) {
        this(context, null);
    }

    public QwertyKey(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QwertyKey(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
