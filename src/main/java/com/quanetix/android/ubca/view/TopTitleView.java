/*
 * Keeps its text fully transparent until a title has been set and the view has changed size. On
 * the first such size change it switches to the gray title colour and, if the text wraps onto more
 * than one line, shrinks the text by 2 px.
 */
package com.quanetix.android.ubca.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TopTitleView extends TextView {
  private static final int TITLE_COLOR = 
    Color.argb(255, 86, 86, 86);
  private boolean hasTitle = false, titleSized = false;
  
  public TopTitleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setTextColor(Color.argb(0, 0, 0, 0));
  }
  
  public TopTitleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setTextColor(Color.argb(0, 0, 0, 0));
  }
  
  public final void setTitle(String title) {
    hasTitle = true;
    setText(title);
  }
  
  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    // titleSized makes this happen only once, so later resizes never shrink the text again.
    if (!titleSized && hasTitle) { 
      titleSized = true;
      setTextColor(TITLE_COLOR);
      if (getLineCount() > 1)
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
        getTextSize() - 2);
    }
  }  
}
