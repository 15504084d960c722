package com.quanetix.android.ubca.medline;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanetix.android.ubca.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ArticleJsonHandler:  parses the Grapherence JSON fetched by
 *                      MedlineToolbarBuilder and fills in its toolbar
 */
final class ArticleJsonHandler implements Handler.Callback {
    // reference to MedlineToolbarBuilder from which we started
    final MedlineToolbarBuilder owner;
    
    // handler class - init by passing owner in constructor
    ArticleJsonHandler(final MedlineToolbarBuilder owner) {
        // The owner's jsonResult, toolbarLayout, webView and activity are read and written from
        // handleMessage.
        this.owner = owner;
    }
    
    // handle the callback message with JSON and then
    // populate owner's toolbar and webView
    @Override
    public boolean handleMessage(final Message msg) {
    
        // grab the JSON we want to parse
        owner.jsonResult = (String)msg.obj;
        
        // anything?  if not, we're done
        if ( owner.jsonResult == null || owner.jsonResult.length() <= 0 ) {
            // An empty or null result leaves the toolbar as inflated. The null is still stored in
            // jsonResult, so the next buildToolbar call fetches again instead of replaying.
            return false;
        }
        
        // do it!
        try {
            
            // turn the JSON into a single keyed hash
            final JSONObject result = new JSONObject(owner.jsonResult);
            
            // map out all fields from JSON for this Grapherence look-up
            final String title = result.getString("title");
            // getString throws JSONException on any missing key, so one absent field skips the
            // rest of the toolbar setup.
            final String pmid = result.getString("pmid");
            final String source = result.getString("source");
            final String authors = result.getString("authors");
            final String helpUrl = result.getString("help-url");
            
            // the JSON list to populate our graph buttons
            final JSONArray graphs = result.getJSONArray("graph-link");
            
            // reference to the RadioGroup
            final RadioGroup radioGroup =
                (RadioGroup)owner.toolbarLayout.findViewById(R.id.rg);
            
            // reset since we'll rebuild the buttons
            radioGroup.removeAllViews();
            
            // array to store all of the URLs for the graphs
            // (plus one is needed for help URL)
            String[] graphUrls = new String[graphs.length() + 1];
            
            // most recent JSON entry for the interim result
            JSONObject graph;
            
            // temporary int var
            int i;
            
            // for each of them, build a new button and add it in:
            for ( i = 0; i < graphs.length(); i++ ) {
                // grab latest entry from JSON array of graph links
                graph = graphs.getJSONObject(i);
                
                // store the URL
                graphUrls[i] = graph.getString("url");
                
                // new Button
                final RadioButton newButton = new RadioButton(owner.activity);
                
                // the button's id is its index
                newButton.setId(i);
                
                // white text
                newButton.setTextColor( Color.WHITE );
                
                // the graph's title
                newButton.setText(
                    graph.getString("title")
                );
                
                // set correct background style
                if ( i == 0 ) {
                    // The first button gets the left-edge style, checked before the last, so a
                    // single graph is styled left, not right.
                    newButton.setBackgroundResource(
                        R.drawable.btn_states_grapherence_left
                    );
                } else if ( i == (graphs.length() - 1) ) {
                    // The last button of two or more gets the right-edge style.
                    newButton.setBackgroundResource(
                        R.drawable.btn_states_grapherence_right
                    );
                } else {
                    // Any button between the first and last gets the middle style.
                    newButton.setBackgroundResource(
                        R.drawable.btn_states_grapherence_middle
                    );
                }
                
                // set no-op button drawable
                newButton.setButtonDrawable(R.drawable.img_nothing);
                
                // add the Button to the RadioGroup Container
                radioGroup.addView(
                    newButton,
                    new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                );
                
                // if this graph tab is marked as selected
                // by our JSON, push it into the webView
                if ( graph.getBoolean("selected") ) {                    
                    // mark this RadioButton accordingly
                    newButton.setChecked(true);                
                    
                    // load the graph's URL
                    owner.webView.loadUrl( graph.getString("url") );
                }
            }
            
            // the help URL is the last one in the array
            graphUrls[i] = helpUrl;
            
            // the help button clears the graph selection
            // and loads the help URL
            ((Button)owner.toolbarLayout.findViewById(R.id.help_b))
                .setOnClickListener( new HelpClickListener(this, radioGroup, graphUrls) );
            
            // add author info
            ((TextView)owner.toolbarLayout
                .findViewById(R.id.authors_tv))
                .setText(authors);
            
            // add title
            final TextView titleTextView = (TextView)owner.toolbarLayout
                .findViewById(R.id.title_tv);
            // Tapping the title opens the citation for the pmid from the JSON, not the builder's
            // pmid.
            titleTextView.setText(title);
            
            // make the title clickable
            titleTextView.setOnClickListener(
                new ViewCitationClickListener(this, pmid, title)
            );
            
            // journal source info
            final TextView sourceTextView = (TextView)owner.toolbarLayout
                .findViewById(R.id.source_tv);
            
            // italic source
            final SpannableString titleString = new SpannableString(source);
            // Italic covers the whole source string; an empty source gives a zero-length span.
            titleString.setSpan(
                new StyleSpan(Typeface.ITALIC),                
                0,
                source.length(),
                0
            );
            
            // apply to the TextView
            sourceTextView.setText(titleString);
            
            // based on push state of the RadioButton, fetch
            radioGroup.setOnCheckedChangeListener(
                new RadioUrlListener( this, graphUrls )
            );
        }
        
        catch ( JSONException jsonException ) {
            // just log it
            jsonException.printStackTrace();
        }
    
        // and we're done
        return false;
    }
}
