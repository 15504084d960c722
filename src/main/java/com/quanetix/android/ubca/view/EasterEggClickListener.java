/*
 * Counts taps in a field of the about view and, on the fifth, fills a hidden panel with the
 * activation key and the resource database's adapter. It then shows the panel and wires the
 * panel's close button to hide it again.
 */
package com.quanetix.android.ubca.view;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.utility.AppSettings;

/**
* Counts taps and, on the fifth one, reveals a panel with debugging
* information.
*/

final class EasterEggClickListener implements View.OnClickListener
{
    private AboutView owner;
    private UBActivity activity;

    EasterEggClickListener (AboutView owner, UBActivity activity)
    {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick (View v)
    {
        // Taps one to four only increment the count. A value outside 0 to 4 is left unchanged and
        // never opens the panel.
        if (owner.tapCount == 0) owner.tapCount++;
        else if (owner.tapCount == 1) owner.tapCount++;
        else if (owner.tapCount == 2) owner.tapCount++;
        else if (owner.tapCount == 3) owner.tapCount++;
        else if (owner.tapCount == 4)
        {
            // Resetting to zero makes the panel reappear on every fifth tap after it has been
            // closed.
            owner.tapCount = 0;

            RelativeLayout rl = (RelativeLayout)owner.findViewById
                (R.id.easter_egg_rl);

            rl.setVisibility (View.VISIBLE);

            AppSettings settings = AppSettings.getInstance
                (activity);

            TextView tv = (TextView)rl.findViewById (R.id.customer_key_tv);

            tv.setText ("key: " + settings.getActivationKey());

            ListView lv = (ListView)rl.findViewById (R.id.easter_egg_info_lv);

            ResourceDB rdb = ResourceDB.getInstance (activity);

            lv.setAdapter (rdb.getAdapter (activity));

            Button btn = (Button)rl.findViewById (R.id.easter_egg_close_b);

            btn.setOnClickListener (new View.OnClickListener()
            {
                RelativeLayout outer;

                // init stores the panel and returns the listener itself, so the listener is
                // created and configured in one expression.
                View.OnClickListener init (RelativeLayout outer)
                {
                    this.outer = outer;

                    return (this);
                }

                // Closing only hides the panel. Its contents are rebuilt the next time it opens.
                @Override
                public final void onClick (View v)
                {
                    // close rl
                    outer.setVisibility (View.GONE);
                }
            }.init (rl));
        }
    }
}
