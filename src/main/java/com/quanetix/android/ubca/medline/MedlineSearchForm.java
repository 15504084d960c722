/*
 * Builds a scrolling search form from a JSON description: a heading with a clear button, hidden
 * text parameters, sections of text fields, dropdowns and nested disclosures, and finally a search
 * button. Every field goes into one ordered list, and parameterIndexes maps each parameter name to
 * its position. buildSearchData, restore and clearAll all walk that same list. Text edits call
 * afterTextChanged to update both buttons, while dropdown changes reach updateClearButton through
 * a handler. A parse failure or a NullPointerException stops construction early and is reported
 * through getErrorType, which callers should check before using the form.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scrollable MEDLINE search form built from a JSON description
 */
public final class MedlineSearchForm extends ScrollView implements TextWatcher {
    
    /**
     * Stays null if parsing fails before the heading is inflated, which is why updateClearButton
     * checks it.
     */
    private Button clearButton;
    /**
     * Package-visible so EditorActionListener can check and click it; it is null whenever
     * construction returned early.
     */
    Button searchButton;
    private String title;
    
    /**
     * All FormField objects in creation order: hidden parameters first, then visible elements in
     * document order, including those nested in disclosures.
     */
    private ArrayList fields;
    /**
     * Holds every text search field, required or not; isComplete lets optional ones pass.
     */
    private ArrayList requiredFields;
    /**
     * Parameter name to index in fields; a repeated name overwrites the earlier entry, so restore
     * reaches only the last field with that name.
     */
    private HashMap parameterIndexes;
    
    private ErrorType errorType;
    /**
     * Set once, from the first text element met, even if its parameter is the empty string.
     */
    private String firstParameter;
    private int searchType;
    
    /**
     * Maps a failure kind to a user message; none gives an empty string.
     */
    public static final String errorMessage(ErrorType e) {
        String message = "";
        switch (e) {
            case json: message = "A parsing error occurred.";
                break;
            case connection: message = "Make sure you have a connection.";
                break;
        }
        
        return message;
    }
    
    /**
     * Constructor
     */
    public MedlineSearchForm(final UBActivity activity,
            String jsonString,
            Handler childHandler,
            int searchType) {
        
        super(activity);
        
        // Defaults are set first because the catch blocks below return before the rest of
        // construction.
        this.title = "";
        this.fields = new ArrayList();
        this.requiredFields = new ArrayList();
        this.parameterIndexes = new HashMap();
        this.errorType = ErrorType.none;
        this.firstParameter = null;
        
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.addView(layout, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        
        this.searchType = searchType;
        
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        
        try {
            JSONObject formJson = new JSONObject(jsonString);
            // title, parameters and formSections are all mandatory: getString, getJSONObject and
            // getJSONArray throw JSONException when a key is absent, ending construction with a
            // json error.
            this.title = formJson.getString("title");
            
            RelativeLayout headingView = (RelativeLayout) layoutInflater
            .inflate(R.layout.medline_search_form_heading_rl, null);
            ((TextView) headingView.findViewById(R.id.tv))
                    .setText(title);
            layout.addView(headingView);
            
            clearButton = ((Button) headingView.findViewById(R.id.clear_b));
            clearButton.setOnClickListener(new ClearClickListener(this));
            
            JSONObject parameters = formJson.getJSONObject("parameters");
            // Each top-level parameter becomes a TextFormField holding a fixed value, with no view
            // added here; its index is recorded before the add, so the first one gets index 0.
            for (Iterator i = parameters.keys(); i.hasNext(); ) {
                String key = (String) i.next();
                // The cast requires every parameter value to be a JSON string.
                String value = (String) parameters.get(key);
                parameterIndexes.put(key, fields.size());
                fields.add(new TextFormField(key, value));
            }
            
            JSONArray sectionsJson = formJson.getJSONArray("formSections");
            for (int i = 0; i < sectionsJson.length(); i++) {
                JSONObject groupObject = sectionsJson.getJSONObject(i);
                LinearLayout groupView = buildSection(activity, groupObject);
                if (groupView != null) {
                    layout.addView(groupView, new ViewGroup.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (JSONException e) {
            errorType = ErrorType.json;
            e.printStackTrace();
            
            return;
        } catch (NullPointerException n) {
            errorType = ErrorType.connection;
            n.printStackTrace();
            
            // After either failure, searchButton stays null and no touch listener is set on the
            // layout.
            return;
        }
        
        RelativeLayout buttonLayout = (RelativeLayout) layoutInflater
                .inflate(R.layout.medl_button_fl, null);
        
        searchButton = ((Button) buttonLayout.findViewById(R.id.b));
        // Must run after all sections are built so requiredFields is complete, and after
        // searchButton is assigned just above.
        updateSearchButton();
        searchButton.setOnClickListener(new SubmitClickListener(this, activity, childHandler));
        
        layout.addView(buttonLayout);
        layout.setOnTouchListener(new HideKeyboardTouchListener(this, activity));
        
        // Sets the clear button's initial visibility from whatever input the fields already
        // report.
        updateClearButton();
    }
    
    /**
     * Helper function to build a form section
     * @return section view
     * @throws JSONException
     */
    private LinearLayout buildSection(UBActivity activity, JSONObject sectionObject)
            throws JSONException {
        // A section with a heading shows it above the grouped container; without one, elements go
        // into the plain container and the heading is hidden. The section view is returned even
        // without formElements, with both containers left at their layout defaults.
        boolean isGrouped = false;
        
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        
        LinearLayout groupLayout = (LinearLayout)
                layoutInflater.inflate(R.layout.medline_search_form_group_ll, null);
        
        TextView thisHeading = (TextView) groupLayout.findViewById(R.id.tv);
        
        if (sectionObject.has("heading")) {
            isGrouped = true;
            thisHeading.setText(sectionObject.getString("heading"));
        }
        
        if (sectionObject.has("formElements")) {
            LinearLayout elementLayout = (LinearLayout) groupLayout.findViewById(R.id.ll);
            LinearLayout plainLayout = (LinearLayout) groupLayout.findViewById(R.id.plain_ll);
            
            if (!isGrouped) {
                plainLayout.setVisibility(View.VISIBLE);
                elementLayout.setVisibility(View.GONE);
                thisHeading.setVisibility(View.GONE);
                // Redirecting elementLayout lets the loop below fill whichever container is
                // visible.
                elementLayout = plainLayout;
            } else {
                elementLayout.setVisibility(View.VISIBLE);
                plainLayout.setVisibility(View.GONE);
                thisHeading.setVisibility(View.VISIBLE);
            }
            
            JSONArray elementJson = sectionObject.getJSONArray("formElements");
            int numElements = elementJson.length();
            
            for (int j = 0; j < numElements; j++) {
                // Positional flags passed to dropdowns; with three elements, j=0 is first and j=2
                // is last.
                boolean isFirst = (j == 0);
                boolean isLast = (j == numElements - 1);
                JSONObject element = elementJson.getJSONObject(j);                
                addElement(activity, elementLayout, element, isFirst, isLast);
            }
        }
        
        return groupLayout;
    }
    
    /**
     * Add an element to a question group
     * @throws JSONException
     */
    private void addElement(UBActivity activity, LinearLayout layout,
            JSONObject elementJson, boolean isFirst, boolean isLast)
        throws JSONException {
        
        // Elements without a type are skipped, and an unknown type adds nothing because
        // elementView stays null.
        if (!elementJson.has("type")) {
            return;
        }
        
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT);
        
        String type = elementJson.getString("type");
        // Every typed element needs a title, Disclosure included; getString throws if it is
        // missing.
        String title = elementJson.getString("title");
        // The empty string means "no element-level parameter", which the dropdown branch uses to
        // read parameters from each option instead.
        String parameter = (elementJson.has("parameter"))
                ? elementJson.getString("parameter") : "";
        
        View elementView = null;
        
        if (type.equals("FormElement")) {
            boolean required = elementJson.getBoolean("required");
            
            if (firstParameter == null) {
                firstParameter = parameter;
            }
            
            TextSearchField field = new TextSearchField(activity, title, parameter, required);
            
            RelativeLayout fieldView = ((RelativeLayout) field.getView());
            elementView = fieldView;
            
            EditText editText = (EditText) fieldView.findViewById(R.id.et);
            editText.setOnEditorActionListener(new EditorActionListener(this));
            editText.addTextChangedListener(this);
            
            parameterIndexes.put(parameter, fields.size());
            fields.add(field);
            
            // Only the form's first text field asks for focus, since requiredFields is empty only
            // until the first add below.
            if (requiredFields.size() == 0) {
                editText.requestFocus();
            }
            
            // Added whether or not it is required; updateSearchButton relies on isComplete to tell
            // them apart.
            requiredFields.add(field);
            
        } else if (type.equals("ExclusiveSelectionList")) {
            JSONArray optionArray = elementJson.getJSONArray("options");
            ArrayList firstRow = new ArrayList();
            ArrayList parameterList = new ArrayList();
            ArrayList valueList = new ArrayList();
            
            DropdownSpinnerField currentDropdown;
            
            for (int i = 0; i < optionArray.length(); i++) {
                firstRow.add(((JSONObject) optionArray.get(i)).getString("title"));
                
                // Without an element-level parameter, each option may name its own; all such names
                // map to the index of the single dropdown about to be added. Options with
                // parameters a and b both get the current fields.size(), and options without one
                // get "" to keep parameterList aligned with firstRow.
                if (parameter.length() == 0) {
                    if (((JSONObject) optionArray.get(i)).has("parameter")) {
                        String param = ((JSONObject) optionArray.get(i)).getString("parameter");
                        parameterList.add(param);
                        parameterIndexes.put(param, fields.size());
                    } else {
                        parameterList.add("");
                    }
                }
                
                // valueList stays aligned with the options, using "" where an option has no value.
                if (((JSONObject) optionArray.get(i)).has("value")) {
                    valueList.add(((JSONObject) optionArray.get(i)).getString("value"));
                } else {
                    valueList.add("");
                }
            }
            
            // Each dropdown gets its own handler on the constructing thread; its messages only
            // reach updateClearButton, so dropdown changes never re-enable search.
            Handler handler = new Handler(new FormUpdateCallback(this));
            
            if (parameter.length() > 0) {
                currentDropdown = new DropdownSpinnerField(activity, firstRow,
                        title, parameter, valueList, handler, false, isFirst, isLast);
                // Recorded before fields.add, so the index equals the dropdown's position in
                // fields.
                parameterIndexes.put(parameter, fields.size());
            } else {
                currentDropdown = new DropdownSpinnerField(activity, firstRow,
                        title, parameterList, valueList, handler, false, isFirst, isLast);
            }
            
            fields.add(currentDropdown);
            
            elementView = currentDropdown.getView();
        } else if (type.equals("Disclosure")) {
            // Form elements nested under a disclosure are displayed in a plain vertical body
            JSONArray subelements = elementJson.getJSONArray("formElements");
            
            LinearLayout disclosure = new LinearLayout(activity);
            disclosure.setOrientation(LinearLayout.VERTICAL);
            
            LinearLayout disclosureBody = new LinearLayout(activity);
            disclosureBody.setOrientation(LinearLayout.VERTICAL);
            disclosure.addView(disclosureBody, new ViewGroup.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            
            int numElements = subelements.length();
            
            // Subelements recurse into the disclosure body with the parent's isFirst but their own
            // isLast; nested text fields and dropdowns join fields and parameterIndexes like
            // top-level ones.
            for (int i = 0; i < numElements; i++) {
                JSONObject subelement = subelements.getJSONObject(i);
                boolean subIsLast = (i == numElements - 1);
                addElement(activity, disclosureBody, subelement, isFirst, subIsLast);
            }
            
            elementView = disclosure;
        }
        
        if (elementView != null) {
            layout.addView(elementView, layoutParams);
        }
    }
    
    
    /**
     * Whether to show the "clear" button
     */
    final void updateClearButton() {
        // Counts hidden parameter fields too, and stops at the first field that reports input.
        boolean show = false;
        for (Iterator i = fields.iterator(); i.hasNext(); ) {
            FormField f = (FormField) i.next();
            if (f.hasInput()) {
                show = true;
                break;
            }
        }
        
        if (clearButton != null) {
            clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Enables or disables the "search" button based on the current state of the form
     */
    private void updateSearchButton() {
        // Search is enabled only when every text field passes isComplete, and stays enabled when
        // there are none; text is opaque white when enabled and grey when disabled.
        boolean allFilled = true;
        for (int i = 0; i < requiredFields.size(); i++) {
            if (!((FormField) requiredFields.get(i)).isComplete()) {
                allFilled = false;
            }
        }
        searchButton.setEnabled(allFilled);
        if (allFilled) {
            searchButton.setTextColor(0xffffffff);
        } else {
            searchButton.setTextColor(0xff888888);
        }
    }
    
    @Override
	public final void afterTextChanged(Editable s) {
		updateSearchButton();
		updateClearButton();
	}
    
    @Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
    
    public final ErrorType getErrorType() {
        return errorType;
    }
    
    /**
     * Requests focus on each text field's view in turn, so focus ends on the last one that accepts
     * it.
     */
    public final void focusRequiredFields() {
        for (Iterator i = requiredFields.iterator(); i.hasNext(); ) {
            FormField f = (FormField) i.next();
            f.getView().requestFocus();
        }
    }
    
    /**
     * Produces parallel name and value arrays in field order; one hidden parameter plus two text
     * fields gives length 3, with the hidden one at index 0.
     */
    public final SearchData buildSearchData() {
        int numParams = fields.size();
        String[] in_parameters = new String[numParams];
        String[] in_values = new String[numParams];

        for (int i = 0; i < numParams; i++) {
            in_parameters[i] = ((FormField) fields.get(i)).getName();
            in_values[i] = ((FormField) fields.get(i)).getValue();
        }
        
        return (new SearchData(in_parameters, in_values, searchType));
    }

    public final String getFirstParameter() {
        return firstParameter;
    }
    
    public final void clearAll() {
        for (Iterator i = fields.iterator(); i.hasNext(); ) {
            FormField f = (FormField) i.next();
            f.clear();
        }
        updateClearButton();
    }

    /**
     * Walks parameter names rather than fields; a dropdown listed under several option parameters
     * receives setValue once per name, and the last one visited in HashMap order wins.
     */
    public final void restore(SearchData in_searchData) {
        for (Iterator i = parameterIndexes.keySet().iterator(); i.hasNext(); ) {
            String parameter = (String) i.next();

            String value = in_searchData.getValue(parameter);
            // Every stored value is an Integer from fields.size(), so this unboxing cast holds for
            // each key.
            int index = ((Integer) parameterIndexes.get(parameter)).intValue();
            FormField f = (FormField) fields.get(index);
            f.setValue(value);
        }
    }
    
    @Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

    /**
     * Fills only the first TextSearchField, passing over the hidden parameter fields that come
     * before it.
     */
    public final void setFirstValue(String value) {
        for (Iterator i = fields.iterator(); i.hasNext(); ) {
            FormField f = (FormField) i.next();
            if (f instanceof TextSearchField) {
                f.setValue(value);
                break;
            }
        }
    }
}
