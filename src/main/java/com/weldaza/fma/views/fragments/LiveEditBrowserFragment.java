/*
 * Builds a fragment for the live-edit page by packing the live edit, both class ids and the client
 * id into its arguments. When the arguments are read back, it picks a URL template from the live
 * edit, fills it in and loads it in the web view. The direct schedule template wins over the plain
 * schedule template.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;

import com.weldaza.fma.model.GymLiveEdit;

/**
 * Browser fragment that loads the Live Edit url with any necessary parameters
 */
public class LiveEditBrowserFragment extends BrowserFragment
{
    private GymLiveEdit liveEdit;
    private int classId;
    private int classScheduleId;
    private String clientId;

    public static BaseFragment newInstance(GymLiveEdit liveEdit, int classId, int classScheduleId,
                                            String clientId)
    {
        LiveEditBrowserFragment fragment = new LiveEditBrowserFragment();
        Bundle arguments = new Bundle();
        // These key strings are repeated literally in loadUrlFromArguments and must stay identical
        // there.
        arguments.putSerializable("LiveEditBrowserFragment.ARGUMENT_LIVE_EDIT", liveEdit);
        arguments.putInt("LiveEditBrowserFragment.ARGUMENT_CLASS_ID", classId);
        arguments.putInt("LiveEditBrowserFragment.ARGUMENT_CLASS_SCHEDULE_ID", classScheduleId);
        arguments.putString("LiveEditBrowserFragment.ARGUMENT_CLIENT_ID", clientId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override protected void loadUrlFromArguments(Bundle arguments)
    {
        // Only the live-edit key is checked; a missing int key reads back as 0 and a missing
        // client id as null.
        if (arguments != null && arguments.containsKey("LiveEditBrowserFragment.ARGUMENT_LIVE_EDIT"))
        {
            liveEdit = (GymLiveEdit) arguments.getSerializable("LiveEditBrowserFragment.ARGUMENT_LIVE_EDIT");
            classId = arguments.getInt("LiveEditBrowserFragment.ARGUMENT_CLASS_ID");
            classScheduleId = arguments.getInt("LiveEditBrowserFragment.ARGUMENT_CLASS_SCHEDULE_ID");
            clientId = arguments.getString("LiveEditBrowserFragment.ARGUMENT_CLIENT_ID");

            String url = null;

            if (liveEdit.getScheduleDirectURL() != null && !liveEdit.getScheduleDirectURL().isEmpty())
            {
                // Values go in the order schedule id, class id, client id, so the template's
                // placeholders must follow that order; for example "%d/%d/%s" with 7, 12 and "ab"
                // gives "7/12/ab".
                url = String.format(liveEdit.getScheduleDirectURL(), classScheduleId, classId, clientId);
            }
            else if (liveEdit.getScheduleURL() != null && !liveEdit.getScheduleURL().isEmpty())
            {
                // The fallback template receives only the class id.
                url = String.format(liveEdit.getScheduleURL(), classId);
            }
            else
            {
                close();
            }
            getWebView().loadUrl(url);
        }
    }
}
