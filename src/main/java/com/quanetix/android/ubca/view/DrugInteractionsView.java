package com.quanetix.android.ubca.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.DrugInteractionAdapter;
import com.quanetix.android.ubca.adapter.IndexAdapter;
import com.quanetix.android.ubca.category.DrugInteractionsCategory;
import com.quanetix.android.ubca.image.IconCache;
import com.quanetix.android.ubca.utility.ClickFeedbackListener;

/**
* User interface displaying two views: one with a list of drugs,
* and the other listing interactions based on the selected drugs.
*/

public final class DrugInteractionsView extends ViewFlipper
{
    /**
    *   The state to choose the drugs, default state
    */
    boolean atRootLevel = true;

    /**
    *   The list of drugs to choose from
    */
    ListView drugsListView;

    /**
     * Child 0 of the flipper is the drugs list and child 1 is the interactions list. atRootLevel
     * tracks which one is shown.
     */
    private RelativeLayout drugsListLayout, interactionsLayout;

    private UBActivity activity;

    /**
    *   The adapter for the interactions list
    */
    DrugInteractionAdapter interactionsAdapter;


    // The control for searching the drugs list
    EditText jumpToEditText = null;

    // Flash drawable to animate flash in list item
    private TransitionDrawable flashDrawable;
    private int lastInteractionCount;
    /**
     * The flag is static, so the "interactions found" toast appears once per process until the
     * count falls back to zero, even across view instances.
     */
    private static boolean toastShown;


    /**
    *   Constructor
    *
    *   @param ctx      Context
    *   @param cat      The drug interactions category whose drugs
                        are listed to choose from
    *   @param resultHandler Handler to call when user
                            clicks interaction item
    *   @param categoryHandler Handler to call when user
                            clicks category icon
    */

    public DrugInteractionsView (
        UBActivity ctx, DrugInteractionsCategory cat,
        Handler resultHandler, Handler categoryHandler)
    {
        super (ctx);

        this.activity = ctx;

        /////////////////////////////////////////////////////////////
        ///
        ///     Part 1: The Drugs list
        ///

        drugsListLayout = (RelativeLayout)ctx.getLayoutInflater().
            inflate (R.layout.drugs_list_group, null);


        interactionsLayout = (RelativeLayout)ctx.getLayoutInflater().
            inflate (R.layout.interactions_view_group, null);

        // Initialize flash drawable
        flashDrawable = null;


        ///
        ///     Retrieve list view item
        ///

        drugsListView = (ListView)drugsListLayout.findViewById
                (R.id.drugs_list_view);


        interactionsAdapter = new DrugInteractionAdapter (
            activity, cat);

        // The same adapter is shared with the jump-to watcher and the click listener, so that
        // positions agree between them.
        final IndexAdapter la = new IndexAdapter (activity, cat, true);

        drugsListView.setAdapter (la);

        drugsListView.setOnItemClickListener (
            new DrugListItemClickListener (this, la));

        drugsListView.setDivider (getResources()
            .getDrawable (R.drawable.list_divider));

        drugsListView.setDividerHeight (1);
        drugsListView.requestFocus();
        // Multiple choice mode keeps the check state of each drug; InteractionItemClickListener
        // clears it by rank.
        drugsListView.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);


        ///////////////////////////////////////////////////////////////
        ///
        ///     Interactions layout
        ///

        ListView lv = (ListView)interactionsLayout.findViewById
                (R.id.interactions_list_view);


        ///
        ///     Create the "Show interactions" button
        ///

        final Button interactionsButton = (Button)(
            drugsListLayout.findViewById (R.id.interaction_show_button));

        // Handle click
        //
        interactionsButton.setOnClickListener (
            new ShowInteractionsClickListener (this, activity));


        /////////////////////////////
        //
        //  JumpTo (EditText)
        //
        /////////////////////////////

        jumpToEditText = (EditText)drugsListLayout
            .findViewById (R.id.jump_to_edit_text);

        jumpToEditText.setVisibility (View.VISIBLE);

        ((EditText)jumpToEditText).addTextChangedListener
            (new JumpToTextWatcher (this, la));

        //////////////////////////////////////////////////////

        lv.setAdapter (interactionsAdapter);

        lv.setOnItemClickListener (
            new InteractionItemClickListener (this, resultHandler));


        /////////////////////////////////////////////////////////////
        ///
        ///     Category icon and title
        //

        TextView tv = (TextView)interactionsLayout.findViewById
                (R.id.index_title_text);

        tv.setText (cat.getName());

        IconCache ic = IconCache.getInstance();

        ImageView iv = (ImageView)drugsListLayout.findViewById
                (R.id.category_iv);

        // This listener is replaced below on tablets, where the icon becomes a back button that
        // finishes the activity.
        iv.setOnClickListener (
            new CategoryIconClickListener (this, categoryHandler));

        if (ctx.isTabletFlag ())
        {
            iv.setImageResource (R.drawable.back_button_states);

            iv.setOnClickListener (
                new FinishActivityClickListener (this, activity));
        }
        else
        {
            ic.showNamedIcon (activity, cat.getName(), iv, false);

            iv.setOnTouchListener (new ClickFeedbackListener());
        }

        iv = (ImageView)interactionsLayout.findViewById
                (R.id.category_iv);

        if (activity.isTabletFlag ())
        {
                iv.setImageResource (R.drawable.back_button_states);
        }
        else
        {
            ic.showNamedIcon (activity, cat.getName(), iv, false);

            iv.setOnTouchListener (new ClickFeedbackListener());
        }

        iv.setOnClickListener (
            new GoBackClickListener (this));


        /////////////////////////////////////////////////////////////////
        //
        //  Final setup
        //

        addView (drugsListLayout, new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        // The order of these addView calls fixes the flipper's children: drugs first, interactions
        // second. showNext and showPrevious depend on that order.
        addView (interactionsLayout, new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Update button
        //
        updateInteractionButton();
    }



    /////////////////////////////////////////////////////////////////////
    ///
    ///     Auxiliary UI functions
    ///

    /**
    *   Apply an animation to the view flipper,
    *   using whichever state the view is in
    *   (List of drugs, or interactions)
    */

    final void applySlideAnimation (Context ctx)
    {
        // At the root, the slide goes leftward, toward the interactions; otherwise rightward, back
        // to the drugs. Callers must invoke this before changing atRootLevel.
        if (atRootLevel)
        {
            this.setInAnimation(AnimationUtils.loadAnimation(ctx,
                R.anim.slideleftin));

            this.setOutAnimation(AnimationUtils.loadAnimation(ctx,
                R.anim.slideleftout));
        }
        else
        {
            this.setInAnimation(AnimationUtils.loadAnimation(ctx,
                R.anim.sliderightin));

            this.setOutAnimation(AnimationUtils.loadAnimation(ctx,
                R.anim.sliderightout));
        }
    }

    /**
    *   Update the button used to triggered the
    *   display of interactions. Update the
    *   button text showing how many interactions are
    *   undergoing.
    */

    final void updateInteractionButton()
    {
        // Retrieve the interactions count from the adapter
        //
        int interactionsCount = interactionsAdapter.getInteractionCount();

        // Locate the button
        //
        Button cmd  = (Button)findViewById (R.id.interaction_show_button);

        if (interactionsCount == 0)
        {
            cmd.setText (R.string.nointeractions);
        }
        else
        {
            // The singular form is used only for exactly one, e.g. 1 gives "1 interaction" and 3
            // gives "3 interactions".
            cmd.setText (interactionsCount == 1?
                "1 " + activity.getString (R.string.interaction):
                interactionsCount + " " + activity.getString
                    (R.string.interactions));
        }

        // Set button enabled state, if any drug
        // has been selected
        //
        cmd.setEnabled (interactionsAdapter.getSelectedCount() > 0);

        /*
        *   If an interaction was found, toast it
        */

        if (interactionsCount > 0)
        {
            if (toastShown == false)
            {
                toastShown = true;

                Toast.makeText (activity, interactionsCount == 1 ?
                    "An interaction has been found." :
                    "Interactions have been found.",
                    Toast.LENGTH_LONG).show();
            }

            // Does the interactions grid have more interactions
            // than previously?
            //
            if (interactionsCount > lastInteractionCount)
            {
                // The transition drawable is created once and reused for later flashes.
                if (flashDrawable == null)
                {
                    RelativeLayout rl = (RelativeLayout)drugsListLayout
                        .findViewById (R.id.drugs_list_button_layout);

                    rl.setBackgroundResource (R.drawable.interactions_flash);
                    flashDrawable = (TransitionDrawable)rl.getBackground();
                }

                // Start flash animation
                //
                flashDrawable.startTransition (500);
            }

            // Remember the interactions count
            //
            lastInteractionCount = interactionsCount;
        }
        else
        {
            // Dropping to zero re-arms the toast and resets the baseline, so the next interaction
            // found flashes again.
            toastShown = false;
            lastInteractionCount = 0;
        }
    }

    /**
    *   Whether the view can go back to the drugs list.
    *
    *   @return true if not in first/root view
    *   (switching between drug-selector, and interactions)
    */

    public final boolean canGoBack()
    {
        return (atRootLevel == false);
    }

    public final EditText getJumpToEditText()
    {
    	return jumpToEditText;
    }

    public final void updateCategoryIconVisibility()
    {
        ImageView iconLeft = (ImageView)findViewById (R.id.category_iv);

        if ((activity.isTabletFlag ()) || UBActivity.isLandscape (activity))
            iconLeft.setVisibility (View.VISIBLE);
        else
            iconLeft.setVisibility (View.GONE);
    }

    /**
    *   Action when user clicks on button/back button
    */

    public final void goBack()
    {
        if (!atRootLevel)
        {
            /*
            Reflect state change
            */

            applySlideAnimation (activity);
            // The flipper is moved before the flag is set, because applySlideAnimation reads the
            // old value.
            this.showPrevious();

            /*
            State controlling the position of the ViewFlipper
            */

            atRootLevel = true;
        }
    }

    // Refresh the interactions button when enabled
    @Override
    public final void setEnabled (boolean aValue)
    {
        super.setEnabled (aValue);
        // Only enabling refreshes the button; disabling leaves its text as it is.
        if (aValue)
            updateInteractionButton();
    }
}
