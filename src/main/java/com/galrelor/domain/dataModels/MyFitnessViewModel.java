/*
 * Holds a header, two subtext lines and a click listener for a view; the three-argument
 * constructor takes subText1 before subText2 and leaves clickListener null.
 */
package com.galrelor.domain.dataModels;

import android.view.View;

public class MyFitnessViewModel
{
    public String      headerText;
    public String      subText2;
    public String      subText1;
    public View.OnClickListener clickListener;

    public MyFitnessViewModel()
    {

    }

    public MyFitnessViewModel(String header, String _subText1, String _subText2)
    {
        headerText = header;
        subText2 = _subText2;
        subText1 = _subText1;
    }
}
