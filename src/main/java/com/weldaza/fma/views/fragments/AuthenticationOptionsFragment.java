/*
 * Offers three buttons for choosing how to proceed with authentication and sends each tap to the
 * host activity. onCreateView inflates the layout, keeps references to the buttons, registers this
 * fragment as the one click listener for all three and colours them. onClick tells the buttons
 * apart by reference: cancel finishes the host activity. Create-account and login both call
 * handleAuthentication on the host, with different arguments, so the host must be an
 * AuthenticationActivity or the cast fails.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.AuthenticationActivity;

public class AuthenticationOptionsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Held as fields so onClick can tell which button was pressed by comparing references.
     */
    private Button loginButton;
    private Button createAccountButton;
    private Button cancelButton;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedState) {
        /* Create the view */
        View rootView = inflater.inflate(R.layout.fragment_authentication_options, container, false);
        loginButton = (Button)rootView.findViewById(R.id.login);
        createAccountButton = (Button)rootView.findViewById(R.id.create_account);
        cancelButton = (Button)rootView.findViewById(R.id.cancel);

        // One shared listener means every tap on these buttons goes through the same onClick
        // method.
        loginButton.setOnClickListener(this);
        createAccountButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        //Apply button styles
        ButtonStyler.applyButtonColor(loginButton, ContextCompat.getColor(getContext(), R.color.successAction));
        // Login gets the success colour, while the other two share the neutral colour.
        ButtonStyler.applyButtonColor(createAccountButton, ContextCompat.getColor(getContext(), R.color.neutralAction));
        ButtonStyler.applyButtonColor(cancelButton, ContextCompat.getColor(getContext(), R.color.neutralAction));

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The comparison is by reference, so only these exact button instances match; any other
        // view falls through with no effect.
        if (view == cancelButton){
            getActivity().finish();
        } else if (view == createAccountButton) {
            ((AuthenticationActivity)getActivity()).handleAuthentication(false);
        } else if (view == loginButton) {
            ((AuthenticationActivity)getActivity()).handleAuthentication(Navigator.loginFragment());
        }
    }
}
