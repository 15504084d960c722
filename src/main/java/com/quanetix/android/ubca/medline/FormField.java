package com.quanetix.android.ubca.medline;

import android.view.View;

/**
 * Generic search form entry field
 */
public abstract class FormField {
    
    private View view;
    private String name;
    private boolean required;
    
    /**
     * Constructor
     */
    public FormField(String name, boolean required) {
        this.view = null;
        this.name = name;
        this.required = required;
    }
    
    /**
     * Is the field filled?
     * @return is the field filled?
     */
    public abstract boolean isFilled();
    
    /**
     * Determines if the field has complete input, if required
     * @return  whether the field has complete input, if required
     */
    public final boolean isComplete() {
        return required ? isFilled() : true;
    }
    
    /**
     * Clear the form field
     */
    public abstract void clear();
    
    /**
     * Get the parameter name
     * @return name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Get the value
     * @return value
     */
    public abstract String getValue();
    
    /**
     * Get the field view
     * @return a View
     */
    public final View getView() {
        return view;
    }
    
    /**
     * Set the value
     */
    public abstract void setValue(String s);
    
    /**
     * Sets the view
     */
    protected final void setView(View v) {
        this.view = v;
    }

    /**
     * Determines whether the field has input
     * @return whether the field has input
     */
    public abstract boolean hasInput();
}
